/*
 * Keeps one battery replacement date message in emq_battey_replacement_date_message through
 * CloudMessageDatabase, with cmd, usn, brd, from, hmac, ts and update_ts columns.
 * getBatteryReplacementDateMessage maps the lowest-id row into a BatteryReplacementDateMessage.
 * clearTable truncates the table and insertBatteryReplacementDateMessage binds all seven fields
 * into one new row. Every method takes a fresh connection and releases it through closeQuietly in
 * finally. When ids are assigned in increasing order, an inserted message replaces what the getter
 * returns only once clearTable has removed older rows.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudMessageDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;

public class BatteryReplacementDateMessageDao {
    /**
     * Returns null on an empty table or any SQL failure. Unlike the other methods, its log line
     * carries only the exception message, not the query.
     */
    public BatteryReplacementDateMessage getBatteryReplacementDateMessage() {
        BatteryReplacementDateMessage batteryreplacementdate = null;
        String sql = "";

        Connection conn = null;
        PreparedStatement batteryreplacementdateStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // Select battery replacement information from database
            sql = "SELECT * FROM emq_battey_replacement_date_message ORDER BY id LIMIT 1";
            batteryreplacementdateStmt = conn.prepareStatement(sql);
            ResultSet rs = batteryreplacementdateStmt.executeQuery();

                // usn and hmac go through ResultSetHelper.getStringOrNull; the numeric columns use
                // getInt or getLong, which give 0 for SQL NULL.
                if (rs.next()) {
                    batteryreplacementdate = new BatteryReplacementDateMessage();
                    batteryreplacementdate.setCmd(rs.getInt("cmd"));
                    batteryreplacementdate.setUsn(ResultSetHelper.getStringOrNull(rs, "usn"));
                    batteryreplacementdate.setBrd(rs.getLong("brd"));
                    batteryreplacementdate.setFrom(rs.getInt("from"));
                    batteryreplacementdate.setHmac(ResultSetHelper.getStringOrNull(rs, "hmac"));
                    batteryreplacementdate.setTs(rs.getLong("ts"));
                    batteryreplacementdate.setUpdate_ts(rs.getLong("update_ts"));
                }
        } catch(SQLException ex) {
            Log.println("getBatteryReplacementDateMessage sql: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, batteryreplacementdateStmt, conn);
        }

        return batteryreplacementdate;
    }

    /**
     * A failed TRUNCATE is only logged; callers get no exception.
     */
    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // clear battery replacement date table
            sql = "TRUNCATE TABLE emq_battey_replacement_date_message;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearBatteryReplacementDateMessage sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, clearStmt, conn);
        }
    }

    /**
     * True when at least one row was written. An SQLException gives false, and a null argument
     * throws NullPointerException after the finally block.
     */
    public boolean insertBatteryReplacementDateMessage(BatteryReplacementDateMessage batteryreplacementdate) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement batteryreplacementdateInsertStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // insert battery replacement date to database
            batteryreplacementdateInsertStmt = conn.prepareStatement("INSERT INTO emq_battey_replacement_date_message (CMD, USN, BRD, FROM, HMAC, TS, UPDATE_TS) VALUES(?,?,?,?,?,?,?);");

            // Seven placeholders are bound in the column-list order CMD, USN, BRD, FROM, HMAC, TS,
            // UPDATE_TS; brd, ts and update_ts are the fields the getter reads back with getLong.
            batteryreplacementdateInsertStmt.setObject(1, batteryreplacementdate.getCmd());
            batteryreplacementdateInsertStmt.setObject(2, batteryreplacementdate.getUsn());
            batteryreplacementdateInsertStmt.setObject(3, batteryreplacementdate.getBrd());
            batteryreplacementdateInsertStmt.setObject(4, batteryreplacementdate.getFrom());
            batteryreplacementdateInsertStmt.setObject(5, batteryreplacementdate.getHmac());
            batteryreplacementdateInsertStmt.setObject(6, batteryreplacementdate.getTs());
            batteryreplacementdateInsertStmt.setObject(7, batteryreplacementdate.getUpdate_ts());
            
            // The logged text comes from the driver's PreparedStatement.toString, which may or may
            // not include the bound values.
            Log.println(Log.LEVEL_INFO,"insertBatteryReplacementDateMessage sql: " + batteryreplacementdateInsertStmt.toString());
            count = batteryreplacementdateInsertStmt.executeUpdate();
            Log.println(Log.LEVEL_INFO,"insertBatteryReplacementDateMessage res: " + count);
        } catch(SQLException ex) {
            Log.println(Log.LEVEL_WRONG,"insertBatteryReplacementDateMessage failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, batteryreplacementdateInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
