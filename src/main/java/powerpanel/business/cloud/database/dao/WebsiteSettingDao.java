/*
 * Reads, wipes and inserts rows of website_setting, mapping them to and from a WebsiteSetting bean
 * through CloudDatabase connections. The read takes only the lowest-id row, so after clearTable
 * the next insert becomes the one that is read. Each method opens its own connection, logs any
 * SQLException with its SQL text or method name, and closes resources in finally.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.WebsiteSetting;

public class WebsiteSettingDao {
	/**
	 * Returns null when the table is empty or the query fails.
	 */
	public WebsiteSetting getWebsiteSetting() {
		WebsiteSetting websiteSetting = null;
		String sql = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			sql = "SELECT * FROM website_setting ORDER BY id LIMIT 1";
			preparedStatement = connection
					.prepareStatement(sql);
			ResultSet resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				websiteSetting = new WebsiteSetting();
				websiteSetting.setTopicId(ResultSetHelper.getStringOrNull(resultSet, "topic_id"));
				// getBoolean returns false for SQL NULL, and the getInt calls below return 0, so
				// unset values are indistinguishable from explicit false or 0.
				websiteSetting.setFlag(resultSet.getBoolean("flag"));
				websiteSetting.setMessage(ResultSetHelper.getStringOrNull(resultSet, "message"));
				websiteSetting.setOtpKey(ResultSetHelper.getStringOrNull(resultSet, "otp_key"));
				websiteSetting.setExtMsg(ResultSetHelper.getStringOrNull(resultSet, "ext_msg"));
				websiteSetting.setFreq_constant(resultSet.getInt("freq_constant"));
				websiteSetting.setFreq_app_act(resultSet.getInt("freq_app_act"));
				websiteSetting
						.setDur_stat_lost(resultSet.getInt("dur_stat_lost"));
				websiteSetting.setDur_apn_lost(resultSet.getInt("dur_apn_lost"));
				websiteSetting.setAcode(ResultSetHelper.getStringOrNull(resultSet, "acode"));
				websiteSetting.setEvt_log_send(ResultSetHelper.getStringOrNull(resultSet, "evt_log_send"));
				websiteSetting
						.setEvt_log_dur(resultSet.getInt("evt_log_dur"));
			}
		} catch (SQLException sqlE) {
			// sql is assigned before prepareStatement, so the logged message includes the query
			// text even if preparing it fails.
			Log.println("getWebsiteSetting sql: " + sql + "failed: "
					+ sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
		return websiteSetting;
	}

	/**
	 * Truncate errors are only logged, so rows may remain after this returns.
	 */
	public void clearTable() {
		String sql = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			sql = "TRUNCATE TABLE website_setting;";
			preparedStatement = connection
					.prepareStatement(sql);
			preparedStatement.executeUpdate();
		} catch (SQLException sqlE) {
			Log.println("clearWebsiteSetting sql: " + sql + "failed: "
					+ sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
	}

	public boolean insertWebsiteSetting(WebsiteSetting websiteSetting) {
		int result = 0;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			// There are twelve columns with twelve placeholders; each setObject index below must
			// follow this column order.
			String sql = "INSERT INTO website_setting (TOPIC_ID, FLAG, MESSAGE, OTP_KEY, EXT_MSG, FREQ_CONSTANT, FREQ_APP_ACT, DUR_STAT_LOST, DUR_APN_LOST, ACODE, EVT_LOG_SEND, EVT_LOG_DUR) VALUES(?,?,?,?,?,?,?,?,?,?,?,?);";

			preparedStatement = connection
					.prepareStatement(sql);
			preparedStatement.setObject(1, websiteSetting.getTopicId());
			preparedStatement.setObject(2, websiteSetting.getFlag());
			preparedStatement.setObject(3, websiteSetting.getMessage());
			preparedStatement.setObject(4, websiteSetting.getOtpKey());
			preparedStatement.setObject(5, websiteSetting.getExtMsg());
			preparedStatement.setObject(6, websiteSetting.getFreq_constant());
			preparedStatement.setObject(7, websiteSetting.getFreq_app_act());
			preparedStatement.setObject(8, websiteSetting.getDur_stat_lost());
			preparedStatement.setObject(9, websiteSetting.getDur_apn_lost());
			preparedStatement.setObject(10, websiteSetting.getAcode());
			preparedStatement.setObject(11, websiteSetting.getEvt_log_send());
			preparedStatement.setObject(12, websiteSetting.getEvt_log_dur());
			Log.println(Log.LEVEL_INFO,"insertWebsiteSetting sql");
			result = preparedStatement.executeUpdate();
			Log.println(Log.LEVEL_INFO,"insertWebsiteSetting done");
		} catch (SQLException sqlE) {
			Log.println(Log.LEVEL_WRONG, "insertWebsiteSetting failed: " + sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
		// True only if the insert reported at least one affected row.
		return result != 0;
	}
}
