package database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Eine Verbindung des Verbindungspools im DatabaseManager. Eine neue Verbindung ist wiederverwendbar und nicht in Benutzung.
 * @see DatabaseManager
 */
public class ReusableConnection {

    private Connection connection;
    private boolean inUse = false;
    private boolean reusable = true;

    public ReusableConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Gibt bei jedem Aufruf ein neues Statement zurück; der Aufrufer schließt es.
     */
    public Statement getStatement() throws SQLException {
        return connection.createStatement();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return connection.getMetaData();
    }

    public void close() throws SQLException {
        connection.close();
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * In Benutzung genommen verlässt die Verbindung die wiederverwendbaren; nach der Freigabe macht der Verbindungsprüfer sie wieder wiederverwendbar.
     */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (inUse) {
            reusable = false;
        }
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setAsReusable(boolean reusable) {
        this.reusable = reusable;
    }
}
