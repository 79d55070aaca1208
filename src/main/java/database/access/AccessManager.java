/*
 * Opens Microsoft Access databases over the JDBC-ODBC bridge. The constructor builds one
 * connection string from the driver name and the database path. It then calls init from
 * DatabaseManager, which refills the shared pool through createNewReusableConnection and starts
 * the checker. testConnection tries a single connection outside the pool.
 */
package database.access;

import database.DatabaseManager;
import database.ReusableConnection;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Verwaltet Zugriff auf Microsoft Access Datenbanken
 *
 * @see AccessColumn
 * @see DatabaseManager
 */
public final class AccessManager extends DatabaseManager
{

    public static final String[] driverstring =
    {
        "Microsoft Access Driver (*.mdb, *.accdb)",
        "Microsoft Access Driver (*.mdb)"
    };

    /**
     * Static, so each new manager replaces the path that getDatabase returns for every instance.
     */
    public static String database;

    public AccessManager (String dbstring,String driver) throws SQLException {
        this.database=dbstring;
        // For example, driver Microsoft Access Driver (*.mdb) and path data.mdb give
        // jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)}; Dbq=data.mdb.
        this.connectionstring="jdbc:odbc:Driver={" + driver + "}; Dbq=" + database;
        init();
    }

    public String getDatabase ()
    {
        return database;
    }

    public ReusableConnection createNewReusableConnection ()
    {
        try
        {
            // Uses an empty user and password; on any failure the stack trace is printed and null
            // is returned, so that pool entry is null.
            return new ReusableConnection (DriverManager.getConnection (connectionstring, "", ""));
        }
        catch(Exception e)
        {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * Prüft, ob eine Verbindung zur angegebenen Datenbank mit dem angegebenen Treiber aufgebaut werden kann.
     * @param dbstring
     * @param driver
     */
    public static boolean testConnection(String dbstring, String driver)
    {
        boolean returnable = false;

        try
        {
            // The connection is closed at once and never joins the pool; any exception gives
            // false.
            ReusableConnection conn = new ReusableConnection (DriverManager.getConnection ("jdbc:odbc:Driver={" + driver + "}; Dbq=" + dbstring, "", ""));
            conn.close();
            returnable = true;
        }
        catch(Exception f) {
            returnable = false;
        }

        return returnable;
    }

}
