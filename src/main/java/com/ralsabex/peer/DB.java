/*
 * Wraps one embedded H2 database behind static methods: init opens a shared JDBC connection and
 * creates or migrates each table, executeQuery and executeUpdate run SQL through a shared
 * Statement, and exit shuts the database down. All state is static and shared: the connection, the
 * last Statement, the ending flag and a list of result sets waiting to be closed. getConnection
 * reopens the connection lazily, and a task scheduled by closeTransaction later closes the queued
 * result sets, the statement and the connection, so every access goes through getConnection rather
 * than the field. Once exit sets ending, the guarded methods do nothing, queries return an empty
 * result set and no statement is handed out. Most failures are logged and swallowed; a failed
 * connection can mark the database files for deletion at JVM exit.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.exception.NullDBStatementPointerException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>
 * DB class.
 * </p>
 */
public class DB {

    /**
     * Sentinel values for the table argument of onUnrecoverableError; any other string is treated
     * as a table name to drop.
     */
    private final static String onUnrecoverableErrorLevelIgnored = "ignored";
    private final static String onUnrecoverableErrorLevelDeleteDBFile = "deleteDBFile";

    /**
     * Shared by every method; the scheduled task in closeTransaction may close it, getConnection
     * reopens it, and exit sets it to null.
     */
    private static Connection connection;

    /**
     * Path prefix without an H2 extension; getConnection builds the JDBC URL from it and
     * onUnrecoverableError appends file suffixes to it.
     */
    private static String DBPath;

    /**
     * Set by exit and never reset, so after shutdown every guarded method becomes a no-op for the
     * rest of the process.
     */
    private static boolean ending = false;

    /**
     * Holds only the most recent statement from createStatement; each call overwrites it and the
     * closeTransaction task closes whatever it holds at that moment.
     */
    private static Statement statement;

    /**
     * Counts non-SQL init failures across all calls and is never reset, so only the first such
     * failure ever triggers a retry.
     */
    private static int countInit = 0;

    /**
     * Becomes true only after the whole schema sequence in init completes; until then exit returns
     * at once.
     */
    private static boolean initialized = false;

    /**
     * Result sets queued by closeTransaction; the scheduled task closes them all and empties the
     * list.
     */
    private static List<ResultSet> resultSetList = new ArrayList<>();

    /**
     * Chooses the recovery by the table argument: "ignored" does nothing, "deleteDBFile" marks the
     * database files for deletion, and any other value drops that table and reruns init. For
     * example, "Profile" runs DROP TABLE Profile; init then recreates it empty through CREATE
     * TABLE IF NOT EXISTS.
     */
    private static void onUnrecoverableError(String table, Throwable e) {
        if (table.equals(onUnrecoverableErrorLevelIgnored)) {
            // ignored
        } else if (table.equals(onUnrecoverableErrorLevelDeleteDBFile)) {
            // delete Database file

            File dbFileLock = new File(DBPath + ".lock.db");
            // The .h2.db and .mv.db suffixes cover the two H2 storage formats, so whichever file
            // exists is removed.
            File dbFile = new File(DBPath + ".h2.db");
            File dbFileNewFormat = new File(DBPath + ".mv.db");

            if (dbFileLock.exists()) {
                // deleteOnExit defers removal until the JVM terminates normally, since the open
                // database may still hold these files.
                dbFileLock.deleteOnExit();
            }

            if (dbFile.exists()) {
                dbFile.deleteOnExit();
            }

            if (dbFileNewFormat.exists()) {
                dbFileNewFormat.deleteOnExit();
            }

            // Logged through logException so the deletion appears with the other recorded
            // exceptions.
            AppLogger.getInstance().logException(DB.class, new Exception("DELETE FILE ON EXIT"));

        } else {
            String query = "DROP TABLE " + table + ";";

            executeUpdate(query, table);

            AppLogger.getInstance().logException(DB.class, new Exception("DELETE TABLE " + table));

            // Reruns the full init after the drop; countInit is not reset, so this rerun gets no
            // retry of its own.
            init(DBPath);
        }
    }

