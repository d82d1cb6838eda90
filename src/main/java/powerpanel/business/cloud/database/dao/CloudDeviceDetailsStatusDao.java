/*
 * Keeps one cloud device details status record, the bhi value and the bhi_enable flag, in
 * cloud_device_details_status through CloudDatabase. The getter maps the lowest-id row into a
 * CloudDeviceDetailsStatus, clearTable truncates the table and the insert stores both fields as a
 * new row. Each method uses its own connection and closes it with closeAll in finally. When ids
 * are assigned in increasing order, clearTable has to come before an insert for the getter to see
 * the new values.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.CloudDeviceDetailsStatus;

public class CloudDeviceDetailsStatusDao {
    /**
     * Null means either no row or a logged SQL failure.
     */
    public CloudDeviceDetailsStatus getCloudDeviceDetailsStatus() {
        CloudDeviceDetailsStatus clouddevicedetailsstatus = null;
        String sql = "";

        Connection conn = null;
        PreparedStatement clouddevicedetailsStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // Select cloud device details status from database
            sql = "SELECT * FROM cloud_device_details_status ORDER BY id LIMIT 1";
            clouddevicedetailsStmt = conn.prepareStatement(sql);
            ResultSet rs = clouddevicedetailsStmt.executeQuery();

                // getInt and getBoolean map an SQL NULL to 0 and false, so a missing value reads
                // as bhi 0 with bhi_enable false.
                if (rs.next()) {
                    clouddevicedetailsstatus = new CloudDeviceDetailsStatus();
                    clouddevicedetailsstatus.setBHI(rs.getInt("bhi"));
                    clouddevicedetailsstatus.setBHI_Enable(rs.getBoolean("bhi_enable"));
                }
        } catch(SQLException ex) {
            Log.println("getCloudDeviceDetailsStatus sql failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clouddevicedetailsStmt, conn);
        }

        return clouddevicedetailsstatus;
    }

    /**
     * A failed TRUNCATE is logged and swallowed.
     */
    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // clear cloud device details status table
            sql = "TRUNCATE TABLE cloud_device_details_status;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearCloudDeviceDetailsStatus sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clearStmt, conn);
        }
    }

    /**
     * True when executeUpdate counts a row. An SQLException returns false, and a null argument
     * throws NullPointerException after finally closes the connection.
     */
    public boolean insertCloudDeviceDetailsStatus(CloudDeviceDetailsStatus clouddevicedetailsstatus) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement clouddevicedetailsstatusInsertStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // insert cloud device details status to database
            clouddevicedetailsstatusInsertStmt = conn.prepareStatement("INSERT INTO cloud_device_details_status (BHI, BHI_ENABLE) VALUES(?,?);");

            // Placeholder 1 is BHI and placeholder 2 is BHI_ENABLE, matching the column list.
            clouddevicedetailsstatusInsertStmt.setObject(1, clouddevicedetailsstatus.getBHI());
            clouddevicedetailsstatusInsertStmt.setObject(2, clouddevicedetailsstatus.getBHI_Enable());

            Log.println(Log.LEVEL_INFO, "insertCloudDeviceDetailsStatus sql: " + clouddevicedetailsstatusInsertStmt.toString());
            count = clouddevicedetailsstatusInsertStmt.executeUpdate();
            Log.println(Log.LEVEL_INFO, "insertCloudDeviceDetailsStatus res: " + count);
        } catch(SQLException ex) {
            Log.println(Log.LEVEL_WRONG, "insertCloudDeviceDetailsStatus failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clouddevicedetailsstatusInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
