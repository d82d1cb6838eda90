/*
 * Keeps one cloud preference record in cloud_preference through CloudDatabase: enable flag,
 * account, password, policy agreement, pid, email, platform and auto-login flag.
 * getCloudPreference maps the lowest-id row into a CloudPreference, clearTable truncates the table
 * and insertCloudPreference writes all eight fields as a new row. Each method takes its own
 * connection and closes it with closeAll in finally. When ids increase with each insert, saving
 * new preferences means calling clearTable first, or the getter keeps returning the older row.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.CloudPreference;

public class CloudPreferenceDao {
    /**
     * Null for an empty table or a logged SQL failure.
     */
    public CloudPreference getCloudPreference() {
        CloudPreference cloudpreference = null;
        String sql = "";

        Connection conn = null;
        PreparedStatement cloudpreferenceStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // Select cloud preference information from database
            sql = "SELECT * FROM cloud_preference ORDER BY id LIMIT 1";
            cloudpreferenceStmt = conn.prepareStatement(sql);
            ResultSet rs = cloudpreferenceStmt.executeQuery();

                if (rs.next()) {
                    cloudpreference = new CloudPreference();

                    // The three flags use getBoolean and platform uses getInt, so an SQL NULL
                    // reads as false or 0; the string columns go through getStringOrNull.
                    cloudpreference.setCloudEnable(rs.getBoolean("cloud_enable"));
                    cloudpreference.setAccount(ResultSetHelper.getStringOrNull(rs, "cloud_account"));
                    cloudpreference.setPassword(ResultSetHelper.getStringOrNull(rs, "cloud_password"));
                    cloudpreference.setAgreePolicy(rs.getBoolean("cloud_agree_policy"));
                    cloudpreference.setPid(ResultSetHelper.getStringOrNull(rs, "pid"));
                    cloudpreference.setEmail(ResultSetHelper.getStringOrNull(rs, "email"));
                    cloudpreference.setPlatform(rs.getInt("platform"));
                    cloudpreference.setAutoLogin(rs.getBoolean("auto_login"));
                }
        } catch(SQLException ex) {
            Log.println("getCloudPreference sql failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, cloudpreferenceStmt, conn);
        }

        return cloudpreference;
    }

    /**
     * Failures are logged with the statement text; no exception reaches the caller.
     */
    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // clear cloud preference table
            sql = "TRUNCATE TABLE cloud_preference;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearCloudPreference sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clearStmt, conn);
        }
    }

    /**
     * Unlike the other inserts it catches Exception, so a null argument or any runtime error in
     * the getters is logged and yields false instead of propagating.
     */
    public boolean insertCloudPreference(CloudPreference cloudpreference) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement cloudpreferenceInsertStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // insert cloud preference to database
            cloudpreferenceInsertStmt = conn.prepareStatement("INSERT INTO cloud_preference (CLOUD_ENABLE, CLOUD_ACCOUNT, CLOUD_PASSWORD, CLOUD_AGREE_POLICY, PID, EMAIL, PLATFORM, AUTO_LOGIN) VALUES(?,?,?,?,?,?,?,?);");

            // Eight placeholders are bound in column-list order; the boolean fields use the
            // is-prefixed getters.
            cloudpreferenceInsertStmt.setObject(1, cloudpreference.isCloudEnable());
            cloudpreferenceInsertStmt.setObject(2, cloudpreference.getAccount());
            cloudpreferenceInsertStmt.setObject(3, cloudpreference.getPassword());
            cloudpreferenceInsertStmt.setObject(4, cloudpreference.isAgreePolicy());
            cloudpreferenceInsertStmt.setObject(5, cloudpreference.getPid());
            cloudpreferenceInsertStmt.setObject(6, cloudpreference.getEmail());
            cloudpreferenceInsertStmt.setObject(7, cloudpreference.getPlatform());
            cloudpreferenceInsertStmt.setObject(8, cloudpreference.isAutoLogin());

            // the bound statement carries the account password, so it is not logged
            Log.println(Log.LEVEL_INFO,"insertCloudPreference sql");
            count = cloudpreferenceInsertStmt.executeUpdate();
            // count is the row number reported by executeUpdate, normally 1 here.
            Log.println(Log.LEVEL_INFO,"insertCloudPreference res: " + count);
        } catch(Exception ex) {
            Log.println(Log.LEVEL_WRONG,"insertCloudPreference failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, cloudpreferenceInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
