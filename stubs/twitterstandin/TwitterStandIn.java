// Stand-in for Twitter's API server, for local runs and tests; not Twitter's code.
// It answers, on 127.0.0.1 only, the calls twitter4j 2.1.12 makes for this game: OAuth request
// token, the authorize (sign-in) page, access token, account/settings.json and
// statuses/update.json. Signatures are not checked; tokens are.
package twitterstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterStandIn {
   private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

   /** The sign-in page; twitter4j appends "?oauth_token=...". */
   public final String authorizeUrl;

   private final HttpServer server;
   private final SecureRandom random = new SecureRandom();
   // request token -> callback URL given with it; request token -> verifier granted by sign-in
   private final Map<String, String> requestCallbacks = new HashMap<>();
   private final Map<String, String> verifiers = new HashMap<>();
   // access token -> secret
   private final Map<String, String> accessTokens = new HashMap<>();
   private final List<String> statuses = new ArrayList<>();

   private TwitterStandIn(HttpServer server) {
      this.server = server;
      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      this.authorizeUrl = base + "oauth/authorize";
      server.createContext("/", this::handle);
      server.start();
      // twitter4j's own configuration keys (PropertyConfiguration strips the "twitter4j." prefix).
      System.setProperty("twitter4j.restBaseURL", base + "1/");
      System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
      System.setProperty("twitter4j.oauth.authorizationURL", this.authorizeUrl);
      System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
   }

   private static TwitterStandIn running;

   /**
    * Starts on an ephemeral port of 127.0.0.1, once for a class loader: twitter4j keeps the
    * configuration it first reads, so the server it points at stays up.
    */
   public static synchronized TwitterStandIn start() {
      if(running == null) {
         try {
            running = new TwitterStandIn(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
      return running;
   }

   /** Texts of the statuses posted so far, oldest first. */
   public synchronized List<String> statuses() {
      return new ArrayList<>(this.statuses);
   }

   /**
    * Paths match exactly and the HTTP method is never looked at.
    */
   private synchronized void handle(HttpExchange exchange) throws IOException {
      Map<String, String> params = oauthParams(exchange);
      String token = params.get("oauth_token");
      switch(exchange.getRequestURI().getPath()) {
         case "/oauth/request_token": {
            String callback = params.get("oauth_callback");
            if(callback == null) {
               respond(exchange, 400, "text/plain", "oauth_callback missing");
               return;
            }
            String requestToken = randomString();
            this.requestCallbacks.put(requestToken, callback);
            respond(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret="
                  + randomString() + "&oauth_callback_confirmed=true");
            return;
         }
         case "/oauth/authorize": {
            String callback = this.requestCallbacks.get(token);
            if(callback == null) {
               respond(exchange, 401, "text/plain", "unknown request token");
               return;
            }
            String verifier = randomString();
            this.verifiers.put(token, verifier);
            // Every known request token is granted at once with a redirect to its callback, where
            // Twitter shows a page on which the user signs in and approves.
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                  + "oauth_token=" + encode(token) + "&oauth_verifier=" + encode(verifier));
            respond(exchange, 302, "text/plain", "");
            return;
         }
         case "/oauth/access_token": {
            String verifier = token == null ? null : this.verifiers.get(token);
            if(verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
               respond(exchange, 401, "text/plain", "request token not authorized");
               return;
            }
            this.requestCallbacks.remove(token);
            this.verifiers.remove(token);
            // twitter4j's AccessToken(token, secret) parses the user id in front of the "-".
            int userId = 1 + this.random.nextInt(Integer.MAX_VALUE - 1);
            String accessToken = userId + "-" + randomString();
            String secret = randomString();
            this.accessTokens.put(accessToken, secret);
            respond(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + secret
                  + "&user_id=" + userId);
            return;
         }
         case "/1/account/settings.json":
            if(authorized(exchange, token)) {
               // The same fixed settings go to every account, where Twitter's answer also carries
               // the account's own screen name.
               respond(exchange, 200, "application/json", "{\"sleep_time\":{\"enabled\":false,\"start_time\":null,"
                     + "\"end_time\":null},\"trend_location\":[],\"geo_enabled\":false}");
            }
            return;
         case "/1/statuses/update.json":
            if(authorized(exchange, token)) {
               String text = params.get("status");
               if(text == null) {
                  respond(exchange, 403, "application/json", "{\"error\":\"status missing\"}");
                  return;
               }
               // Repeated texts and texts of any length are kept, where Twitter refuses a
               // duplicate status and one over its length limit.
               this.statuses.add(text);
               SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
               format.setTimeZone(TimeZone.getTimeZone("GMT"));
               // The id is the count of statuses posted and user is null, where Twitter gives a
               // large unique id and the author's full user object.
               respond(exchange, 200, "application/json", "{\"id\":" + this.statuses.size() + ",\"text\":"
                     + jsonString(text) + ",\"source\":\"web\",\"created_at\":\"" + format.format(new Date())
                     + "\",\"truncated\":false,\"favorited\":false,\"user\":null}");
            }
            return;
         default:
            respond(exchange, 404, "text/plain", "not found");
      }
   }

   private boolean authorized(HttpExchange exchange, String token) throws IOException {
      if(token != null && this.accessTokens.containsKey(token)) {
         return true;
      }
      respond(exchange, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
      return false;
   }

   /** OAuth parameters from the Authorization header, then query and form parameters. */
   private static Map<String, String> oauthParams(HttpExchange exchange) throws IOException {
      Map<String, String> params = new HashMap<>();
      String header = exchange.getRequestHeaders().getFirst("Authorization");
      if(header != null && header.startsWith("OAuth ")) {
         Matcher m = HEADER_PARAM.matcher(header);
         while(m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
         }
      }
      addForm(params, exchange.getRequestURI().getRawQuery());
      addForm(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      return params;
   }

   private static void addForm(Map<String, String> params, String form) {
      if(form == null || form.isEmpty()) {
         return;
      }
      for(String pair : form.split("&")) {
         int eq = pair.indexOf('=');
         if(eq > 0) {
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                  URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
         }
      }
   }

   private static void respond(HttpExchange exchange, int code, String type, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
      exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
      try(OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   private String randomString() {
      byte[] bytes = new byte[16];
      this.random.nextBytes(bytes);
      StringBuilder sb = new StringBuilder();
      for(byte b : bytes) {
         sb.append(String.format("%02x", b));
      }
      return sb.toString();
   }

   private static String encode(String s) {
      return URLEncoder.encode(s, StandardCharsets.UTF_8);
   }

   private static String jsonString(String s) {
      StringBuilder sb = new StringBuilder("\"");
      for(char c : s.toCharArray()) {
         if(c == '"' || c == '\\') {
            sb.append('\\').append(c);
         } else if(c < 0x20 || c > 0x7e) {
            sb.append(String.format("\\u%04x", (int) c));
         } else {
            sb.append(c);
         }
      }
      return sb.append('"').toString();
   }
}
