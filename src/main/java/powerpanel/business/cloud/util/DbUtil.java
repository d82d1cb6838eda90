/*
 * Closes any non-null AutoCloseable and logs, rather than throws, an exception from close.
 */
package powerpanel.business.cloud.util;

public class DbUtil {
    public static void cleanUp(AutoCloseable resource) {
        if(resource != null) {
            try {
                resource.close();
            } catch(Exception ex) {
                Log.println(ex);
            }
        }
    }
}
