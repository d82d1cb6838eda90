/*
 * Reads, wipes and inserts rows of the device_information table through connections from
 * CloudDatabase, mapping columns to and from a DeviceInformation bean. Each method opens its own
 * connection, runs one statement, logs any SQLException instead of throwing it, and releases the
 * statement and connection in a finally block. Reads return only the lowest-id row, so after
 * clearTable the next successful insert is the row that getDeviceInformation returns.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.DeviceInformation;

public class DeviceInformationDao {
	/**
	 * Returns null both when the table is empty and when the query fails, so a caller cannot tell
	 * these cases apart.
	 */
	public DeviceInformation getDeviceInformation() {
		DeviceInformation deviceInformation = null;
		String sql = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			sql = "SELECT * FROM device_information ORDER BY id LIMIT 1";
			preparedStatement = connection
					.prepareStatement(sql);
			ResultSet resultSet = preparedStatement.executeQuery();
			// LIMIT 1 means at most one row comes back, so a single next() check is enough.
			if (resultSet.next()) {
				deviceInformation = new DeviceInformation();
				deviceInformation.setModelName(ResultSetHelper.getStringOrNull(resultSet, "model_name"));
				deviceInformation.setSerialNumber(ResultSetHelper.getStringOrNull(resultSet, "serial_number"));
				deviceInformation.setFirmwareVersion(ResultSetHelper.getStringOrNull(resultSet, "firmware_version"));
				// JDBC getInt and getLong return 0 for SQL NULL, so missing battery test values
				// come back as 0 rather than null.
				deviceInformation.setBatTRes(resultSet.getInt("battery_test_result"));
				deviceInformation.setBatTDate(resultSet.getLong("battery_test_date"));
				deviceInformation.setBatTFrom(resultSet.getInt("battery_test_from"));
				deviceInformation.setDeviceOS(ResultSetHelper.getStringOrNull(resultSet, "device_os"));
				deviceInformation.setOsVersion(ResultSetHelper.getStringOrNull(resultSet, "os_version"));
			}
		} catch (SQLException sqlE) {
			Log.println("getDeviceInformation sql failed: "
					+ sqlE.getMessage());
		} finally {
			// The ResultSet is not passed in here; under JDBC, closing its statement also closes
			// it.
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
		return deviceInformation;
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether the table was actually emptied.
	 */
	public void clearTable() {
		String sql = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			sql = "TRUNCATE TABLE device_information;";
			preparedStatement = connection
					.prepareStatement(sql);
			preparedStatement.executeUpdate();
		} catch (SQLException sqlE) {
			Log.println("clearDeviceInformation sql: " + sql + "failed: "
					+ sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
	}

	/**
	 * Returns true only when executeUpdate reports at least one inserted row; a logged
	 * SQLException leaves result at 0 and gives false.
	 */
	public boolean insertDeviceInformation(DeviceInformation deviceInformation) {
		int result = 0;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			String sql = "INSERT INTO DEVICE_INFORMATION (MODEL_NAME, SERIAL_NUMBER, FIRMWARE_VERSION, BATTERY_TEST_RESULT, BATTERY_TEST_DATE, BATTERY_TEST_FROM, DEVICE_OS, OS_VERSION) VALUES(?,?,?,?,?,?,?,?);";

			preparedStatement = connection
					.prepareStatement(sql);
			preparedStatement.setObject(1, deviceInformation.getModelName());
			preparedStatement.setObject(2, deviceInformation.getSerialNumber());
			preparedStatement.setObject(3,
					deviceInformation.getFirmwareVersion());
			preparedStatement.setObject(4, deviceInformation.getBatTRes());
			preparedStatement.setObject(5, deviceInformation.getBatTDate());
			preparedStatement.setObject(6, deviceInformation.getBatTFrom());
			preparedStatement.setObject(7, deviceInformation.getDeviceOS());
			preparedStatement.setObject(8, deviceInformation.getOsVersion());
			Log.println(Log.LEVEL_INFO, "insertDeviceInformation sql");
			result = preparedStatement.executeUpdate();
			Log.println(Log.LEVEL_INFO, "insertDeviceInformation res");
		} catch (SQLException sqlE) {
			Log.println(Log.LEVEL_WRONG, "insertDeviceInformation failed: "
					+ sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
		return result != 0;
	}
}
