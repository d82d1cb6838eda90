/*
 * Keeps one user-defined device name in cloud_device_information through CloudDatabase.
 * getCloudDeviceInfo maps the lowest-id row's user_define_device_name into a CloudDeviceInfo,
 * clearTable truncates the table and insertCloudDeviceInformation adds a row with that name. Each
 * method opens its own connection and closes it with closeAll in finally. When ids increase with
 * each insert, renaming the device needs clearTable before the insert, or the getter keeps
 * returning the older name.
 */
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
    /**
     * Returns a CloudDeviceInfo whenever a row exists, whatever its name column holds; returns
     * null for no row or a logged failure.
     */
    public CloudDeviceInfo getCloudDeviceInfo() {
        CloudDeviceInfo clouddeviceinformation = null;
        String sql = "";

        Connection conn = null;
        PreparedStatement clouddeviceinformationStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // Select cloud device information from database
            sql = "SELECT * FROM cloud_device_information ORDER BY id LIMIT 1";
            clouddeviceinformationStmt = conn.prepareStatement(sql);
            ResultSet rs = clouddeviceinformationStmt.executeQuery();

                if (rs.next()) {
                    clouddeviceinformation = new CloudDeviceInfo();
                    clouddeviceinformation.setDeviceName(ResultSetHelper.getStringOrNull(rs, "user_define_device_name"));
                }
        } catch(SQLException ex) {
            Log.println("getCloudDeviceInfo sql failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clouddeviceinformationStmt, conn);
        }

        return clouddeviceinformation;
    }

    /**
     * Errors are logged only; the method returns normally.
     */
    public void clearTable() {
        String sql = "";

        Connection conn = null;
        PreparedStatement clearStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // clear cloud device information table
            sql = "TRUNCATE TABLE cloud_device_information;";
            clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();
        } catch(SQLException ex) {
            Log.println("clearCloudDeviceInfo sql: " + sql + "failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clearStmt, conn);
        }
    }

    /**
     * True when a row was inserted. An SQLException gives false, and a null argument escapes as
     * NullPointerException.
     */
    public boolean insertCloudDeviceInformation(CloudDeviceInfo clouddeviceinformation) {
        boolean res = false;
        int count = 0;

        Connection conn = null;
        PreparedStatement clouddeviceinformationInsertStmt = null;
        try {
            conn = CloudDatabase.getConnection();

            // insert cloud device information to database
            clouddeviceinformationInsertStmt = conn.prepareStatement("INSERT INTO CLOUD_DEVICE_INFORMATION (USER_DEFINE_DEVICE_NAME) VALUES(?);");

            // The single placeholder takes the device name as returned by getDeviceName.
            clouddeviceinformationInsertStmt.setObject(1, clouddeviceinformation.getDeviceName());

            // What toString prints depends on the JDBC driver.
            Log.println(Log.LEVEL_INFO, "insertCloudDeviceInformation sql: " + clouddeviceinformationInsertStmt.toString());
            count = clouddeviceinformationInsertStmt.executeUpdate();
            Log.println(Log.LEVEL_INFO, "insertCloudDeviceInformation res: " + count);
        } catch(SQLException ex) {
            Log.println(Log.LEVEL_WRONG, "insertCloudDeviceInformation failed: " + ex.getMessage());
        } finally {
            CloudDatabase.closeAll(null, clouddeviceinformationInsertStmt, conn);
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
