package database;

/**
 * Beschreibt eine Spaltendefinition in einer Datenbank. Zu jeder SpaltenDefinition gehören auch mehrere elementare Variablen.
 * Druch Erweiterung dieser Klasse kann dementsprechend dynamisches Arbeitern mit mehreren Datenbanken ermöglicht werden, da über diese Klasse die besonderen Eigenschaften der Datenbank abgefragt werden kann.
 *
 * z.B. kann bei beim Vergleichen mit anderen Tabellen festgelegte Zeichenketten mitgeliefert werden, durch die die Datenbank definiert wird.
 * @see AccessColumn
 * @see TableDefinition
 * @see DatabaseManager
 */
public abstract class Column {

    /**
     * Name der Spalte
     */
    public String name;
    /**
     * Typ der Spalte gemäß den DB-Datentypen
     */
    public int type;


    /**
     * Konstruktor
     * @param columnName
     * @param columnType
     */
    public Column(String columnName,int columnType){
        this.name=columnName;
        // In AccessColumn this holds a java.sql.Types code. It is compared with the DATA_TYPE the
        // driver reports and mapped to a type word by typeString.
        this.type=columnType;
    }


    /**
     * Gibt den Namen der Spalte zurück
     * @return
     */
    public String toString(){
        // Only the name is returned, so printing a column shows neither its type nor its type
        // word.
        return this.name;
    }


    /**
     * Gibt ein zu dieser Spalte zugehöriges 'besonderes' Merkmal zurück
     * @return
     */
    public abstract String typeString();

}
