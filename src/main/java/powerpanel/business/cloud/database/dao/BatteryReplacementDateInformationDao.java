package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;

public class BatteryReplacementDateInformationDao {
    public BatteryReplacementDateInformation getBatteryReplacementDateInformation() {
        BatteryReplacementDateInformation batteryreplacementdate = null;
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // Select battery replacement date information from database
            sql = "SELECT * FROM battery_replacement_date_information ORDER BY id LIMIT 1";
            PreparedStatement batteryreplacementdateStmt = conn.prepareStatement(sql);
            ResultSet rs = batteryreplacementdateStmt.executeQuery();

                if (rs.next()) {
                    batteryreplacementdate = new BatteryReplacementDateInformation();
                    batteryreplacementdate.setBatteryReplacementDate(rs.getLong("battery_replacement_date"));
                    batteryreplacementdate.setBatteryReplacementDateFrom(rs.getInt("battery_replacement_date_from"));
                    batteryreplacementdate.setBatteryReplacementDateUpdateTime(rs.getLong("battery_replacement_date_update_time"));
                    batteryreplacementdate.setBatteryLifeMonth(rs.getInt("battery_life_month"));
                }
            CloudDatabase.closeAll(null, batteryreplacementdateStmt, conn);
        } catch(SQLException ex) {
            Log.println("getBatteryReplacementDateInformation sql: " + sql + "failed: " + ex.getMessage());
        }

        return batteryreplacementdate;
    }

    public void clearTable() {
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // clear battery replacement date table
            sql = "TRUNCATE TABLE battery_replacement_date_information;";
            PreparedStatement clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();

            CloudDatabase.closeAll(null, clearStmt, conn);
        } catch(SQLException ex) {
            Log.println("clearBatteryReplacementDateInformation sql: " + sql + "failed: " + ex.getMessage());
        }
    }

    public boolean insertBatteryReplacementDateInformation(BatteryReplacementDateInformation batteryreplacementdate) {
        boolean res = false;
        int count = 0;

        try {
            Connection conn = CloudDatabase.getConnection();

            // insert battery replacement date to database
            PreparedStatement batteryreplacementdateInsertStmt = conn.prepareStatement("INSERT INTO battery_replacement_date_information (BATTERY_REPLACEMENT_DATE, BATTERY_REPLACEMENT_DATE_FROM, BATTERY_REPLACEMENT_DATE_UPDATE_TIME, BATTERY_LIFE_MONTH) VALUES(?,?,?,?);");

            batteryreplacementdateInsertStmt.setObject(1, batteryreplacementdate.getBatteryReplacementDate());
            batteryreplacementdateInsertStmt.setObject(2, batteryreplacementdate.getBatteryReplacementDateFrom());
            batteryreplacementdateInsertStmt.setObject(3, batteryreplacementdate.getBatteryReplacementDateUpdateTime());
            batteryreplacementdateInsertStmt.setObject(4, batteryreplacementdate.getBatteryLifeMonth());

            Log.println(2,"insertBatteryReplacementDateInformation sql");
            count = batteryreplacementdateInsertStmt.executeUpdate();
            Log.println(2,"insertBatteryReplacementDateInformation res");

            CloudDatabase.closeAll(null, batteryreplacementdateInsertStmt, conn);
        } catch(SQLException ex) {
            Log.println(4,"insertBatteryReplacementDateInformation failed: " + ex.getMessage());
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
