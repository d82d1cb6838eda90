/*
 * Strips characters from strings and checks them against an allow list; null input passes through
 * the strip methods unchanged.
 */
package powerpanel.business.cloud.util;

import java.util.List;

public class InputSanitizer {
    public static String ignoreCrLf(String data){
        if (data != null){
            data = data.replaceAll("[\\r\\n]+", "");
        }

        return data;
    }

    public static String validCommand(String data){
        if(data != null){
            // Removes ;, &, | and backtick, so "a;b&&c" becomes "abc".
            data = data.replaceAll("[;&|`]+","");
        }

        return data;
    }

    public static String validCommandArgs(String data){
        if(data != null){
            // Keeps ; unlike validCommand, so "a;b|c" becomes "a;bc".
            data = data.replaceAll("[&|`]+","");
        }

        return data;
    }

    public static boolean checkInputParameterInWhiteList(String input, List<String> list){
        boolean isWhiteListParam = false;

        // A null list yields false.
        if(list != null){
            isWhiteListParam = list.contains(input);
        }

        return isWhiteListParam;
    }
}
