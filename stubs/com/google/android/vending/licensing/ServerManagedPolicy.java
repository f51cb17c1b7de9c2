package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for Google Play's licensing library: the policy; the stand-in checker never asks it. */
public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
