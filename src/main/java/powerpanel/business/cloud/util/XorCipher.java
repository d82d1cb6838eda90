/*
 * XORs each char of a string with one key char picked at class load, so applying xorTransform
 * twice restores the text as long as key is unchanged.
 */
package powerpanel.business.cloud.util;

import java.security.SecureRandom;

public class XorCipher {
    public static char key = generateKey();

    private static char generateKey() {
        // nextInt(95) gives 0 to 94, so the key lies in 32 to 126.
        return (char)(new SecureRandom().nextInt(95) + 32);
    }

    public static String xorTransform(String message){
        char[] msg = message.toCharArray();
        char[] result = new char[msg.length];

        for (int i = 0; i < msg.length; i++){
            result[i] = (char)(msg[i] ^ key);
        }

        return new String(result);
    }
}
