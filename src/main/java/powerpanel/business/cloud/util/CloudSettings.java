/*
 * Holds the app key, app secret, access token and device token as process-wide static strings that
 * start empty. Each setter overwrites one value and each getter returns the latest value set, so
 * every class in the JVM reads the same copy.
 */
package powerpanel.business.cloud.util;

public class CloudSettings {
    public static final boolean DEBUG = false;

    private static String appKey = "";
    private static String appSecret = "";
    private static String accessToken = "";
    private static String deviceToken = "";

    public static void setAppKey(String APPKEY){
        appKey = APPKEY;
    }

    public static void setAppSecret(String APPSECRET){
        appSecret = APPSECRET;
    }

    public static void  setAccessToken(String ACCESSTOKEN){
        accessToken = ACCESSTOKEN;
    }

    public static void setDeviceToken(String DEVICESTOKEN){
        deviceToken = DEVICESTOKEN;
    }

    public static String getAppKey(){
        return appKey;
    }

    public static String getAppSecret(){
        return appSecret;
    }

    public static String getAccessToken(){
        return accessToken;
    }

    public static String getDeviceToken(){
        return deviceToken;
    }
}