    /**
     * <p>
     * Opens the database and creates the schema; retries once after an unexpected failure.
     * </p>
     */
    public static void init(String dbPath) {
        // Once exit has set ending, a late init cannot reopen the database.
        if (!ending) {
            try {
                // Must be set before getConnection, which builds the URL from DBPath.
                DBPath = dbPath;

                // May be null on failure; each schema step then logs its own error and init
                // continues.
                connection = getConnection();

                // Steps run in this fixed order; the WebServiceOfflineSupport, Data and
                // NotificationHistory steps call clearOldData on their peers right after their
                // CREATE TABLE.
                createSchemaProfile();
                createSchemaAgent();
                createSchemaEukConf();
                createSchemaWebServiceOfflineSupport();
                createSchemaData();
                createSchemaFavoris();
                createSchemaAppointement();
                createSchemaWorkflow();
                createSchemaMappingFilesLocalToServer();
                createSchemaAgentConfiguration();
                createSchemaNotificationHistory();

                // Most steps catch and log their own errors, so this is reached even when
                // individual statements failed.
                initialized = true;
            } catch (SQLException e) {
                // A SQLException arrives here from the getMetaData calls in the Profile, Agent and
                // AgentConfiguration steps, which sit outside their try blocks.
                AppLogger.getInstance().logException(DB.class, e);

                // No retry on this path; the files are only marked for deletion when the JVM
                // exits.
                onUnrecoverableError(onUnrecoverableErrorLevelDeleteDBFile, e);
            } catch (Throwable e) {
                // Example: the first non-SQL failure moves countInit from 0 to 1, so init sleeps
                // with sleep(3000) and runs once more; a second failure makes it 2 and nothing
                // more happens.
                countInit++;

                if (countInit == 1) {
                    Facade.getInstance().sleep(3000);
                    init(dbPath);
                }
            }
        }
    }

    /**
     * Sends SHUTDOWN through executeUpdate, which only runs while ending is false; exit therefore
     * calls this before setting ending.
     */
    private static void close() {
        try {
            AppLogger.getInstance().log(DB.class, "close");

            executeUpdate("SHUTDOWN", onUnrecoverableErrorLevelIgnored);
        } catch (Exception e) {
            AppLogger.getInstance().logException(DB.class, e);
        }
    }

