/*
 * Keeps one battery test message in emq_battey_test_message via CloudMessageDatabase, covering
 * b_test, usn, hmac, dtime, from and ts. The getter maps the lowest-id row into a
 * BatteryTestMessage, clearTable truncates the table and the insert binds six fields into a new
 * row. Each method opens and releases its own connection in a finally block, so nothing carries
 * over between calls. When ids increase with each insert, clearTable must run before an insert for
 * the getter to return the new message.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudMessageDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.BatteryTestMessage;

public class BatteryTestMessageDao {
    /**
     * Gives null for an empty table or a failed query; the log line omits the SQL text.
     */
    public BatteryTestMessage getBatteryTestMessage() {
        BatteryTestMessage batterytestmessage = null;
        String sql = "";

        Connection conn = null;
        PreparedStatement batterytestmessageStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // Select test instructions information from database
            sql = "SELECT * FROM emq_battey_test_message ORDER BY id LIMIT 1";
            batterytestmessageStmt = conn.prepareStatement(sql);
            ResultSet rs = batterytestmessageStmt.executeQuery();

                // b_test, dtime and from use getInt and ts uses getLong, so an SQL NULL in any of
                // them reads as 0.
                if (rs.next()) {
                    batterytestmessage = new BatteryTestMessage();
                    batterytestmessage.setB_test(rs.getInt("b_test"));
                    batterytestmessage.setUsn(ResultSetHelper.getStringOrNull(rs, "usn"));
                    batterytestmessage.setHmac(ResultSetHelper.getStringOrNull(rs, "hmac"));
                    batterytestmessage.setDtime(rs.getInt("dtime"));
                    batterytestmessage.setFrom(rs.getInt("from"));
                    batterytestmessage.setTs(rs.getLong("ts"));
                }
        } catch(SQLException ex) {
            Log.println("getBatteryTestMessage sql failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, batterytestmessageStmt, conn);
        }        

        return batterytestmessage;
    }

    /**
     * Failures are logged with the statement text and not rethrown.
     */
    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // clear test instructions table
            sql = "TRUNCATE TABLE emq_battey_test_message;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearBatteryTestMessage sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, clearStmt, conn);
        }
    }

    /**
     * The result is count != 0. An SQLException leaves count at 0, while a null message throws
     * NullPointerException out of the method.
     */
    public boolean insertBatteryTestMessage(BatteryTestMessage batterytestmessage) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement batterytestmessageInsertStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // insert test instructions to database
            batterytestmessageInsertStmt = conn.prepareStatement("INSERT INTO emq_battey_test_message (B_TEST, USN, HMAC, DTIME, FROM, TS) VALUES(?,?,?,?,?,?);");

            // Index order must track B_TEST, USN, HMAC, DTIME, FROM, TS in the INSERT column list.
            batterytestmessageInsertStmt.setObject(1, batterytestmessage.getB_test());
            batterytestmessageInsertStmt.setObject(2, batterytestmessage.getUsn());
            batterytestmessageInsertStmt.setObject(3, batterytestmessage.getHmac());
            batterytestmessageInsertStmt.setObject(4, batterytestmessage.getDtime());
            batterytestmessageInsertStmt.setObject(5, batterytestmessage.getFrom());
            batterytestmessageInsertStmt.setObject(6, batterytestmessage.getTs());
            
            Log.println(Log.LEVEL_INFO,"insertBatteryTestMessage sql: " + batterytestmessageInsertStmt.toString());
            // executeUpdate returns the inserted row count, normally 1 for this single-row VALUES
            // clause.
            count = batterytestmessageInsertStmt.executeUpdate();
            Log.println(Log.LEVEL_INFO,"insertBatteryTestMessage res: " + count);
        } catch(SQLException ex) {
            Log.println(Log.LEVEL_WRONG,"insertBatteryTestMessage failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, batterytestmessageInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
