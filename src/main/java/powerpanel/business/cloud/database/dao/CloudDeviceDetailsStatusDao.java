package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.CloudDeviceDetailsStatus;

public class CloudDeviceDetailsStatusDao {
    public CloudDeviceDetailsStatus getCloudDeviceDetailsStatus() {
        CloudDeviceDetailsStatus clouddevicedetailsstatus = null;
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // Select cloud device details status from database
            sql = "SELECT * FROM cloud_device_details_status ORDER BY id LIMIT 1";
            PreparedStatement clouddevicedetailsStmt = conn.prepareStatement(sql);
            ResultSet rs = clouddevicedetailsStmt.executeQuery();

                if (rs.next()) {
                    clouddevicedetailsstatus = new CloudDeviceDetailsStatus();
                    clouddevicedetailsstatus.setBHI(rs.getInt("bhi"));
                    clouddevicedetailsstatus.setBHI_Enable(rs.getBoolean("bhi_enable"));
                }
            CloudDatabase.closeAll(null, clouddevicedetailsStmt, conn);
        } catch(SQLException ex) {
            Log.println("getCloudDeviceDetailsStatus sql failed: " + ex.getMessage());
        }

        return clouddevicedetailsstatus;
    }

    public void clearTable() {
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // clear cloud device details status table
            sql = "TRUNCATE TABLE cloud_device_details_status;";
            PreparedStatement clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();

            CloudDatabase.closeAll(null, clearStmt, conn);
        } catch(SQLException ex) {
            Log.println("clearCloudDeviceDetailsStatus sql: " + sql + "failed: " + ex.getMessage());
        }
    }

    public boolean insertCloudDeviceDetailsStatus(CloudDeviceDetailsStatus clouddevicedetailsstatus) {
        boolean res = false;
        int count = 0;

        try {
            Connection conn = CloudDatabase.getConnection();

            // insert cloud device details status to database
            PreparedStatement clouddevicedetailsstatusInsertStmt = conn.prepareStatement("INSERT INTO cloud_device_details_status (BHI, BHI_ENABLE) VALUES(?,?);");

            clouddevicedetailsstatusInsertStmt.setObject(1, clouddevicedetailsstatus.getBHI());
            clouddevicedetailsstatusInsertStmt.setObject(2, clouddevicedetailsstatus.getBHI_Enable());

            Log.println(2, "insertCloudDeviceDetailsStatus sql: " + clouddevicedetailsstatusInsertStmt.toString());
            count = clouddevicedetailsstatusInsertStmt.executeUpdate();
            Log.println(2, "insertCloudDeviceDetailsStatus res: " + count);

            CloudDatabase.closeAll(null, clouddevicedetailsstatusInsertStmt, conn);
        } catch(SQLException ex) {
            Log.println(4, "insertCloudDeviceDetailsStatus failed: " + ex.getMessage());
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
