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
    public CloudPreference getCloudPreference() {
        CloudPreference cloudpreference = null;
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // Select cloud preference information from database
            sql = "SELECT * FROM cloud_preference ORDER BY id LIMIT 1";
            PreparedStatement cloudpreferenceStmt = conn.prepareStatement(sql);
            ResultSet rs = cloudpreferenceStmt.executeQuery();

                if (rs.next()) {
                    cloudpreference = new CloudPreference();

                    cloudpreference.setCloudEnable(rs.getBoolean("cloud_enable"));
                    cloudpreference.setAccount(ResultSetHelper.getStringOrNull(rs, "cloud_account"));
                    cloudpreference.setPassword(ResultSetHelper.getStringOrNull(rs, "cloud_password"));
                    cloudpreference.setAgreePolicy(rs.getBoolean("cloud_agree_policy"));
                    cloudpreference.setPid(ResultSetHelper.getStringOrNull(rs, "pid"));
                    cloudpreference.setEmail(ResultSetHelper.getStringOrNull(rs, "email"));
                    cloudpreference.setPlatform(rs.getInt("platform"));
                    cloudpreference.setAutoLogin(rs.getBoolean("auto_login"));
                }
            CloudDatabase.closeAll(null, cloudpreferenceStmt, conn);
        } catch(SQLException ex) {
            Log.println("getCloudPreference sql failed: " + ex.getMessage());
        }

        return cloudpreference;
    }

    public void clearTable() {
        String sql = "";

        try {
            Connection conn = CloudDatabase.getConnection();

            // clear cloud preference table
            sql = "TRUNCATE TABLE cloud_preference;";
            PreparedStatement clearStmt = conn.prepareStatement(sql);

            clearStmt.executeUpdate();

            CloudDatabase.closeAll(null, clearStmt, conn);
        } catch(SQLException ex) {
            Log.println("clearCloudPreference sql: " + sql + "failed: " + ex.getMessage());
        }
    }

    public boolean insertCloudPreference(CloudPreference cloudpreference) {
        boolean res = false;
        int count = 0;

        try {
            Connection conn = CloudDatabase.getConnection();

            // insert cloud preference to database
            PreparedStatement cloudpreferenceInsertStmt = conn.prepareStatement("INSERT INTO cloud_preference (CLOUD_ENABLE, CLOUD_ACCOUNT, CLOUD_PASSWORD, CLOUD_AGREE_POLICY, PID, EMAIL, PLATFORM, AUTO_LOGIN) VALUES(?,?,?,?,?,?,?,?);");

            cloudpreferenceInsertStmt.setObject(1, cloudpreference.isCloudEnable());
            cloudpreferenceInsertStmt.setObject(2, cloudpreference.getAccount());
            cloudpreferenceInsertStmt.setObject(3, cloudpreference.getPassword());
            cloudpreferenceInsertStmt.setObject(4, cloudpreference.isAgreePolicy());
            cloudpreferenceInsertStmt.setObject(5, cloudpreference.getPid());
            cloudpreferenceInsertStmt.setObject(6, cloudpreference.getEmail());
            cloudpreferenceInsertStmt.setObject(7, cloudpreference.getPlatform());
            cloudpreferenceInsertStmt.setObject(8, cloudpreference.isAutoLogin());

            // the bound statement carries the account password, so it is not logged
            Log.println(2,"insertCloudPreference sql");
            count = cloudpreferenceInsertStmt.executeUpdate();
            Log.println(2,"insertCloudPreference res: " + count);

            CloudDatabase.closeAll(null, cloudpreferenceInsertStmt, conn);
        } catch(Exception ex) {
            Log.println(4,"insertCloudPreference failed: " + ex.getMessage());
        }

        if(count != 0) {
            res = true;
        }

        return res;
    }
}
