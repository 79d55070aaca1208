/*
 * Supplies Access DDL type names for a column, so that creating and repairing tables can write
 * JDBC type codes from java.sql.Types as Access column types.
 */
package database.access;

import database.Column;

import java.sql.Types;

/**
 * Speichert und verwaltet Informationen zu einer Spalte in einer MsAccess Database
 *
 * @see AccessTableDefinition
 * @see AccessManager
 * @see Column
 */
public class AccessColumn extends Column
{
    public AccessColumn (String columnName, int columnType)
    {
        super (columnName, columnType);
    }

    /**
     * Copies the name and type of any Column, for example a ColumnError, so that the Access type
     * names become available for it.
     */
    public AccessColumn (Column column)
    {
        super (column.name, column.type);
    }

    public String typeString ()
    {
        String returnable = "";
        // Unlisted codes fall through to text, as VARCHAR does: for example, Types.DOUBLE gives
        // double and Types.CHAR gives text.
        switch (type)
        {
            case Types.INTEGER: returnable = "integer"; break;
            case Types.SMALLINT: returnable = "short"; break;
            case Types.REAL: returnable = "single"; break;
            case Types.TIMESTAMP: returnable = "date"; break;
            case Types.DOUBLE: returnable = "double"; break;
            case Types.BIT: returnable = "yesno"; break;
            case Types.LONGVARCHAR: returnable = "memo"; break;
            case Types.VARCHAR:
            default: returnable = "text"; break;
        }
        return returnable;
    }
}
