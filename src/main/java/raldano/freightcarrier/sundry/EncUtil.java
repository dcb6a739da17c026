package raldano.freightcarrier.sundry;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncUtil {
	/**
	 * Decodes a Base64 text, such as the image paths the server sends; "" for an empty or broken one.
	 */
	public static String decodeBase64(String s) {
		if (CharacterCheck.isNull(s))
			return "";
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * @return the MD5 digest of s in lower-case hex
	 */
	public static String encodeMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
