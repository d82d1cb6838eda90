/*
 * Keeps one battery replacement date record in battery_replacement_date_information, using
 * connections from CloudDatabase and closing them with closeAll. The getter maps the lowest-id
 * row's battery_replacement_date, battery_replacement_date_from,
 * battery_replacement_date_update_time and battery_life_month columns into a
 * BatteryReplacementDateInformation. clearTable truncates the table and the insert method writes a
 * fresh row. Each method works on its own connection and keeps no state. When ids are assigned in
 * increasing order, a new row is what the getter returns only after clearTable has removed the
 * older ones.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;

public class BatteryReplacementDateInformationDao {
    /**
     * Yields null for an empty table or a failed query, logging the SQL text in the failure case.
     */
    public BatteryReplacementDateInformation getBatteryReplacementDateInformation() {
        BatteryReplacementDateInformation batteryreplacementdate = null;
        String sql = "";

        Connection conn = null;
        PreparedStatement batteryreplacementdateStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // Select battery replacement date information from database
            sql = "SELECT * FROM battery_replacement_date_information ORDER BY id LIMIT 1";
            batteryreplacementdateStmt = conn.prepareStatement(sql);
            ResultSet rs = batteryreplacementdateStmt.executeQuery();

                // The date and update time are read with getLong and the _from and month columns
                // with getInt; either turns an SQL NULL into 0.
                if (rs.next()) {
                    batteryreplacementdate = new BatteryReplacementDateInformation();
                    batteryreplacementdate.setBatteryReplacementDate(rs.getLong("battery_replacement_date"));
                    batteryreplacementdate.setBatteryReplacementDateFrom(rs.getInt("battery_replacement_date_from"));
                    batteryreplacementdate.setBatteryReplacementDateUpdateTime(rs.getLong("battery_replacement_date_update_time"));
                    batteryreplacementdate.setBatteryLifeMonth(rs.getInt("battery_life_month"));
                }
        } catch(SQLException ex) {
            Log.println("getBatteryReplacementDateInformation sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            // Runs on both paths. The ResultSet argument is null, and under JDBC rules closing the
            // statement also closes its ResultSet.
            CloudDatabase.closeAll(null, batteryreplacementdateStmt, conn);
        }

        return batteryreplacementdate;
    }

    /**
     * Errors are logged and swallowed, so the method returns normally even when rows remain.
     */
    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // clear battery replacement date table
            sql = "TRUNCATE TABLE battery_replacement_date_information;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearBatteryReplacementDateInformation sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clearStmt, conn);
        }
    }

    /**
     * Returns true only when executeUpdate counts at least one inserted row. An SQLException
     * yields false, and a null argument escapes as NullPointerException.
     */
    public boolean insertBatteryReplacementDateInformation(BatteryReplacementDateInformation batteryreplacementdate) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement batteryreplacementdateInsertStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // insert battery replacement date to database
            batteryreplacementdateInsertStmt = conn.prepareStatement("INSERT INTO battery_replacement_date_information (BATTERY_REPLACEMENT_DATE, BATTERY_REPLACEMENT_DATE_FROM, BATTERY_REPLACEMENT_DATE_UPDATE_TIME, BATTERY_LIFE_MONTH) VALUES(?,?,?,?);");

            // Bind order must match the column list: date, from, update time, life month.
            batteryreplacementdateInsertStmt.setObject(1, batteryreplacementdate.getBatteryReplacementDate());
            batteryreplacementdateInsertStmt.setObject(2, batteryreplacementdate.getBatteryReplacementDateFrom());
            batteryreplacementdateInsertStmt.setObject(3, batteryreplacementdate.getBatteryReplacementDateUpdateTime());
            batteryreplacementdateInsertStmt.setObject(4, batteryreplacementdate.getBatteryLifeMonth());

            Log.println(Log.LEVEL_INFO,"insertBatteryReplacementDateInformation sql");
            count = batteryreplacementdateInsertStmt.executeUpdate();
            Log.println(Log.LEVEL_INFO,"insertBatteryReplacementDateInformation res");
        } catch(SQLException ex) {
            Log.println(Log.LEVEL_WRONG,"insertBatteryReplacementDateInformation failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, batteryreplacementdateInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
