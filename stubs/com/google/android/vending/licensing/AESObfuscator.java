package com.google.android.vending.licensing;

/** Stand-in for Google Play's licensing library: the obfuscator of the policy's stored answers. */
public class AESObfuscator {
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
