/*
 * Stores, prunes and queries UPS_STATUS_RECORD rows built from UpsStatusRecord objects, using
 * connections from CloudDatabase. Inserts turn the PublishData enum fields into ints with toValue,
 * and reads turn them back with fromValue, so both directions must use the same column order and
 * enum codes. Pruning and querying both compare the ts column against a cutoff of the current time
 * minus a number of seconds converted to milliseconds. As in the other DAOs, every SQLException is
 * logged and not rethrown.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import powerpanel.business.cloud.PublishData;
import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.ResultSetHelper;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.UpsStatusRecord;

public class UpsStatusRecordDao {
	public boolean insertUpsStatusRecord(UpsStatusRecord upsStatusRecord) {
		int result = 0;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			// There are 41 columns and 41 placeholders (five groups of eight plus one), and each
			// must match the setObject index below; adding a column means updating all three
			// together.
			String sql = "INSERT INTO UPS_STATUS_RECORD (TS, TSFORMATED, INSTA, INVOLT, INFREQ, OUTSTA, OUTVOLT, OUTFREQ, OUTCUR, BATSTA, BATCAP,"
					+ " BATRUN, BATVOLT, BATWAR, SYSSTA, SYSTEMP, ENVTEMP, ENVHUMI, SN, RFV, RSN, REDATE, LP, MODEL, FV, RATPOW, VOLTRAT, WORFREQ, UPSSTATE,"
					+ " \"TYPE\", EVENT, NCLOUT, DEVOUT, POWSOUR, DEV, DEVLOAD, DEVLOADPCT, BATVOLTRAT, LFV, UFV, EXTDATA) VALUES("
					+ "?,?,?,?,?,?,?,?, "
					+ "?,?,?,?,?,?,?,?, "
					+ "?,?,?,?,?,?,?,?, "
					+ "?,?,?,?,?,?,?,?, "
					+ "?,?,?,?,?,?,?,?, "
					+ "?);";
			// Some identity fields get fixed defaults when absent: ts and Type/Dev become -1, and
			// SN, Model and FV become empty strings. The status enums below stay null and are
			// bound as SQL NULL.
			Long ts = upsStatusRecord.ts == null ? -1L : upsStatusRecord.ts;
			String sn = upsStatusRecord.SN == null ? "" : upsStatusRecord.SN;
			String model = upsStatusRecord.Model == null ? "" : upsStatusRecord.Model;
			String fv = upsStatusRecord.FV == null ? "" : upsStatusRecord.FV;
			Integer type = upsStatusRecord.Type == null ? -1 : upsStatusRecord.Type.toValue();
			Integer Dev = upsStatusRecord.Dev == null ? -1 : upsStatusRecord.Dev.toValue();
			Integer InSta = upsStatusRecord.InSta == null ? null : upsStatusRecord.InSta.toValue();
			Integer OutSta = upsStatusRecord.OutSta == null ? null : upsStatusRecord.OutSta.toValue();
			Integer BatSta = upsStatusRecord.BatSta == null ? null : upsStatusRecord.BatSta.toValue();
			Integer SysSta = upsStatusRecord.SysSta == null ? null : upsStatusRecord.SysSta.toValue();
			Integer upsState = upsStatusRecord.upsState == null ? null : upsStatusRecord.upsState.toValue();
			Integer DevOut = upsStatusRecord.DevOut == null ? null : upsStatusRecord.DevOut.toValue();
			Integer PowSour = upsStatusRecord.PowSour == null ? null : upsStatusRecord.PowSour.toValue();
			preparedStatement = connection
					.prepareStatement(sql);
			// The indexes follow the column list exactly; for example, index 19 is SN and index 30
			// is the quoted TYPE column.
			preparedStatement.setObject(1, ts);
			preparedStatement.setObject(2, upsStatusRecord.tsFormated);
			preparedStatement.setObject(3, InSta);
			preparedStatement.setObject(4, upsStatusRecord.InVolt);
			preparedStatement.setObject(5, upsStatusRecord.InFreq);
			preparedStatement.setObject(6, OutSta);
			preparedStatement.setObject(7, upsStatusRecord.OutVolt);
			preparedStatement.setObject(8, upsStatusRecord.OutFreq);
			preparedStatement.setObject(9, upsStatusRecord.OutCur);
			preparedStatement.setObject(10, BatSta);
			preparedStatement.setObject(11, upsStatusRecord.BatCap);
			preparedStatement.setObject(12, upsStatusRecord.BatRun);
			preparedStatement.setObject(13, upsStatusRecord.BatVolt);
			preparedStatement.setObject(14, upsStatusRecord.BatWar);
			preparedStatement.setObject(15, SysSta);
			preparedStatement.setObject(16, upsStatusRecord.SysTemp);
			preparedStatement.setObject(17, upsStatusRecord.EnvTemp);
			preparedStatement.setObject(18, upsStatusRecord.EnvHumi);
			preparedStatement.setObject(19, sn);
			preparedStatement.setObject(20, upsStatusRecord.rFV);
			preparedStatement.setObject(21, upsStatusRecord.rSN);
			preparedStatement.setObject(22, upsStatusRecord.ReDate);
			preparedStatement.setObject(23, upsStatusRecord.LP);
			preparedStatement.setObject(24, model);
			preparedStatement.setObject(25, fv);
			preparedStatement.setObject(26, upsStatusRecord.RatPow);
			preparedStatement.setObject(27, upsStatusRecord.VoltRat);
			preparedStatement.setObject(28, upsStatusRecord.WorFreq);
			preparedStatement.setObject(29, upsState);
			preparedStatement.setObject(30, type);
			preparedStatement.setObject(31, upsStatusRecord.Event);
			preparedStatement.setObject(32, upsStatusRecord.NclOut);
			preparedStatement.setObject(33, DevOut);
			preparedStatement.setObject(34, PowSour);
			preparedStatement.setObject(35, Dev);
			preparedStatement.setObject(36, upsStatusRecord.DevLoad);
			preparedStatement.setObject(37, upsStatusRecord.DevLoadPct);
			preparedStatement.setObject(38, upsStatusRecord.BatVoltRat);
			preparedStatement.setObject(39, upsStatusRecord.lFV);
			preparedStatement.setObject(40, upsStatusRecord.uFV);
			preparedStatement.setObject(41, upsStatusRecord.ExtData);
			Log.println(Log.LEVEL_INFO, "insertUpsStatusRecord sql");
			result = preparedStatement.executeUpdate();
			Log.println(Log.LEVEL_INFO, "insertUpsStatusRecord res");
		} catch (SQLException sqlE) {
			Log.println(Log.LEVEL_WRONG,
					"insertUpsStatusRecord failed: " + sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
		// True only when the insert affected a row; a logged SQLException gives false.
		return result != 0;
	}

	/**
	 * A zero or negative preserve length deletes nothing, so a caller cannot wipe the whole table
	 * by passing 0.
	 */
	public void deleteUpsStatusRecordByTime(long timeLengthToPreserveInSec) {
		if (timeLengthToPreserveInSec > 0) {
			Connection connection = null;
			PreparedStatement preparedStatement = null;
			try {
				connection = CloudDatabase.getConnection();
				Timestamp currentTime = new Timestamp(
						System.currentTimeMillis());
				// The seconds are converted with 1000L, so the multiplication is done in long
				// arithmetic. Example: preserving 3600 s when the clock reads 1,000,000,000 ms
				// gives a cutoff of 996,400,000, and every row with a smaller ts is deleted. This
				// assumes ts is stored in epoch milliseconds.
				long endTime = currentTime.getTime() - timeLengthToPreserveInSec * 1000L;
				// A strict less-than keeps a row whose ts equals the cutoff.
				String sql = "DELETE FROM UPS_STATUS_RECORD WHERE ts < ?";
				preparedStatement = connection
						.prepareStatement(sql);
				preparedStatement.setObject(1, endTime);
				Log.println(Log.LEVEL_INFO, "deleteUpsStatusRecordByTime sql: " +
						preparedStatement.toString());
				int result = preparedStatement.executeUpdate();
				Log.println(Log.LEVEL_INFO, "deleteUpsStatusRecordByTime res: " + result);
			} catch (SQLException sqlE) {
				Log.println("deleteUpsStatusRecordByTime "
						+ timeLengthToPreserveInSec + " failed: "
						+ sqlE.getMessage());
			} finally {
				CloudDatabase.closeAll(null, preparedStatement, connection);
			}
		}
	}

	/**
	 * Returns rows whose ts is later than now minus the given seconds. The list is never null: it
	 * is empty when nothing matches, and it holds only the rows read so far if the query fails
	 * partway.
	 */
	public List<UpsStatusRecord> getUpsStatusRecordWithTimeLength(
			int timeLengthToGetInSec) {
		List<UpsStatusRecord> upsStatusRecords = new ArrayList<UpsStatusRecord>();
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		// The int seconds value is promoted to long by 1000L before multiplying, so large values
		// do not overflow. Example: 300 s at 1,000,000,000 ms gives a cutoff of 999,700,000. A
		// value of 0 or less puts the cutoff at or after now.
		long endTime = currentTime.getTime() - timeLengthToGetInSec * 1000L;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = CloudDatabase.getConnection();
			String sql = "SELECT * FROM UPS_STATUS_RECORD WHERE TS > ?";
			preparedStatement = connection
					.prepareStatement(sql);
			preparedStatement.setObject(1, endTime);
			Log.println(Log.LEVEL_INFO, "getUpsStatusRecordWithTimeLength sql: " +
					preparedStatement.toString());
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				UpsStatusRecord upsStatusRecord = new UpsStatusRecord();
				// Numeric columns stored as NULL read back as 0, because getInt and getFloat
				// return 0 for SQL NULL. A status written as NULL by the insert therefore comes
				// back as fromValue(0), not null.
				upsStatusRecord.ts = resultSet.getLong("ts");
				upsStatusRecord.tsFormated = ResultSetHelper.getStringOrNull(resultSet, "tsFormated");
				upsStatusRecord.InSta = PublishData.InputStatus.fromValue(resultSet
						.getInt("InSta"));
				upsStatusRecord.InVolt = resultSet.getFloat("InVolt");
				upsStatusRecord.InFreq = resultSet.getFloat("InFreq");
				upsStatusRecord.OutSta = PublishData.OutputStatus.fromValue(resultSet
						.getInt("OutSta"));
				upsStatusRecord.OutVolt = resultSet.getFloat("OutVolt");
				upsStatusRecord.OutFreq = resultSet.getFloat("OutFreq");
				upsStatusRecord.OutCur = resultSet.getFloat("OutCur");
				upsStatusRecord.BatSta = PublishData.BatteryStatus.fromValue(resultSet
						.getInt("BatSta"));
				upsStatusRecord.BatCap = resultSet.getFloat("BatCap");
				upsStatusRecord.BatRun = resultSet.getInt("BatRun");
				upsStatusRecord.BatVolt = resultSet.getFloat("BatVolt");
				upsStatusRecord.BatWar = resultSet.getInt("BatWar");
				upsStatusRecord.SysSta = PublishData.SystemStatus.fromValue(resultSet
						.getInt("SysSta"));
				upsStatusRecord.SysTemp = resultSet.getFloat("SysTemp");
				upsStatusRecord.EnvTemp = resultSet.getFloat("EnvTemp");
				upsStatusRecord.EnvHumi = resultSet.getFloat("EnvHumi");
				upsStatusRecord.SN = ResultSetHelper.getStringOrNull(resultSet, "SN");
				upsStatusRecord.rFV = ResultSetHelper.getStringOrNull(resultSet, "rFV");
				upsStatusRecord.rSN = ResultSetHelper.getStringOrNull(resultSet, "rSN");
				upsStatusRecord.ReDate = ResultSetHelper.getStringOrNull(resultSet, "ReDate");
				upsStatusRecord.LP = resultSet.getFloat("LP");
				upsStatusRecord.Model = ResultSetHelper.getStringOrNull(resultSet, "Model");
				upsStatusRecord.FV = ResultSetHelper.getStringOrNull(resultSet, "FV");
				upsStatusRecord.RatPow = resultSet.getFloat("RatPow");
				upsStatusRecord.VoltRat = ResultSetHelper.getStringOrNull(resultSet, "VoltRat");
				upsStatusRecord.WorFreq = ResultSetHelper.getStringOrNull(resultSet, "WorFreq");
				upsStatusRecord.upsState = PublishData.UpsState
						.fromValue(resultSet.getInt("upsState"));
				upsStatusRecord.Type = PublishData.CloudClientType.fromValue(resultSet
						.getInt("Type"));
				upsStatusRecord.Event = ResultSetHelper.getStringOrNull(resultSet, "Event");
				upsStatusRecord.NclOut = ResultSetHelper.getStringOrNull(resultSet, "NclOut");
				upsStatusRecord.DevOut = PublishData.OutletState.fromValue(resultSet
						.getInt("DevOut"));
				upsStatusRecord.PowSour = PublishData.PowerSource.fromValue(resultSet
						.getInt("PowSour"));
				upsStatusRecord.Dev = PublishData.DeviceType.fromValue(resultSet
						.getInt("Dev"));
				upsStatusRecord.DevLoad = resultSet.getFloat("DevLoad");
				upsStatusRecord.DevLoadPct = resultSet.getInt("DevLoadPct");
				upsStatusRecord.BatVoltRat = resultSet.getFloat("BatVoltRat");
				upsStatusRecord.lFV = ResultSetHelper.getStringOrNull(resultSet, "lFV");
				upsStatusRecord.uFV = ResultSetHelper.getStringOrNull(resultSet, "uFV");
				upsStatusRecord.ExtData = ResultSetHelper.getStringOrNull(resultSet, "ExtData");
				upsStatusRecords.add(upsStatusRecord);
			}
		} catch (SQLException sqlE) {
			Log.println("getUpsStatusRecordWithTimeLength "
					+ timeLengthToGetInSec + " failed: " + sqlE.getMessage());
		} finally {
			CloudDatabase.closeAll(null, preparedStatement, connection);
		}
		// Callers get the same list that the loop filled, in whatever order the database returned
		// the rows, since the query has no ORDER BY.
		return upsStatusRecords;
	}
}
