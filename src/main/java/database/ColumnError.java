package database;

/**
 * Beschreibt ein Spalten-Fehler, durch das die Reparatur einer Tabelle dynamisch gestartet werden kann.
 * Erbt von der Klasse Column
 * @see Column
 * @see TableDefinition
 * @see AccessColumn
 */
public class ColumnError extends Column{

    /**
     * Fehlerart bei nichtübereinstimmenden Datentypen
     */
    public static final int MISMATCH=1;
    /**
     * Fehlerart bei nicht existierender Spalte always Spalte fehlt
     */
    public static final int MISSING=2;
    /**
     * Fehlerart Wert
     */
    public int error;
    public int wrongtype;
    String typestring="null";


    /**
     *  Konstruktor
     * @param columnName
     * @param columnType
     * @param error
     */
    public ColumnError(String columnName,int columnType,int error){
        // Used for MISSING errors. wrongtype stays 0 here.
        super(columnName,columnType);
        this.error=error;
    }
      /**
     *  Konstruktor für einen Datentyp-Fehler (MISMATCH)
     * @param column
     * @param expectedtype
     */
    public ColumnError(Column column,int expectedtype){
        // For MISMATCH, type holds the expected type from the definition and wrongtype holds the
        // type found in the database. A repair therefore converts to type, not wrongtype.
        super(column.name,expectedtype);
        this.error=MISMATCH;
        this.wrongtype=column.type;
    }


    /**
     * Gibt als typestring "null" zurück
     * @return
     */
    public String typeString() {
        return typestring;
    }

    /**
     * Gibt das in dieser Instanz enthaltene Column-Objekt zurück
     * @return
     */
    public Column getColumn(){
        // The error itself is the Column: its name plus the expected type.
        return this;
    }
}
