/*
 * Manages the embedded HSQLDB file database under ./db_cloud. On first start, initDatabase creates
 * the cloud tables; on later starts it adds any missing columns and tables and drops one old
 * table. After that, it always runs the Flyway migrations from db/cloudMigration. The static login
 * state in CloudCredentials must be filled by initSettings first, because initDatabase,
 * reencryptCredentials and getConnection throw SQLException until it is. Connection paths try the
 * primary password and fall back to the alternate one when canConnect fails. Re-encryption
 * rewrites the encrypted columns of two tables under new 3DES keys, switches the database password
 * to the alternate one, and shuts the database down.
 */
package powerpanel.business.cloud.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;

import powerpanel.business.cloud.CloudContext;
import powerpanel.business.cloud.util.CloudCredentials;
import powerpanel.business.cloud.util.CloudNameLists;
import powerpanel.business.cloud.util.CryptoUtil;
import powerpanel.business.cloud.util.DbUtil;
import powerpanel.business.cloud.util.InputSanitizer;
import powerpanel.business.cloud.util.Log;

public class CloudDatabase {
    /**
     * The file URL is relative to the process working directory. The checks on the "./db_cloud"
     * folder elsewhere must point at the same directory as this URL, or the new-database and
     * existing-database branches will pick wrong.
     */
    private static String dbUrl = "jdbc:hsqldb:file:./db_cloud/filedb.db";
    /**
     * A shared monitor held by both reencryptCredentials and getConnection, so a password switch
     * and a connection fetch never run at the same time. initDatabase does not take this lock.
     */
    private static Object lock = new Object();	
	
    /**
     * Credentials are passed to CloudCredentials only while its initialized flag is false. Once it
     * reports true, later calls are ignored and the first values supplied stay in effect.
     */
    public static void initSettings(String userName, String password, String altPassword) {
        if (!CloudCredentials.initialized) {
            CloudCredentials.init(userName, password, altPassword);
        }
    }
    
    /**
     * All work is done while holding the lock. Only the uninitialized case throws; SQL errors
     * raised inside the re-encryption are logged and swallowed, so a normal return does not prove
     * that any rows changed.
     */
    public static void reencryptCredentials(CloudContext context, String oldPublic, String oldPrivate, 
    		String newPublic, String newPrivate) throws SQLException {
    	synchronized (lock) {
            if (!CloudCredentials.initialized) {
                throw new SQLException("value uninitialized");
            }
            preInit(context);
            reencryptAllTables(oldPublic, oldPrivate, newPublic, newPrivate);
    	}
    }
    
    /**
     * Nothing happens if the ./db_cloud folder is missing or the primary password no longer logs
     * in. Because a successful run ends by switching to the alternate password, a second call
     * finds canConnect false and does nothing.
     */
    private static void reencryptAllTables(String oldPublic, String oldPrivate, String newPublic, 
    		String newPrivate) {
    	PreparedStatement pstmt = null;
    	Statement stmt = null;
    	Connection conn = null;
      if (new File("./db_cloud").exists()) {
      	try {
				if (canConnect(CloudCredentials.getUserName(), CloudCredentials.getPassword())) {
	            // Table and field names are concatenated into SQL text, so each name must appear
	            // in these lists from CloudNameLists. A name that is absent is skipped silently
	            // rather than reported.
	            List<String> tableWhiteList = CloudNameLists.getPreferenceTables();
	            List<String> fieldWhiteList = CloudNameLists.getAccountFields();
	            try {
									conn = DriverManager.getConnection(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getPassword());
	                if (conn != null) {
		                // These are the columns whose stored values are rewritten under the new
		                // keys. Adding a column here has no effect unless it is also present in
		                // fieldWhiteList.
		                final String[] CLOUD_PREFERENCE_FIELDS = {"CLOUD_ACCOUNT", "CLOUD_PASSWORD", "PID", "EMAIL"};
		                final String[] EMQ_AUTHENTICATION_FIELDS = {"ACCOUNT", "PASSWORD"};
		                
		                reencryptTable(conn, oldPublic, oldPrivate, newPublic, newPrivate, "CLOUD_PREFERENCE", CLOUD_PREFERENCE_FIELDS, 
		                		tableWhiteList, fieldWhiteList);
		                reencryptTable(conn, oldPublic, oldPrivate, newPublic, newPrivate, "EMQ_AUTHENTICATION", EMQ_AUTHENTICATION_FIELDS, 
		                		tableWhiteList, fieldWhiteList);
		                
				            // This step runs only after both tables have been rewritten. It
				            // changes the connected user's password to the alternate one, so from
				            // then on connections succeed only through the getAltPassword fallback
				            // branches.
				            pstmt = conn.prepareStatement("SET PASSWORD \"" + CloudCredentials.getAltPassword() + "\"");
				            if (pstmt != null) {
				                pstmt.execute();
				            }
				            
				            stmt = conn.createStatement();
				            if (stmt != null) {
				                // SHUTDOWN closes the HSQLDB database and writes its state to the
				                // files. The connection becomes unusable afterwards, and the
				                // finally block only releases the handles.
				                stmt.execute("SHUTDOWN");
				            }
	                }
								} catch (SQLException e) {
									// Errors from opening the connection, changing the password or
									// shutting down end up here and are only logged.
									// reencryptTable catches its own errors, so a failure there
									// does not stop the password change.
									Log.println(e);
								} finally {
				            DbUtil.cleanUp(pstmt);
				            DbUtil.cleanUp(stmt);
				            DbUtil.cleanUp(conn);
				        }
	            }
					} catch (SQLException e) {
						Log.println(Log.LEVEL_WRONG, e.getMessage());
					}
			  }
    }
    
