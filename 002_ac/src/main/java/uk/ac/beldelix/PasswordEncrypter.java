package uk.ac.beldelix;

import java.security.MessageDigest;

/**
 * One-way digest of a password, as lower-case hex. The same text always gives the same digest, so
 * the container's login realm can compare it with users.password.
 */
public class PasswordEncrypter {

    public static String encrypt(String text, String algorithm) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
        }
        return hex.toString();
    }
}
