package database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Dient der vereinfachten Definition von allen verschiedenen Arten von Tabellen, die erstellt werden können.
 * @see DatabaseManager
 */
public abstract class TableDefinition {

    /**
     * Name der Tabelle
     */
    public String tablename;
    /**
     * Spalten(Column)-ArrayListe welches die Spaltendefinitionen enthält
     */
    public ArrayList<Column> columns;
    /**
     * Speichert welche Key automatisch inkrementiert wird, null bedeutet, dass keine der vorhandenen spalten inkrementiert wird
     */
    public String autoIncKey;

    /**
     * Konstruktor
     * @param tablename
     */
    public TableDefinition(String tablename){
        this.tablename=tablename;
        columns= new ArrayList<Column>();
    }

    /**
     * Setzt den Tabellennamen neu auf den Eingabewert
     * @param name
     */ 
    public void setTableName(String name){
        tablename=name;
    }

    /**
     * Gibt den Tabellennamen zurück
     * @return
     */
    public String getTableName(){
        return tablename;
    }

    /**
     * Fügt der Tabellen-Spaltendefinition eine neue Spalte mit Name und Typ hinzu
     * @param name
     * @param type
     */
    public abstract void addColumn(String name,int type);

    /**
     * Fügt ein fertiges Spalten(Column) Objekt dem Spaltenarray hinzu
     * @param col
     */
    public void addColumn(Column col){
        columns.add(col);
    }

    /**
     * Setzt ob die Erzeugte Tabelle eine dieser Spaltendaten automatisch increment enthält
     * @param field
     */
    public void setAutoIncrementKey(String field){
       // null means no column is auto-incremented. The value must equal a column name exactly,
       // including case, to take effect.
       autoIncKey=field;
    }

    /**
     * Erzeugt eine Tabelle mit der fertigen TableDefinition
     * @throws SQLException
     */
    public void createTable() throws SQLException{
        // Takes the first reusable connection from the shared pool and marks it in use while the
        // statement is built and run.
        ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
        conn.setInUse(true);
        StringBuilder sbCreateTable = new StringBuilder("create table ");
        // Table and column names are concatenated into the SQL as they are.
        sbCreateTable.append(tablename).append(" (");
        for (int i=0;i<columns.size();i++) {
            sbCreateTable.append(columns.get(i).name);
            sbCreateTable.append(" ");
            // The auto-increment column gets "autoincrement primary key" instead of its own type
            // word. Example with AccessColumn and autoIncKey "id": id INTEGER, name VARCHAR gives
            // "create table T (id autoincrement primary key, name text);".
            if (columns.get(i).name.equals(autoIncKey)) {
                sbCreateTable.append("autoincrement primary key");
            }
            else{
                sbCreateTable.append(columns.get(i).typeString());
            }
            // The separator goes only between columns. An empty column list yields "create table T
            // ();".
            if(i<columns.size()-1){
            sbCreateTable.append(", ");
            }
        }
        sbCreateTable.append(");");
        System.out.println("create table: "+sbCreateTable.toString());

        Statement stmt = conn.getStatement();
        try {
            stmt.execute(sbCreateTable.toString());
        } finally {
            stmt.close();
            conn.setInUse(false);
        }


    }

    /**
      * Überprüft, ob die erstellte Tabellendefinition Unterschiede zu vorhandenen Tabellen aufweist, und generiert Fehlerobjekte.
      * Wichtig: Es wird ausschließlich auf Additionen hin überprüft, nicht auf löschen von Spalten, bzw auf irgendwelche Veränderungen zwischen den Spalten.
      * Richtet sich nur nach SpaltenNamen und Eigenschaften nicht nach der Stelle in der Tabelle
      * @return
      * @see ColumnError
      * @see Column
      */
     public abstract ArrayList<ColumnError> verifyTableStructure(DatabaseManager manager) ;

     /**
     * Repariert mit einer ArrayList von Column-Errors (falsche/fehlende Spalten-Informationen) alle Fehler in der Datenbank
     * @see ColumnError
     * @param errors
     */
    public abstract void repairTableStructure(ArrayList<ColumnError> errors);

    /**
     * Überprüft, ob die Tabelle in der Datenbank bereits besteht, bzw. angelegt wurde.
     * @return
     * @throws SQLException
     */
    public boolean checkTableExistence() throws SQLException{
        System.out.println("checking...");
        boolean found = false;
        ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
        conn.setInUse(true);
        DatabaseMetaData metadata = conn.getMetaData();
        // Searches all catalogs and schemas but returns only plain tables, not views.
        ResultSet resultSet = metadata.getTables(null, null, null, new String[]{"TABLE"});

        String temp="";
        while (resultSet.next()) {
         // Get the table name
            temp=resultSet.getString(3);
            // Names are compared ignoring case, so "Feld" matches a table stored as "FELD".
            if(temp.equalsIgnoreCase(tablename)){
                found=true;
                break;
            }
        }
        resultSet.close();
        conn.setInUse(false);
        return found;
    }

     /**
      * This overload returns null. AccessTableDefinition overrides it with the real structure
      * check.
      */
     public ArrayList<ColumnError> verifyTableStructure() {
        return null;
    }
}
