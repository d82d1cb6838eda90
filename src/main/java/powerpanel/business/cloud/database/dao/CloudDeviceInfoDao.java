package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;

public class CloudDeviceInfoDao {
    public CloudDeviceInfo getCloudDeviceInfo() {
        CloudDeviceInfo clouddeviceinformation = null;
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // Select cloud device information from database
            sql = "SELECT * FROM cloud_device_information ORDER BY id LIMIT 1";
            PreparedStatement clouddeviceinformationStmt = conn.prepareStatement(sql);
            ResultSet rs = clouddeviceinformationStmt.executeQuery();

                if (rs.next()) {
                    clouddeviceinformation = new CloudDeviceInfo();
                    clouddeviceinformation.setDeviceName(ResultSetHelper.getStringOrNull(rs, "user_define_device_name"));
                }
            CloudDatabase.closeAll(null, clouddeviceinformationStmt, conn);
        } catch(SQLException ex) {
            Log.println("getCloudDeviceInfo sql failed: " + ex.getMessage());
        }

        return clouddeviceinformation;
    }

    public void clearTable() {
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // clear cloud device information table
            sql = "TRUNCATE TABLE cloud_device_information;";
            PreparedStatement clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();

            CloudDatabase.closeAll(null, clearStmt, conn);
        } catch(SQLException ex) {
            Log.println("clearCloudDeviceInfo sql: " + sql + "failed: " + ex.getMessage());
        }
    }

    public boolean insertCloudDeviceInformation(CloudDeviceInfo clouddeviceinformation) {
        boolean res = false;
        int count = 0;

        try {
            Connection conn = CloudDatabase.getConnection();

            // insert cloud device information to database
            PreparedStatement clouddeviceinformationInsertStmt = conn.prepareStatement("INSERT INTO CLOUD_DEVICE_INFORMATION (USER_DEFINE_DEVICE_NAME) VALUES(?);");

            clouddeviceinformationInsertStmt.setObject(1, clouddeviceinformation.getDeviceName());

            Log.println(2, "insertCloudDeviceInformation sql: " + clouddeviceinformationInsertStmt.toString());
            count = clouddeviceinformationInsertStmt.executeUpdate();
            Log.println(2, "insertCloudDeviceInformation res: " + count);

            CloudDatabase.closeAll(null, clouddeviceinformationInsertStmt, conn);
        } catch(SQLException ex) {
            Log.println(4, "insertCloudDeviceInformation failed: " + ex.getMessage());
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
