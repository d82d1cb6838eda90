/*
 * Hashes a file's contents with SHA-512, reading 4096 bytes at a time, and returns the 64-byte
 * digest as 88 chars of Base64; any failure, such as a missing file, gives null.
 */
package powerpanel.business.cloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileDigest {
    public static String computeSha512Base64(File file) {
		try (InputStream is = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] digest64= digest.digest();
			return CryptoUtil.encodeBase64(digest64);
		} catch (Exception e) {
			return null;
		}
    }
}
