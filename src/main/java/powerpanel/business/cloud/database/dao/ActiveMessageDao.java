/*
 * Keeps a single active-message record in the emq_active_message table reached through
 * CloudMessageDatabase. getActiveMessage maps the lowest-id row into an ActiveMessage, clearTable
 * empties the table and insertActiveMessage adds a row. Each call opens its own connection and
 * releases it in finally, so calls share no state. Reads see only the lowest-id row. When ids are
 * assigned in increasing order, replacing the stored record therefore means calling clearTable
 * before insertActiveMessage.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudMessageDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.ActiveMessage;

public class ActiveMessageDao {
    /**
     * Returns null when the table is empty and also when any SQL step fails; the failure is only
     * logged.
     */
    public ActiveMessage getActiveMessage() {
        ActiveMessage activemessage = null;
        // Starts empty so the catch block can log it even when getConnection throws before the
        // query is set.
        String sql = "";

        Connection conn = null;
        PreparedStatement activemessageStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // Select cloud active message information from database
            sql = "SELECT * FROM emq_active_message ORDER BY id LIMIT 1";
            activemessageStmt = conn.prepareStatement(sql);
            ResultSet rs = activemessageStmt.executeQuery();

                // Only the first row is mapped; getInt, getBoolean and getLong turn an SQL NULL
                // into 0 or false.
                if (rs.next()) {
                    activemessage = new ActiveMessage();
                    activemessage.setTimes(rs.getInt("times"));
                    activemessage.setHmac(ResultSetHelper.getStringOrNull(rs, "hmac"));
                    activemessage.setDur(rs.getInt("dur"));
                    activemessage.setActive(rs.getBoolean("active"));
                    activemessage.setTs(rs.getLong("ts"));
                }
        } catch(SQLException ex) {
            Log.println("getActiveMessage sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, activemessageStmt, conn);
        }

        return activemessage;
    }

    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // clear cloud active message table
            sql = "TRUNCATE TABLE emq_active_message;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearActiveMessage sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, clearStmt, conn);
        }
    }

    /**
     * True when executeUpdate reports one or more rows. An SQLException leaves count at 0 and
     * gives false, while a null argument throws NullPointerException out of the method after
     * finally runs.
     */
    public boolean insertActiveMessage(ActiveMessage activemessage) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement activemessageInsertStmt = null;
        try {
            conn = CloudMessageDatabase.getConnection();

            // insert cloud active message information to database
            activemessageInsertStmt = conn.prepareStatement("INSERT INTO emq_active_message (TIMES, HMAC, DUR, ACTIVE, TS) VALUES(?,?,?,?,?)");

            // Indexes 1 to 5 follow the column list TIMES, HMAC, DUR, ACTIVE, TS in the INSERT
            // text.
            activemessageInsertStmt.setObject(1, activemessage.getTimes());
            activemessageInsertStmt.setObject(2, activemessage.getHmac());
            activemessageInsertStmt.setObject(3, activemessage.getDur());
            activemessageInsertStmt.setObject(4, activemessage.getActive());
            activemessageInsertStmt.setObject(5, activemessage.getTs());

            Log.println(Log.LEVEL_INFO,"insertActiveMessage sql");
            count = activemessageInsertStmt.executeUpdate();
            Log.println(Log.LEVEL_INFO,"insertActiveMessage res");
        } catch(SQLException ex) {
            Log.println(Log.LEVEL_WRONG,"insertActiveMessage failed: " + ex.getMessage());
        } finally {
            CloudMessageDatabase.closeQuietly(null, activemessageInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
