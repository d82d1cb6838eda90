package powerpanel.business.cloud.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbUtil {
    public static void cleanUp(ResultSet rs) {
        if(rs != null) {
            try {
                rs.close();
            } catch(SQLException ex) {
                Log.println(ex);
            }
        }
    }

    public static void cleanUp(Statement stmt) {
        if(stmt != null) {
            try {
                stmt.close();
            } catch(SQLException ex) {
                Log.println(ex);
            }
        }
    }

    public static void cleanUp(Connection conn) {
        if(conn != null) {
            try {
                conn.close();
            } catch(SQLException ex) {
                Log.println(ex);
            }
        }
    }
}