    /**
     * Reads every row with SELECT *, then updates each listed field of that row with a separate
     * UPDATE keyed on the row's ID. The table must therefore have an ID column. The first
     * exception stops the whole table and is logged; rows already updated are not rolled back by
     * this method.
     */
    private static void reencryptTable(Connection conn, String oldPublic, String oldPrivate, String newPublic, 
    		String newPrivate, String tableName, 
    		String[] fieldNames, List<String> tableWhiteList, List<String> fieldWhiteList) {
    	if (conn != null) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
    		try {
    				if (InputSanitizer.checkInputParameterInWhiteList(tableName, tableWhiteList)) {
    						// The table name cannot be bound as a parameter, so it is concatenated
    						// here. It is reached only after the whitelist check above has passed.
    						pstmt = conn.prepareStatement("SELECT * FROM " + tableName + ";");
    						if (pstmt != null) {
    								rs = pstmt.executeQuery();
    								while (rs.next()) {
    										// The ID is read as an int and bound back with
    										// setLong, which works for the INTEGER IDENTITY id
    										// columns created in createTables.
    										int id = rs.getInt("ID");
    										for (String fe : fieldNames) {
    												if (InputSanitizer.checkInputParameterInWhiteList(fe, fieldWhiteList)) {
    														// A null column value comes back as null from
    														// reencryptValue, so the UPDATE writes null back
    														// unchanged.
    														String encryptValue = reencryptValue(oldPublic, oldPrivate, newPublic, newPrivate, 
    							    		    		rs.getString(fe));
    														// A new statement is prepared for every field of
    														// every row. It is closed right after use and is not
    														// covered by the finally block.
    														PreparedStatement updateStmt = conn.prepareStatement("UPDATE " + tableName + " SET " + fe +" = ? WHERE ID = ?;");
    														if (updateStmt != null) {
    																updateStmt.setString(1, encryptValue);
    																updateStmt.setLong(2, id);
    																updateStmt.executeUpdate();
    																updateStmt.close();
    														}
    												}
    										}
    								}
    								pstmt.close();
    								pstmt = null;
    						}
    				}
    		} catch (Exception e) {
    				Log.println(e);
    		} finally {
            DbUtil.cleanUp(rs);
            DbUtil.cleanUp(pstmt);
    		}
    	}
    }
    
    /**
     * Only a value that verifies under the old key pair is decrypted and encrypted again under the
     * new pair; any other value is returned as it is. For example, a value already encrypted with
     * the new keys fails the old check, passes the new check and is kept, so running this twice
     * does not encrypt it twice.
     */
    private static String reencryptValue(String oldPublic, String oldPrivate, String newPublic, String newPrivate, 
    		String value) {
    	String returnString = "";
    	if (value == null) {
    		return value;
    	}
    	if(CryptoUtil.verifyKey(oldPublic, oldPrivate, value)) {
    		String decryptString = CryptoUtil.decrypt3DES(oldPublic, oldPrivate, value);
    		returnString = CryptoUtil.encrypt3DES(newPublic, newPrivate, decryptString);
    	} else if(CryptoUtil.verifyKey(newPublic, newPrivate, value)) {
    		returnString = value;
    	} else {
    		returnString = value;
    	}
    	return returnString;
    }
    
    /**
     * Throws only when credentials are uninitialized. Schema errors are logged inside
     * createOrUpdateSchema and do not stop the Flyway step that follows.
     */
    public static void initDatabase() throws SQLException {
        if (!CloudCredentials.initialized) {
            throw new SQLException("value uninitialized");
        }

        // The schema step runs first so the database file and its tables exist before Flyway
        // connects. Flyway's baselineOnMigrate then baselines a schema that has tables but no
        // Flyway history table, instead of rejecting it.
        createOrUpdateSchema();
        runFlywayMigration();
    }

    /**
     * Chooses between the two branches by whether the ./db_cloud folder exists, not by opening the
     * database.
     */
    private static void createOrUpdateSchema() {
        if (!new File("./db_cloud").exists()) {
            Log.println(Log.LEVEL_INFO, "database not exist");
            Connection conn = null;
            Statement stmt = null;
            Statement createTableStmt = null;
            try {
                // Connecting to a file URL that does not exist yet makes HSQLDB create the
                // database, and the user and password given become its first admin login. The
                // alternate password is used here, so the primary-password checks elsewhere fail
                // for a database created by this branch.
                conn = DriverManager.getConnection(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getAltPassword());
                stmt = conn.createStatement();
                if (stmt != null) {
                    // HSQLDB file settings: the script file is stored compressed, and the log file
                    // size limit is set to 5 MB.
                    stmt.execute("SET FILES SCRIPT FORMAT COMPRESSED");
                    stmt.execute("SET FILES LOG SIZE 5");
                }

                // createTables is reached only from this new-database branch, so its one-time
                // inserts run once per fresh database.
                createTables(conn);

                createTableStmt = conn.createStatement();
                if (createTableStmt != null) {
                    createTableStmt.execute("SHUTDOWN");
                }
                Log.println("Cloud database init complete");
            } catch (Exception sq) {
            	// Any failure while creating the database is logged and swallowed, and
            	// initDatabase continues on to the Flyway migration.
            	Log.println(Log.LEVEL_WRONG, sq.getMessage());
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                    if (createTableStmt != null) {
                        createTableStmt.close();
                        createTableStmt = null;
                    }
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
                } catch (Exception sq) {
                	Log.println(Log.LEVEL_WRONG, sq.getMessage());
                }
            }
        } else {
            Log.println(Log.LEVEL_INFO, "database file exist");
            Connection conn = null;
            Statement stmt = null;
            Statement checkStmt = null;
            try {
            		// Existing databases may still use the primary password or may already have
            		// been switched to the alternate one by reencryptAllTables. canConnect decides
            		// which of the two to use.
            		if (canConnect(CloudCredentials.getUserName(), CloudCredentials.getPassword())) {
                    conn = DriverManager.getConnection(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getPassword());
            		} else {
            			conn = DriverManager.getConnection(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getAltPassword());
            		}
                stmt = conn.createStatement();
                if (stmt != null) {
                    stmt.execute("SET FILES SCRIPT FORMAT COMPRESSED");
                    stmt.execute("SET FILES LOG SIZE 5");
                }

                // These three lists act as whitelists for addColumnIfMissing. The table name,
                // column name and type definition must each match an entry exactly, or the ALTER
                // is skipped. For example, BATTERY_TEST_DATE with "BIGINT DEFAULT 0 NOT NULL"
                // matches entries in all three lists.
                final List<String> checkTableNames = new ArrayList<String>();
                final List<String> checkColumnNames = new ArrayList<String>();
                final List<String> checkDataTypes = new ArrayList<String>();
                checkTableNames.add("DEVICE_INFORMATION");
                checkColumnNames.add("BATTERY_TEST_RESULT");
                checkColumnNames.add("BATTERY_TEST_DATE");
                checkColumnNames.add("BATTERY_TEST_FROM");
                checkDataTypes.add("INTEGER DEFAULT 3 NOT NULL");
                checkDataTypes.add("BIGINT DEFAULT 0 NOT NULL");
                checkDataTypes.add("INTEGER DEFAULT 0 NOT NULL");
                // The DEFAULT clauses let NOT NULL columns be added to a table that already holds
                // rows. Existing rows receive 3, 0 and 0 respectively.
                addColumnIfMissing("DEVICE_INFORMATION", "BATTERY_TEST_RESULT", "INTEGER DEFAULT 3 NOT NULL", conn, checkTableNames, checkColumnNames, checkDataTypes);
                addColumnIfMissing("DEVICE_INFORMATION", "BATTERY_TEST_DATE", "BIGINT DEFAULT 0 NOT NULL", conn, checkTableNames, checkColumnNames, checkDataTypes);
                addColumnIfMissing("DEVICE_INFORMATION", "BATTERY_TEST_FROM", "INTEGER DEFAULT 0 NOT NULL", conn, checkTableNames, checkColumnNames, checkDataTypes);
                
                // The table name is passed in uppercase because INFORMATION_SCHEMA stores unquoted
                // identifiers in uppercase. A lowercase name would never match, and the CREATE
                // would run again every time.
                createTableIfMissing("BATTERY_REPLACEMENT_DATE_INFORMATION", 
                		"CREATE TABLE BATTERY_REPLACEMENT_DATE_INFORMATION (id INTEGER IDENTITY PRIMARY KEY,"
                		+ "BATTERY_REPLACEMENT_DATE BIGINT NOT NULL,"
						+ "BATTERY_REPLACEMENT_DATE_FROM INTEGER NOT NULL,"
						+ "BATTERY_REPLACEMENT_DATE_UPDATE_TIME BIGINT NOT NULL,"
						+ "BATTERY_LIFE_MONTH INTEGER NOT NULL"
						+ ");", conn);
                // The DROP runs only when INFORMATION_SCHEMA lists the table, so databases that
                // never had it are left alone.
                dropTableIfExists("FCM_AUTHENTICATION", "DROP TABLE FCM_AUTHENTICATION", conn);
                checkStmt = conn.createStatement();
                if (checkStmt != null) {
                    // SHUTDOWN writes the added columns and tables to the files before the
                    // connection is closed in the finally block.
                    checkStmt.execute("SHUTDOWN");
                }
                Log.println("Cloud database update complete");
            } catch (Exception sq) {
            	Log.println(Log.LEVEL_WRONG, sq.getMessage());
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                    if (checkStmt != null) {
                        checkStmt.close();
                        checkStmt = null;
                    }
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
                } catch (Exception sq) {
                	Log.println(Log.LEVEL_WRONG, sq.getMessage());
                }
            }
        }
    }
    
    /**
     * Opens and immediately closes a connection only to test the credentials. It returns false on
     * any SQLException and true otherwise. An error while closing is logged but does not change
     * the result.
     */
    private static boolean canConnect(String key, String value) {
    	Connection conn = null;
    	boolean returnBoolean = true;
    	try {
				conn = DriverManager.getConnection(dbUrl, key, value);
			} catch (SQLException e) {
					returnBoolean = false;
			} finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
            	Log.println(Log.LEVEL_WRONG, e.getMessage());
            }
        }
    	return returnBoolean;
    }
    
    /**
     * Looks the column up in INFORMATION_SCHEMA.COLUMNS under the PUBLIC schema and alters the
     * table only when no row comes back. Repeated startups therefore leave existing columns
     * untouched. Any error is logged and the method returns normally.
     */
    private static void addColumnIfMissing(String tableName, String columnName, String columnTypeDefinition,
			Connection conn, final List<String> checkTableNames, final List<String> checkColumnNames,
			final List<String> checkDataTypes) {
		if (conn != null) {
			PreparedStatement pstmt = null;
			ResultSet resultSet = null;
			try {
				// Starts as true, so the ALTER is skipped unless the lookup actually ran and found
				// no matching row.
				boolean isExist = true;
				pstmt = conn.prepareStatement(
						"SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
						+ "WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? AND COLUMN_NAME = ?");
				if (pstmt != null) {
					pstmt.setString(1, tableName);
					pstmt.setString(2, columnName);
					resultSet = pstmt.executeQuery();

					if (resultSet != null) {
						if (!resultSet.next()) {
							isExist = false;
						}
						resultSet.close();
						resultSet = null;
					}
					pstmt.close();
					pstmt = null;
				}
				if (!isExist) {
					if (checkInputParameterInWhiteList(tableName, checkTableNames) &&
							checkInputParameterInWhiteList(columnName, checkColumnNames) &&
							checkInputParameterInWhiteList(columnTypeDefinition, checkDataTypes)) {
						// Identifiers and the type definition are concatenated because DDL cannot
						// take bound parameters. The three whitelist checks above gate this
						// statement.
						pstmt = conn.prepareStatement("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnTypeDefinition);
						if (pstmt != null) {
							pstmt.executeUpdate();
							pstmt.close();
							pstmt = null;
						}
					}
				}
			} catch (Exception e) {
				Log.println(Log.LEVEL_WRONG, e.getMessage());
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				} catch (Exception e) {
					Log.println(Log.LEVEL_WRONG, e.getMessage());
				}
			}
		}
	}

    /**
     * Runs createSql exactly as given when no table with this name is listed. The lookup filters
     * only on TABLE_NAME, so a table with the same name in any schema counts as existing.
     */
    private static void createTableIfMissing(String tableName, String createSql, Connection conn) {
        if (conn != null) {
            PreparedStatement pstmt = null;
            ResultSet resultSet = null;
            try {
                boolean isExist = true;
                pstmt = conn.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?");
                if (pstmt != null) {
                    pstmt.setString(1, tableName);
                    resultSet = pstmt.executeQuery();

                    if (resultSet != null) {
                        if (!resultSet.next()) {
                            isExist = false;
                        }
                        resultSet.close();
                        resultSet = null;
                    }
                    pstmt.close();
                    pstmt = null;
                }

                if (!isExist) {
                    pstmt = conn.prepareStatement(createSql);
                    if (pstmt != null) {
                        pstmt.executeUpdate();
                        pstmt.close();
                        pstmt = null;
                    }
                }
            } catch (Exception e) {
            	Log.println(Log.LEVEL_WRONG, e.getMessage());
            } finally {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                        resultSet = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                } catch (Exception e) {
                	Log.println(Log.LEVEL_WRONG, e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the same INFORMATION_SCHEMA.TABLES lookup as createTableIfMissing, but with the
     * condition reversed: dropSql runs only when a matching name is found in any schema.
     */
    private static void dropTableIfExists(String tableName, String dropSql, Connection conn) {
        if (conn != null) {
            PreparedStatement pstmt = null;
            ResultSet resultSet = null;
            try {
                boolean isExist = true;
                pstmt = conn.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?");
                if (pstmt != null) {
                    pstmt.setString(1, tableName);
                    resultSet = pstmt.executeQuery();

                    if (resultSet != null) {
                        if (!resultSet.next()) {
                            isExist = false;
                        }
                        resultSet.close();
                        resultSet = null;
                    }
                    pstmt.close();
                    pstmt = null;
                }

                if (isExist) {
                    pstmt = conn.prepareStatement(dropSql);
                    if (pstmt != null) {
                        pstmt.executeUpdate();
                        pstmt.close();
                        pstmt = null;
                    }
                }
            } catch (Exception e) {
            	Log.println(Log.LEVEL_WRONG, e.getMessage());
            } finally {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                        resultSet = null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt = null;
                    }
                } catch (Exception e) {
                	Log.println(Log.LEVEL_WRONG, e.getMessage());
                }
            }
        }
    }

    /**
     * Builds a Flyway configuration that reads migration scripts from the db/cloudMigration
     * location and uses whichever password canConnect accepts. migrate applies any pending scripts
     * in version order and records them in Flyway's history table.
     */
    private static void runFlywayMigration() {
        try {
            final FluentConfiguration config = new FluentConfiguration();
            config.locations("db/cloudMigration");
    		if (canConnect(CloudCredentials.getUserName(), CloudCredentials.getPassword())) {
        		config.dataSource(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getPassword());
    		} else {
    			config.dataSource(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getAltPassword());
    		}
            config.baselineOnMigrate(true);
            Flyway flyway = new Flyway(config);
            flyway.migrate();
            Log.println("Cloud migration");
        } catch (SQLException sq) {
            Log.println(sq);
        }
    }
    
    /**
     * Each CREATE runs in its own try block with IF NOT EXISTS, so one failing table does not stop
     * the others. Unquoted lowercase names are stored in uppercase, for example CLOUD_PREFERENCE,
     * which matches the names used elsewhere in this class.
     */
    private static void createTables(Connection conn) {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            if (stmt != null) {
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS cloud_preference (" + "id INTEGER IDENTITY PRIMARY KEY,"
                        + "cloud_enable BOOLEAN NOT NULL,"
                        + "cloud_account VARCHAR(256) NOT NULL,"
                        + "cloud_password VARCHAR(256) NOT NULL,"
                        + "cloud_agree_policy BOOLEAN NOT NULL" + ");");
                stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
        try {
            stmt = conn.createStatement();
            if (stmt != null) {
                stmt.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS website_setting (" + "id INTEGER IDENTITY PRIMARY KEY,"
                                + "topic_id VARCHAR(256) NOT NULL,"
                                + "flag BOOLEAN NOT NULL,"
                                + "message VARCHAR(256) NOT NULL,"
                                + "otp_key VARCHAR(256) NOT NULL,"
                                + "ext_msg VARCHAR(256) NOT NULL,"
                                + "freq_constant INTEGER NOT NULL,"
                                + "freq_app_act INTEGER NOT NULL,"
                                + "dur_stat_lost INTEGER NOT NULL,"
                                + "dur_apn_lost INTEGER NOT NULL,"
                                + "acode VARCHAR(256) NOT NULL,"
                                + "evt_log_send VARCHAR(256),"
                                + "evt_log_dur INTEGER" + ");");
                stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
        try {
            stmt = conn.createStatement();
            if (stmt != null) {
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS device_information (" + "id INTEGER IDENTITY PRIMARY KEY,"
                        + "model_name VARCHAR(256) NOT NULL,"
                        + "serial_number VARCHAR(256) NOT NULL,"
                        + "firmware_version VARCHAR(256) NOT NULL,"
                        + "battery_test_result INTEGER NOT NULL,"
                        + "battery_test_date BIGINT NOT NULL,"
						+ "battery_test_from INTEGER NOT NULL"
                        + ");");
                List<String> columnList = new ArrayList<String>();
                // The columns are read from the result set metadata and lowercased before
                // comparing. On a table created just above all three exist, so the ALTERs apply
                // only when device_information already existed with fewer columns.
                ResultSet rs = stmt.executeQuery("SELECT * FROM device_information");
                ResultSetMetaData metaData = rs.getMetaData();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    columnList.add(metaData.getColumnName(i).toLowerCase());
                }
                if (!columnList.contains("battery_test_result")) {
                	stmt.executeUpdate("ALTER TABLE device_information ADD COLUMN BATTERY_TEST_RESULT INTEGER NOT NULL");
                }
                if (!columnList.contains("battery_test_date")) {
                	stmt.executeUpdate("ALTER TABLE device_information ADD COLUMN BATTERY_TEST_DATE BIGINT NOT NULL");
                }
                if (!columnList.contains("battery_test_from")) {
                	stmt.executeUpdate("ALTER TABLE device_information ADD COLUMN BATTERY_TEST_FROM INTEGER NOT NULL");
                }
                stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
        try {
            stmt = conn.createStatement();
            if (stmt != null) {
                stmt.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS battery_replacement_date_information (" + "id INTEGER IDENTITY PRIMARY KEY,"
                                + "battery_replacement_date BIGINT NOT NULL,"
                                + "battery_replacement_date_from INTEGER NOT NULL,"
                                + "battery_replacement_date_update_time BIGINT NOT NULL,"
								+ "battery_life_month INTEGER NOT NULL"
                                + ");");
                stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }

        try {
            stmt = conn.createStatement();
            if (stmt != null) {
                stmt.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS emq_authentication (" + "id INTEGER IDENTITY PRIMARY KEY,"
                                + "account VARCHAR(256) NOT NULL,"
                                + "password VARCHAR(256) NOT NULL" + ");");
                stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
        try {
            stmt = conn.createStatement();
            if (stmt != null) {
                stmt.executeUpdate("CREATE TABLE IF NOT EXISTS cloud_device_information (" + "id INTEGER IDENTITY PRIMARY KEY,"
                        + "user_define_device_name VARCHAR(256)"
                        + ");");
                // Seeds a single row with an empty device name, so later code can update that row
                // rather than insert one. The CREATE is idempotent, but this insert is not, which
                // is why createTables runs only for a new database.
                String sql = "INSERT INTO CLOUD_DEVICE_INFORMATION (USER_DEFINE_DEVICE_NAME)VALUES('');";
                Log.println(Log.LEVEL_INFO, "sql: " + sql);
                stmt.executeUpdate(sql);
                stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
        try {
        	stmt = conn.createStatement();
            if (stmt != null) {
            	// Unlike the other tables, this one uses a BIGINT identity. Its column names are
            	// unquoted, so they are stored in uppercase.
            	stmt.executeUpdate(
            			"CREATE TABLE IF NOT EXISTS ups_status_record (" + 
            			"id BIGINT IDENTITY PRIMARY KEY," + 
            			"ts BIGINT NOT NULL," + 
            			"tsFormated VARCHAR(256)," + 
            			"InSta INTEGER," + 
            			"InVolt FLOAT," + 
            			"InFreq FLOAT," + 
            			"OutSta INTEGER," + 
            			"OutVolt FLOAT," + 
            			"OutFreq FLOAT," + 
            			"OutCur FLOAT," + 
            			"BatSta INTEGER," + 
            			"BatCap FLOAT," + 
            			"BatRun INTEGER," + 
            			"BatVolt FLOAT," + 
            			"BatWar INTEGER," + 
            			"SysSta INTEGER," + 
            			"SysTemp FLOAT," + 
            			"EnvTemp FLOAT," + 
            			"EnvHumi FLOAT," + 
            			"SN VARCHAR(256) NOT NULL," + 
            			"rFV VARCHAR(256)," + 
            			"rSN VARCHAR(256)," + 
            			"ReDate VARCHAR(256)," + 
            			"LP FLOAT," + 
            			"Model VARCHAR(256) NOT NULL," + 
            			"FV VARCHAR(256) NOT NULL," + 
            			"RatPow FLOAT," + 
            			"VoltRat VARCHAR(256)," + 
            			"WorFreq VARCHAR(256)," + 
            			"upsState INTEGER," + 
            			"Type INTEGER NOT NULL," + 
            			"Event VARCHAR(256)," +
            			"NclOut VARCHAR(256)," +
            			"DevOut INTEGER," +
            			"PowSour INTEGER," +
            			"Dev INTEGER NOT NULL," +
            			"DevLoad FLOAT," +
            			"BatVoltRat FLOAT," +
            			"lFV VARCHAR(256)," +
            			"uFV VARCHAR(256)," +
            			"ExtData VARCHAR(256)" +
            			");");
            	stmt.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
    }
    
    private static void preInit(CloudContext context) {
    	
    }
    
    /**
     * Throws when credentials are uninitialized. Otherwise it returns a connection opened with the
     * primary password, or with the alternate one if the primary is refused. If both fail, the
     * error is logged and null is returned, so callers must check for null and close the
     * connection themselves, for example with closeAll.
     */
    public static Connection getConnection() throws SQLException {
        if (!CloudCredentials.initialized) {
            throw new SQLException("value uninitialized");
        }
        Connection conn = null;
        synchronized (lock) {
            try {
            	if (canConnect(CloudCredentials.getUserName(), CloudCredentials.getPassword())) {
                    conn = DriverManager.getConnection(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getPassword());
            	} else {
            		conn = DriverManager.getConnection(dbUrl, CloudCredentials.getUserName(), CloudCredentials.getAltPassword());
            	}
            } catch (SQLException e) {
            	Log.println(e);
            }
        }
        return conn;
    }
    
    /**
     * Closes the result set, then the statement, then the connection, skipping any that are null.
     * All three closes share one try block, so an exception from an earlier close is logged and
     * the later ones are not attempted.
     */
    public static void closeAll(ResultSet rs, Statement st, Connection conn) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
        	Log.println(e);
        }
    }
    
    /**
     * Exact, case-sensitive membership test through List.contains. A null list gives false. For
     * example, "battery_test_date" checked against a list holding "BATTERY_TEST_DATE" returns
     * false.
     */
    public static boolean checkInputParameterInWhiteList(String input, List<String> whiteList) {
        boolean ret = false;
        if (whiteList != null) {
            if (whiteList.contains(input)) {
                ret = true;
            }
        }
        return ret;
    }
}
