/*
 * Sets up an HSQLDB in-memory database with four message tables and hands out connections to it.
 * initConfig stores the database user and passwords in CloudCredentials once. initDatabase must
 * run after that, because it throws an SQLException while the credentials are uninitialized; it
 * then creates whichever tables do not exist yet. initDatabase and getConnection both connect with
 * the user name and the alternate password, under one shared lock. Callers own each connection
 * they get and release it, together with its statement and result set, through closeQuietly.
 */
package powerpanel.business.cloud.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.util.CloudCredentials;
import powerpanel.business.cloud.util.Log;

public class CloudMessageDatabase {
    /**
     * The mem: protocol keeps the database in memory, so its tables exist only after initDatabase
     * has run in this JVM.
     */
    private static String dbUrl = "jdbc:hsqldb:mem:./db_cloud/memdb.db";
    /**
     * Shared by initDatabase and getConnection, so table creation and opening a connection never
     * run at the same time.
     */
    private static Object lock = new Object();
	
    /**
     * Only the first call takes effect; while CloudCredentials.initialized stays true, later calls
     * with other values are ignored.
     */
    public static void initConfig(String userName, String password, String altPassword){
        if(!CloudCredentials.initialized){
            CloudCredentials.init(userName, password, altPassword);
        }
    }
	
    public static void initDatabase() throws SQLException{
        synchronized (lock){
            // Refuses before any connection is made, so initConfig or CloudCredentials.init has to
            // come first.
            if(!CloudCredentials.initialized){
                throw new SQLException("value uninitialized");
            }
            Connection connection = null;
            try {
                String userId = CloudCredentials.getUserName();
                // The alternate password, not the main one, is the database password, both here
                // and in getConnection.
                String userPwd = CloudCredentials.getAltPassword();
                connection = DriverManager.getConnection(dbUrl,userId,userPwd);
                createTables(connection);
                afterInit();
            } catch (SQLException ex) {
                // A failed connection is only logged and the method returns normally, so the
                // caller cannot tell whether the tables exist.
                Log.println(ex);
            }finally{
                if (connection != null){
                    try {
                        connection.close();
                    } catch (SQLException ex) {
                        Log.println(ex);
                    }
                }
            }
        }
    }
	
    /**
     * Each CREATE TABLE if not exists runs in its own try, so an existing table or one failing
     * statement does not stop the others.
     */
    private static void createTables(Connection connection) {

        // create emq_active_message table
        String sqlCreate = "CREATE TABLE if not exists emq_active_message ("
            + "id INTEGER IDENTITY PRIMARY KEY,"
            + "times INTEGER,"
            + "hmac VARCHAR(256),"
            + "dur INTEGER NOT NULL,"
            + "active BOOLEAN NOT NULL,"
            + "TS BIGINT);";
        try {
            Statement statement = connection.createStatement();
            statement.executeUpdate(sqlCreate);
            statement.close();
        } catch (SQLException ex) {
            Log.println(ex);
        }
        
        // create emq_notify_message table
        sqlCreate = "CREATE TABLE if not exists emq_notify_message ("
            + "id INTEGER IDENTITY PRIMARY KEY,"
            + "hmac VARCHAR(256),"
            + "cmd INTEGER,"
            + "TS BIGINT,"
            + "tkn VARCHAR(256));";
        try {
            Statement statement = connection.createStatement();
            statement.executeUpdate(sqlCreate);
            statement.close();
        } catch (SQLException ex) {
            Log.println(ex);
        }
        
        // create emq_battey_test_message table
        sqlCreate = "CREATE TABLE if not exists emq_battey_test_message ("
            + "id INTEGER IDENTITY PRIMARY KEY,"
            + "B_TEST INTEGER,"
            + "USN VARCHAR(256),"
            + "hmac VARCHAR(256),"
            + "DTIME INTEGER,"
            + "\"FROM\" INTEGER,"
            + "TS BIGINT);";
        // FROM is a reserved word in SQL, so this table and the next create that column quoted,
        // and queries must quote it the same way.
        try {
            Statement statement = connection.createStatement();
            statement.executeUpdate(sqlCreate);
            statement.close();
        } catch (SQLException ex) {
            Log.println(ex);
        }
        
        // create emq_battey_replacement_date_message table
        sqlCreate = "CREATE TABLE if not exists emq_battey_replacement_date_message ("
            + "id INTEGER IDENTITY PRIMARY KEY,"
            + "CMD INTEGER,"
            + "USN VARCHAR(256),"
            + "BRD BIGINT,"
            + "\"FROM\" INTEGER,"
            + "hmac VARCHAR(256),"
            + "TS BIGINT,"
            + "UPDATE_TS BIGINT);";
        try {
            Statement statement = connection.createStatement();
            statement.executeUpdate(sqlCreate);
            statement.close();
        } catch (SQLException ex) {
            Log.println(ex);
        }
        
    }

    /**
     * Empty; it runs after the tables are created, while the lock is still held.
     */
    private static void afterInit(){}
	
	
    /**
     * After logging, returns null when connecting fails; the caller owns any connection returned
     * and closes it, for example with closeQuietly.
     */
    public static Connection getConnection(){
        Connection connection = null;
        synchronized (lock){
            try {
                String userId = CloudCredentials.getUserName();
                String userPwd = CloudCredentials.getAltPassword();
                connection = DriverManager.getConnection(dbUrl,userId,userPwd);
            } catch (SQLException ex) {
                Log.println(ex);
            }
        }	
        return connection;
    }
	
    /**
     * Closes the result set, then the statement, then the connection, each only when non-null; the
     * first SQLException is logged and ends the method.
     */
    public static void closeQuietly(ResultSet rs, Statement st, Connection con) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if (con != null) {
                con.close();
            }
        } catch (SQLException sqlEx) {
            Log.println(sqlEx);
        }
    }
}
