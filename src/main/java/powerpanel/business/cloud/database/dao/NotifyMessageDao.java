/*
 * Reads, wipes and inserts rows of emq_notify_message, mapping them to and from a NotifyMessage
 * bean. Unlike the other DAOs here, it gets connections from CloudMessageDatabase and releases
 * them through closeQuietly. Every method opens its own connection, logs rather than throws any
 * SQLException, and closes the statement and connection in finally.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudMessageDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.NotifyMessage;

public class NotifyMessageDao {
	/**
	 * Returns the lowest-id row, or null when the table is empty or the query fails.
	 */
	public NotifyMessage getNotifyMessage() {
		NotifyMessage notifyMessage = null;
		String sql = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudMessageDatabase.getConnection();
			sql = "SELECT * FROM emq_notify_message ORDER BY id LIMIT 1";
			preparedStatement = connection.prepareStatement(sql);
			ResultSet resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				notifyMessage = new NotifyMessage();
				// A NULL cmd or ts reads as 0, because getInt and getLong return 0 for SQL NULL.
				notifyMessage.setCmd(resultSet.getInt("cmd"));
				notifyMessage.setHmac(ResultSetHelper.getStringOrNull(resultSet, "hmac"));
				notifyMessage.setTs(resultSet.getLong("ts"));
				notifyMessage.setTkn(ResultSetHelper.getStringOrNull(resultSet, "tkn"));
			}
		} catch (SQLException sqlE) {
			Log.println("get NotifyMessage sql failed: " + sqlE.getMessage());
		} finally {
			CloudMessageDatabase.closeQuietly(null, preparedStatement, connection);
		}
		return notifyMessage;
	}

	/**
	 * Errors are logged and swallowed, so the table may still hold rows after this returns.
	 */
	public void clearTable() {
		String sql = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudMessageDatabase.getConnection();
			sql = "TRUNCATE TABLE emq_notify_message;";
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
		} catch (SQLException sqlE) {
			Log.println("clearActiveMessage sql: failed: " + sqlE.getMessage());
		} finally {
			CloudMessageDatabase.closeQuietly(null, preparedStatement, connection);
		}
	}

	public boolean insertNotifyMessage(NotifyMessage notifyMessage) {
		int result = 0;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudMessageDatabase.getConnection();
			// The column order here is HMAC before CMD, so parameter 1 is the hmac and parameter 2
			// is the cmd, unlike the read order above.
			String sql = "INSERT INTO emq_notify_message (HMAC, CMD, TS, TKN) VALUES(?,?,?,?)";

			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setObject(1, notifyMessage.getHmac());
			preparedStatement.setObject(2, notifyMessage.getCmd());
			preparedStatement.setObject(3, notifyMessage.getTs());
			preparedStatement.setObject(4, notifyMessage.getTkn());
			Log.println(Log.LEVEL_INFO,"NotifyMessage sql");
			result = preparedStatement.executeUpdate();
			Log.println(Log.LEVEL_INFO,"NotifyMessage res");
		} catch (SQLException sqlE) {
			Log.println(Log.LEVEL_WRONG,"insertNotifyMessage failed: " + sqlE.getMessage());
		} finally {
			CloudMessageDatabase.closeQuietly(null, preparedStatement, connection);
		}
		// True only if at least one row was inserted; false after a logged failure.
		return result != 0;
	}
}
