/*
 * Classifies the running OS from the os.name system property: Linux and Windows by prefix, Mac OS
 * X by substring. Each check returns false when the property is unset, so on an unknown system all
 * three return false.
 */
package powerpanel.business.cloud.util;

public class OsDetector {
    public static boolean isLinux() {
        String os = System.getProperty("os.name");
        
        if(os != null){
            return os.startsWith("Linux");
        }
        else{
            return false;
        }
    }
    
    public static boolean isWindows() {
        String os = System.getProperty("os.name");
        
        if(os != null){
            return os.startsWith("Windows");
        }
        else{
            return false;
        }
    }
    
    public static boolean isMacOSX(){
        String os = System.getProperty("os.name");
        
        if(os != null){
            return os.contains("Mac OS X");
        }
        else{
            return false;
        }
    }
}
