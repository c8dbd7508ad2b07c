package com.dalravan.TouristInformator;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the offline files (TIData/...): AES-256/GCM with the SHA-256 of the key string as
 * key. The text is one Base64 line (no wrapping) of a fresh 12-byte IV followed by the
 * ciphertext and its 16-byte tag. GCM's tag makes decrypt throw on a wrong key or an altered
 * file instead of returning garbage.
 */
public class SimpleCrypto {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String seed, String cleartext) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));

		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * Surrounding whitespace (e.g. the line end a reader adds) is ignored. Throws on a wrong key or
	 * a text this class did not write.
	 */
	public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
		byte[] data = Base64.decode(encrypted.trim(), Base64.NO_WRAP);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec getKey(String seed) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}
}
