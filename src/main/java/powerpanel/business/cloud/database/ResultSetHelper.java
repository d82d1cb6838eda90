/*
 * Reads a string column, turning SQL NULL or the literal text "null" into null; a SQLException is
 * logged and also gives null.
 */
package powerpanel.business.cloud.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import powerpanel.business.cloud.util.Log;

public class ResultSetHelper {
    public static String getStringOrNull(ResultSet rs, String columnName) {
		String value = null;
		try {
			value = rs.getString(columnName);
			if ("null".equals(value)) {
				value = null;
			}
		} catch (SQLException e) {
			Log.println(e);
		}
		return value;
    }
}
