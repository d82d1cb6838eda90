/*
 * Provides text-based Triple DES in CBC mode with PKCS5 padding, plus MD5, HMAC-SHA512 and Base64
 * helpers. Ciphertext and digests leave through byte2hex as upper-case hex, and decrypt3DES reads
 * that hex back with hexToBytes, so the 3DES pair round-trips; verifyKey builds on decrypt3DES.
 * The 3DES, digest and Base64 methods catch their own exceptions, log them through Log and return
 * null rather than throwing.
 */
package powerpanel.business.cloud.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private final static String DESEDE_ALGORITHM = "DESede";
    private final static String DESEDE_CBC_TRANSFORMATION = "DESede/CBC/PKCS5Padding";


	
    /**
     * Returns true for a null or empty encryptCode without decrypting. Otherwise it returns false
     * only when decrypt3DES gives null, that is when a step throws, such as odd-length hex or a
     * failed padding check under the wrong key or IV; the plaintext is not compared with anything.
     */
    public static final Boolean verifyKey(String key, String iv, String encryptCode) {
        boolean verifyStatus = true;
        if(encryptCode != null && !encryptCode.isEmpty()){
            String getKey = decrypt3DES(key, iv, encryptCode);
            if (getKey == null){
                verifyStatus = false;
            }
        }
        return verifyStatus;
    }
	
    public static String encrypt3DES(String key, String iv, String input) {
        String crypttext = null;
        try {
            String newKey = key;
            String newIV = iv;
            // Truncation counts chars, but the key spec and IV take bytes in the platform default
            // charset: the key needs at least 24 bytes or DESedeKeySpec throws
            // InvalidKeyException, and the IV must come to exactly 8 bytes or cipher.init throws;
            // both end in a null result.
            if (key.length() > 24) {
                newKey = key.substring(0, 24);
            }
            if (iv.length() > 8) {
                newIV = iv.substring(0, 8);
            }

            SecureRandom sr = new SecureRandom();

            // Get a DESedeKeySpec (3DES) instance with the first 24 bytes of the key
            DESedeKeySpec ks = new DESedeKeySpec(newKey.getBytes());

            // Get a DESede (TripleDES) SecretKeyFactory
            SecretKeyFactory skf = SecretKeyFactory.getInstance(DESEDE_ALGORITHM);

            // Generate a 168 bit TripleDES key object
            SecretKey skey = skf.generateSecret(ks);
            
            IvParameterSpec ivSpec = new IvParameterSpec(newIV.getBytes());   
            
            // Initialize cipher 
            Cipher cipher = Cipher.getInstance(DESEDE_CBC_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec, sr);
            
            // PKCS5 padding fills whole 8-byte blocks: 5 input bytes give 8 ciphertext bytes, or
            // 16 hex chars, and 8 input bytes give 16, or 32 hex chars.
            byte[] encrypted = cipher.doFinal(input.getBytes());
            crypttext = byte2hex(encrypted);
        } catch (Exception e) {
            Log.println(e);
        }
        return crypttext;
    }

    public static String decrypt3DES(String key, String iv, String encrypted) {
        String crypttext = null;
        try {
            String newKey = key;
            String newIV = iv;
            if (key.length() > 24) {
                newKey = key.substring(0, 24);
            }
            if (iv.length() > 8) {
                newIV = iv.substring(0, 8);
            }
            SecureRandom sr = new SecureRandom();

            // Get a DESedeKeySpec (3DES) instance with the first 24 bytes of the key
            DESedeKeySpec ks = new DESedeKeySpec(newKey.getBytes());
            // Get a DESede (TripleDES) SecretKeyFactory
            SecretKeyFactory skf = SecretKeyFactory.getInstance(DESEDE_ALGORITHM);
            // Generate a 168 bit TripleDES key object
            SecretKey skey = skf.generateSecret(ks);
            
            IvParameterSpec ivSpec = new IvParameterSpec(newIV.getBytes());   
            // Create a cipher using that key to initialize it
            Cipher cipher = Cipher.getInstance(DESEDE_CBC_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec, sr);
            // Decrypt the encrypted data
            byte[] enctext = hexToBytes(encrypted.getBytes());
            byte[] plaintext = cipher.doFinal(enctext);
            crypttext = new String(plaintext);
        } catch (Exception e) {
            Log.println(e);
        }
        return crypttext;
    }

    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes "ff" and byte 10 becomes
            // "a", padded to "0a", so {-1, 10} ends as "FF0A".
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append("0" + tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Pairs ASCII hex digits of either case: the bytes of "0A1F" give {0x0A, 0x1F}.
     */
    public static byte[] hexToBytes(byte[] in) {
        if (in.length % 2 != 0) {
            throw new IllegalArgumentException("length must be multiple of 2");
        }
        byte[] out = new byte[in.length / 2];
        for (int i = 0; i < in.length; i += 2) {
            out[i / 2] = (byte) ((Character.digit((char) in[i], 16) << 4) + Character.digit((char) in[i + 1], 16));
        }
        return out;
    }

	
    /**
     * Hashes the UTF-8 bytes; the 16-byte digest becomes 32 upper-case hex chars.
     */
    public static String md5Hex(String msg){
        String data = null;
        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(msg.getBytes(StandardCharsets.UTF_8));
            byte[] md5Array = md5.digest();
            data = byte2hex(md5Array);
        }catch(Exception e){
            Log.println(e);
        }
        return data;
    }
	
    /**
     * Uses default-charset bytes for text and key; the 64-byte MAC becomes 128 hex chars. An empty
     * key makes SecretKeySpec throw IllegalArgumentException, giving null.
     */
    public static String encryptHMACSHA512(String plainText, String secretKey){
        String data = null;
        try{
            String algorithm = "HmacSHA512";
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secretKey.getBytes(), algorithm));
            byte[] result = mac.doFinal(plainText.getBytes());
            data = byte2hex(result);
        }catch(Exception e){
            Log.println(e);
        }
        return data;
    }
	
    public static String base64Encode(String msg){
        String data = null;
        try{
            data = Base64.getEncoder().encodeToString(msg.getBytes(StandardCharsets.UTF_8));
        }catch(Exception e){
            Log.println(e);
        }
        return data;
    }
	
     public static String encodeBase64(byte[] data) {   
         String base64Data = null;
         try{
             base64Data = Base64.getEncoder().encodeToString(data);
         }catch(Exception e){
             Log.println(e);
         }
         return base64Data;     
    }
     
}
