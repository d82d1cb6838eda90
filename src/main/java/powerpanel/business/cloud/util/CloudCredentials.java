/*
 * Holds the cloud database user name and two passwords in static fields shared by the whole
 * process. init passes each argument through XorCipher.xorTransform before storing it, and each
 * getter passes the stored value through that same call again before returning it. Until init has
 * run, every getter throws SQLException.
 */
package powerpanel.business.cloud.util;

import java.sql.SQLException;

public class CloudCredentials {
    public static boolean initialized = false;
    private static String userName = "";
    private static String password = "";
    private static String altPassword = "";
	
    public static void init(String dbU, String dbOp, String dbNp){
        userName = XorCipher.xorTransform(dbU);
        password = XorCipher.xorTransform(dbOp);
        altPassword = XorCipher.xorTransform(dbNp);
        initialized = true;
    }
	
    public static String getUserName() throws SQLException{
        if(!initialized){
            throw new SQLException("value uninitialized");
        }
        return XorCipher.xorTransform(userName);
    }
	
    public static String getPassword() throws SQLException{
        if(!initialized){
            throw new SQLException("value uninitialized");
        }
        return XorCipher.xorTransform(password);
    }
	
    public static String getAltPassword() throws SQLException{
        if(!initialized){
            throw new SQLException("value uninitialized");
        }
        return XorCipher.xorTransform(altPassword);
    }
}