    /**
     * Runs the shutdown at most once, and only after a successful init; any unexpected failure
     * ends the JavaFX platform and the JVM with status 0.
     */
    public static void exit() {

        if (!initialized) {
            return;
        }

        AppLogger.getInstance().log(DB.class, "Exit");
        if (!ending) {
            try {
                close();

                // From here on getConnection, executeUpdate, executeQuery and the scheduled close
                // task all stop working, so the cleanup below reads the connection field directly.
                ending = true;

                AppLogger.getInstance().log(DB.class, "Exit 2");
                if (getConnection() != null) {
                    AppLogger.getInstance().log(DB.class, "Exit 3");
                    try {
                        AppLogger.getInstance().log(DB.class, "Exit 4");
                        executeUpdate("SHUTDOWN IMMEDIATELY", DB.onUnrecoverableErrorLevelIgnored);
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(DB.class, "Exit 5");

                        ending = true;
                        Platform.exit();
                        System.exit(0);
                    }
                }

                try {
                    // SHUTDOWN in H2 closes open connections, so this runs only when the
                    // connection is still open; errors here are logged and exit goes on.
                    if (connection != null && !connection.isClosed()) {
                        AppLogger.getInstance().log(DB.class, "Exit 6");

                        connection.commit();
                        connection.close();
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().log(DB.class, "Exit 7");
                    AppLogger.getInstance().logException(DB.class, e);
                }

            } catch (Throwable e) {
                AppLogger.getInstance().log(DB.class, "Exit 8");
                AppLogger.getInstance().logThrowable(DB.class, e);

                ending = true;
                Platform.exit();
                System.exit(0);
            }

            // Cleared so that later checks find no connection.
            connection = null;
        }
    }

    /**
     * Returns the shared connection, opening a new one when it is null or closed; returns null
     * after exit or on any failure.
     */
    private static Connection getConnection() {
        if (!ending) {
                try {

                // A closed connection is the normal state after the closeTransaction task runs; it
                // is replaced here on next use.
                if (connection == null || connection.isClosed()) {
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (Throwable e) {
                        // failure to close the stale connection is ignored
                    }
                    // In H2, DB_CLOSE_DELAY=-1 keeps the database open while the JVM lives, so
                    // closing and reopening the connection between operations keeps its state.
                    connection = DriverManager.getConnection("jdbc:h2:" + DBPath + ";MVCC=TRUE;DB_CLOSE_DELAY=-1;MAX_COMPACT_TIME=0", "user_db_etool", "<DB_PASSWORD>");
                    // With auto-commit each statement commits on its own; no method here manages
                    // transactions.
                    connection.setAutoCommit(true);
                }

                return connection;
            } catch (SQLException ex) {
                AppLogger.getInstance().logException(DB.class, ex);
                // Only this application type marks the files for deletion; others just log and
                // return null.
                if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                    DB.onUnrecoverableError(DB.onUnrecoverableErrorLevelDeleteDBFile, ex);
                }

                return null;
            } catch (Throwable e) {
                // Non-SQL failures return null without logging.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Creates the Profile table and adds the login column to tables that lack it.
     */
    private synchronized static void createSchemaProfile() throws SQLException {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS Profile (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL, login VARCHAR(255)  NOT NULL, name  VARCHAR (255) NOT NULL,  clientname  VARCHAR (255) NOT NULL,  extensions LONGVARCHAR,  token  VARCHAR (255) NOT NULL )";
    
            executeUpdate(query, "Profile");
            
            // getMetaData is outside the try, so a SQLException here propagates to init.
            if(getConnection() != null && getConnection().getMetaData() != null){
                try {
                    // H2 stores unquoted identifiers in upper case, so the lookup uses PROFILE and
                    // LOGIN.
                    try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "PROFILE", "LOGIN")) {
                        if (!rs.next()) {
                            AppLogger.getInstance().log(DB.class, "CREATE LOGIN COLUMN");
                            // H2's BEFORE clause places the added column ahead of name.
                            String queryLoginColumn = "ALTER TABLE Profile ADD login VARCHAR(255) BEFORE name";

                            executeUpdate(queryLoginColumn, "Profile");
                        }

                        // The try-with-resources closes rs as well; this call also schedules
                        // closing of the statement and connection, which getConnection reopens for
                        // the next step.
                        closeTransaction(rs);
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(DB.class, e);
                }
            }
        }
    }
    
     /**
      * Creates the Agent table and adds the workflow column to tables that lack it, using the same
      * metadata check as the Profile step.
      */
     private synchronized static void createSchemaAgent() throws SQLException {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS Agent (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL, type INT(1) NOT NULL,  token VARCHAR (255) NOT NULL, active BOOLEAN, verbose BOOLEAN, workflow BOOLEAN, mainDir  VARCHAR (255) NOT NULL, copyDir  VARCHAR (255) NOT NULL, errorDir  VARCHAR (255) NOT NULL )";
    
            executeUpdate(query, "Agent");
            
            if(getConnection() != null && getConnection().getMetaData() != null){
                try {
                    try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "AGENT", "WORKFLOW")) {
                        if (!rs.next()) {
                            AppLogger.getInstance().log(DB.class, "CREATE WORKFLOW COLUMN");
                            String queryWorkflowColumn = "ALTER TABLE Agent ADD workflow BOOLEAN BEFORE mainDir";

                            executeUpdate(queryWorkflowColumn, "Agent");
                        }

                        closeTransaction(rs);
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(DB.class, e);
                }
            }
        }
    }

    /**
     * No migration step; CREATE TABLE IF NOT EXISTS makes repeated calls harmless.
     */
    private synchronized static void createSchemaFavoris() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS Favorite (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL, path  VARCHAR (512) NOT NULL )";

            executeUpdate(query, "Favorite");
        }
    }

    /**
     * Like the Favorite step, this only creates the table when it is missing.
     */
    private synchronized static void createSchemaAppointement() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS Appointement (date VARCHAR (255) NOT NULL, documentId  INT (11) NOT NULL )";

            executeUpdate(query, "Appointement");
        }
    }

    /**
     * Creates EukConfPeer, converts a CLOB configuration column to LONGVARCHAR, then ensures the
     * path index exists.
     */
    private synchronized static void createSchemaEukConf() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS EukConfPeer (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL, path VARCHAR (512) NOT NULL, type VARCHAR(255) NOT NULL,  configuration LONGVARCHAR NOT NULL )";

            executeUpdate(query, "EukConfPeer");

            try {
                // No null check on the connection; an NPE here is caught and logged by the
                // Throwable handler below.
                try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "EUKCONFPEER", "CONFIGURATION")) {
                    if (rs.next()) {
                        String type = rs.getString("TYPE_NAME");
                        // Example: a column whose TYPE_NAME is "CLOB" is altered; any other type
                        // is left as it is, and a null TYPE_NAME throws and is logged.
                        if (type.equals("CLOB")) {
                            String request = "ALTER TABLE EukConfPeer ALTER COLUMN configuration LONGVARCHAR";

                            executeUpdate(request, "EukConfPeer");
                        }
                    }
                    closeTransaction(rs);
                }
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(DB.class, e);
            }

            // IF NOT EXISTS lets each init rerun this without error.
            query = "CREATE INDEX IF NOT EXISTS index ON EukConfPeer (path DESC)";
            executeUpdate(query, "EukConfPeer");
        }
    }

    /**
     * Creates WebServiceOfflineSupport and converts CLOB key and data columns to LONGVARCHAR, then
     * prunes old rows.
     */
    private synchronized static void createSchemaWebServiceOfflineSupport() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS WebServiceOfflineSupport (key LONGVARCHAR  NOT NULL, data LONGVARCHAR NOT NULL, updatedAt BIGINT NOT NULL)";

            executeUpdate(query, "WebServiceOfflineSupport");

            try {
                try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "WEBSERVICEOFFLINESUPPORT", "KEY")) {
                    if (rs.next()) {
                        String type = rs.getString("TYPE_NAME");
                        if (type.equals("CLOB")) {
                            String request = "ALTER TABLE WebServiceOfflineSupport ALTER COLUMN key LONGVARCHAR";

                            executeUpdate(request, "WebServiceOfflineSupport");
                        }
                    }

                    closeTransaction(rs);
                }
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(DB.class, e);
            }

            // A separate try so that a failure on the key check does not skip the data check.
            try {
                try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "WEBSERVICEOFFLINESUPPORT", "DATA")) {
                    if (rs.next()) {
                        String type = rs.getString("TYPE_NAME");
                        if (type.equals("CLOB")) {
                            String request = "ALTER TABLE WebServiceOfflineSupport ALTER COLUMN data LONGVARCHAR";

                            executeUpdate(request, "WebServiceOfflineSupport");
                        }
                    }

                    closeTransaction(rs);
                }
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(DB.class, e);
            }

            // Runs only after the table exists.
            WebServiceOfflineSupportPeer.getInstance().clearOldData();
        }
    }

    /**
     * Creates DataPeer, converts a CLOB data column to LONGVARCHAR, then prunes old rows through
     * DataPeer.
     */
    private synchronized static void createSchemaData() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS DataPeer (type VARCHAR(50) NOT NULL, uid VARCHAR (50) NOT NULL, data LONGVARCHAR NOT NULL, updatedAt BIGINT NOT NULL )";

            executeUpdate(query, "DataPeer");

            try {
                try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "DATAPEER", "DATA")) {
                    if (rs.next()) {
                        String type = rs.getString("TYPE_NAME");
                        if (type.equals("CLOB")) {
                            String queryRequest = "ALTER TABLE DataPeer ALTER COLUMN data LONGVARCHAR";

                            executeUpdate(queryRequest, "DataPeer");
                        }
                    }

                    closeTransaction(rs);
                }
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(DB.class, e);
            }

            DataPeer.getInstance().clearOldData();
        }
    }

    /**
     * No migration step; the table is created only when missing.
     */
    private synchronized static void createSchemaWorkflow() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS Workflow (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL, name VARCHAR(255) NOT NULL,  id  INT(10) NOT NULL )";

            executeUpdate(query, "Workflow");
        }
    }

    /**
     * No migration step; the table is created only when missing.
     */
    private synchronized static void createSchemaMappingFilesLocalToServer() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS MappingFileLocalToServer (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL, typeAction INT(10) NOT NULL, path VARCHAR(512) NOT NULL, fileName VARCHAR(512) NOT NULL, documentId INT(10) NOT NULL, updatedAt BIGINT NOT NULL, md5  VARCHAR(32) NOT NULL )";

            executeUpdate(query, "MappingFileLocalToServer");
        }
    }

    /**
     * Creates AgentConfiguration and adds backupDeleteAfter and copyOnUploadSuccessEnable to
     * tables that lack them.
     */
    private synchronized static void createSchemaAgentConfiguration() throws SQLException {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS AgentConfiguration (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL,"
                    + "syncDirGED VARCHAR(255), syncDirGEDId INT(10), syncDirLocal VARCHAR(255), "
                    + " syncDirTime TIME, syncDirEnabled BOOLEAN, syncLastStarted TIMESTAMP, "
                    + "backupDirLocal VARCHAR(255), backupDirGED VARCHAR(255), backupDirGEDId INT(10), backupDirTime TIME, backupDirEnabled BOOLEAN, backupLastStarted TIMESTAMP, "
                    + "backupDeleteAfter BOOLEAN, "
                    + "copyOnUploadSuccessEnable BOOLEAN"
                    + " ); ";

            executeUpdate(query, "AgentConfiguration");
            
            if(getConnection() != null && getConnection().getMetaData() != null){
                try {
                    // Names are upper-cased to match how H2 stores unquoted identifiers.
                    try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "AgentConfiguration".toUpperCase(), "backupDeleteAfter".toUpperCase())) {
                        if (!rs.next()) {
                            AppLogger.getInstance().log(DB.class, "CREATE AGENTCONFIGURATIONPEER BACKUPDELETEAFTER");
                            String queryDeleteAfterColumn = "ALTER TABLE AgentConfiguration ADD backupDeleteAfter BOOLEAN";

                            executeUpdate(queryDeleteAfterColumn, "AgentConfiguration");
                        }

                        closeTransaction(rs);
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(DB.class, e);
                }
                
                // A separate try so that a failure on the first column does not skip this one.
                try {
                    try (ResultSet rs = getConnection().getMetaData().getColumns(null, null, "AgentConfiguration".toUpperCase(), "copyOnUploadSuccessEnable".toUpperCase())) {
                        if (!rs.next()) {
                            AppLogger.getInstance().log(DB.class, "CREATE AGENTCONFIGURATIONPEER COPYONUPLOADSUCCESSENABLE");
                            String queryDeleteAfterColumn = "ALTER TABLE AgentConfiguration ADD copyOnUploadSuccessEnable BOOLEAN";

                            executeUpdate(queryDeleteAfterColumn, "AgentConfiguration");
                        }

                        closeTransaction(rs);
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(DB.class, e);
                }
            }
        }
    }

    /**
     * Creates NotificationHistory, then prunes old entries through NotificationHistoryPeer.
     */
    private synchronized static void createSchemaNotificationHistory() {
        if (!ending) {
            String query = "CREATE TABLE IF NOT EXISTS NotificationHistory (userId INT(10)  NOT NULL, clientId INT(10)  NOT NULL, status INT(10) NOT NULL,"
                    + "title LONGVARCHAR NOT NULL, message LONGVARCHAR NOT NULL, level VARCHAR(255) NOT NULL,"
                    + "type VARCHAR(255) NOT NULL, date BIGINT NOT NULL"
                    + " ); ";

            executeUpdate(query, "AgentConfiguration");

            NotificationHistoryPeer.getInstance().clearOldData();
        }
    }

    /**
     * Returns a new Statement on the current connection and stores it in the shared field; throws
     * NullDBStatementPointerException when no statement can be made or after exit.
     */
    private static Statement createStatement() throws NullDBStatementPointerException {

        if (!ending) {
            try {
                Connection con = DB.getConnection();
                if (con == null) {
                    throw new NullDBStatementPointerException();
                }

                // Replaces the shared statement; whichever one the field holds is the one the
                // closeTransaction task closes.
                statement = con.createStatement();

                if (statement == null) {
                    throw new NullDBStatementPointerException();
                }

                return statement;

            } catch (Throwable e1) {
                // One retry on any failure, including the exception thrown above for a null
                // connection.
                statement = null;
                try {
                    Connection con = DB.getConnection();
                    if (con != null) {
                        statement = con.createStatement();
                    }
                } catch (SQLException e2) {
                    AppLogger.getInstance().logException(DB.class, e2);
                }

                // Still no statement after the retry, so the caller gets the exception.
                if (statement == null) {
                    throw new NullDBStatementPointerException();
                }

                return statement;
            }
        } else {
            throw new NullDBStatementPointerException();
        }
    }

    /**
     * Format a {@link java.lang.String} value for sql query.
     * 
     * @param value a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String format(String value) {
        // Doubles single quotes through escapeSql and wraps the result in quotes; for example it's
        // becomes 'it''s'.
        return "'" + StringEscapeUtils.escapeSql(value) + "'";
    }

    /**
     * Runs a SELECT on a fresh shared statement; on failure or after exit it returns a
     * ResultSetEmpty instead of null. The returned set stays open until a caller closes it or
     * passes it to closeTransaction.
     */
    synchronized static ResultSet executeQuery(String query) {
        if (!ending) {

            if (AppLogger.DEBUG) {
                // Only the first 1000 characters are logged; a 1500-character query logs 1000.
                AppLogger.getInstance().log(DB.class, query.substring(0, Math.min(query.length(), 1000)));
            }

            try {
                Statement st = createStatement();

                return st.executeQuery(query);
            } catch (SQLException | NullDBStatementPointerException e) {

                AppLogger.getInstance().logException(DB.class, e);

                return new ResultSetEmpty();
            }
        } else {
            return new ResultSetEmpty();
        }
    }

    /**
     * Queues the result set and schedules a task on a new thread that closes every queued result
     * set, the shared statement and the shared connection.
     */
    static void closeTransaction(ResultSet resultSet) {

        resultSetList.add(resultSet);

        Facade.getInstance().scheduleDelayableOnNewThread(1, "CLOSE TRANSACTION", () -> {
            // After exit the task does nothing and the queue is left as is.
            if (!ending) {
                for (ResultSet resultSet1 : resultSetList) {
                    try {
                        if (resultSet1 != null && !resultSet1.isClosed()) {
                            resultSet1.close();
                        }
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(DB.class, e);
                    }
                }

                resultSetList.clear();

                // Takes the same lock as the synchronized static methods, so this close does not
                // run in the middle of a query, update or schema step.
                synchronized (DB.class) {
                    try {
                        if (statement != null && !statement.isClosed()) {
                            statement.close();
                        }
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(DB.class, e);
                    }

                    try {
                        if (connection != null && !connection.isClosed()) {
                            connection.close();
                        }
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(DB.class, e);
                    }
                }
            }
        }, 5);
    }

    /**
     * Runs any SQL through execute, so DDL, DML and SHUTDOWN all work. Errors are logged, never
     * thrown, so callers cannot tell whether the statement took effect.
     */
    synchronized static void executeUpdate(String query, String table) {
        if (!ending) {
            if (AppLogger.DEBUG) {
                AppLogger.getInstance().log(DB.class, query.substring(0, Math.min(query.length(), 1000)));
            }

            Statement st;

            try {
                st = createStatement();
            } catch (NullDBStatementPointerException e) {
                AppLogger.getInstance().logException(DB.class, e);
                return;
            }

            try {
                st.execute(query);
            } catch (SQLException | NullPointerException ex) {
                AppLogger.getInstance().logException(DB.class, ex);
            }
        }
    }
}
