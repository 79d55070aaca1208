/*
 * Turns a list of column definitions into Access SQL. createTable writes CREATE TABLE,
 * verifyTableStructure compares the definitions with the table's JDBC metadata and returns
 * ColumnError objects, and repairTableStructure turns those errors into ALTER TABLE statements, so
 * verify runs before repair. Every method takes the first usable entry of the shared
 * DatabaseManager pool, marks it in use and releases it in finally. A usable entry must exist,
 * since an index of -1 makes the list lookup throw.
 */
package database.access;

import database.Column;
import database.ColumnError;
import database.DatabaseManager;
import database.ReusableConnection;
import database.TableDefinition;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Definiert und verwaltet eine Tabelle in einer Microsoft Access Database.
 *
 * @see AccessColumn
 * @see  AccessManager
 * @see TableDefinition
 */
public class AccessTableDefinition extends TableDefinition
{
    
    public AccessTableDefinition (String tablename)
    {
        super (tablename);
    }

    /**
     * Wraps the pair in an AccessColumn, so that typeString later yields Access type names.
     */
    public void addColumn (String name, int type)
    {
        addColumn (new AccessColumn (name, type));
    }

    public void createTable () throws SQLException
    {
        ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
        reconn.setInUse(true);

        if(reconn != null)
        {
            StringBuilder sbCreateTable = new StringBuilder ("CREATE TABLE ");

            sbCreateTable.append (tablename).append ("(");
            // Example: on table Feld, column id as autoIncKey plus column name of Types.VARCHAR
            // give CREATE TABLE Feld(id autoincrement primary key, name text); the type of the
            // auto-increment column is ignored.
            for (int i = 0; i < columns.size (); i++)
            {
                sbCreateTable.append (columns.get (i).name);
                sbCreateTable.append (" ");

                if (columns.get (i).name.equals (autoIncKey))
                {
                    sbCreateTable.append ("autoincrement primary key");
                }
                else
                {
                    sbCreateTable.append (columns.get (i).typeString ());
                }

                if (i < columns.size () - 1)
                {
                    sbCreateTable.append (", ");
                }
            }
            sbCreateTable.append (");");
            System.out.println ("create table: " + sbCreateTable.toString ());
            // The entry is released even when execute throws, and the SQLException still reaches
            // the caller.
            try
            {
                reconn.getStatement().execute (sbCreateTable.toString ());
            }
            finally
            {
                reconn.setInUse(false);
            }
        }
    }

    public void repairTableStructure (ArrayList<ColumnError> errors)
    {
        ReusableConnection conn = null;
        try
        {
            // An SQLException from any statement is printed and ends the loop, so the remaining
            // errors are not applied; finally still releases the entry.
            conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());

            conn.setInUse(true);

            // folgende Zeilen verwalten ein gespeicherte Error in columns und actemp
            ColumnError temp = null;
            AccessColumn actemp = null;

            // Error anhand der gefundenen in den abgefragten Daten repariert
            for (int i = 0; i < errors.size (); i++)
            {
                temp = errors.get (i);
                // The copy keeps the ColumnError's name and type; for MISMATCH that type is the
                // defined one, not the one found in the database.
                actemp = new AccessColumn (temp.getColumn ());
                if (temp.error == ColumnError.MISSING)
                {
                    // vergleicht, ob ein Zeilen fehlt, und fehlt wird diese hinzugefügt
                    // Stringbuilder um sich schnelles amcgen zu können, bis zur endgültigen anfrage
                    StringBuilder stringbuild = new StringBuilder ();

                    // hier wird NUR das created, was gefehlt hat
                    stringbuild.append ("alter table ").append (tablename).append (" add column ");
                    // Example: a missing column Wert of Types.REAL on table T gives alter table T
                    // add column Wert single;
                    stringbuild.append (actemp.name).append (" ").append (actemp.typeString ());
                    stringbuild.append (";");

                    // erstellt eine neue Statement schnittstelle
                    conn.getStatement ().execute (stringbuild.toString ());
                }

                // überprüfung ob dieser error MISMATCH ist macht keinen sinn da jedes mal es mismatch ist die das funktion dann aufgerufen wird
                // aber aus sichtbzwecken hier stehen lassen.
                else if (temp.error == ColumnError.MISMATCH)
                {
                    StringBuilder stringbuild = new StringBuilder ();
                    
                    // hier keine Quotes um die Spaltennamen.
                    stringbuild.append ("alter table ").append (tablename).append (" alter column ");
                    // Example: a column defined as INTEGER but stored as DOUBLE gives alter table
                    // T alter column Wert integer;, converting the stored column to the defined
                    // type.
                    stringbuild.append (actemp.name).append (" ").append (actemp.typeString ());
                    stringbuild.append (";");

                    System.out.println (stringbuild.toString ());

                    // create als neues statement
                    Statement stmt = conn.getStatement ();
                    System.out.println ("statement is null " + (stmt == null));
                    System.out.println (stringbuild.toString ());
                    stmt.execute (stringbuild.toString ());
                    stmt.close ();
                }
            }
            
        }
        catch (SQLException e1)
        {
            e1.printStackTrace ();
        }
        finally
        {
            if (conn != null)
            {
                conn.setInUse(false);
            }
        }

    }

    public ArrayList<ColumnError> verifyTableStructure ()
    {
        ArrayList<ColumnError> errors = new ArrayList<ColumnError> ();
        ReusableConnection conn = null;

        try
        {
            conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());

            conn.setInUse(true);
            boolean bfound = false;

            DatabaseMetaData metadata = conn.getMetaData ();
            // Reads every column the driver reports for tablename, which is passed as a name
            // pattern, with catalog and schema left open.
            ResultSet resultSet = metadata.getColumns (null, null, tablename, null);

            ArrayList<Column> found = new ArrayList<Column> ();

            while (resultSet.next ())
            {
                found.add (
                        new AccessColumn (
                            resultSet.getString ("COLUMN_NAME"),
                            resultSet.getInt ("DATA_TYPE")));
            }
            resultSet.close ();
            // vergleicht die definierten Spalten mit den in der Datenbank gefundenen
            for (int i = 0; i < columns.size (); i++)
            {
                bfound = false;

                for (int j = 0; j < found.size (); j++)
                {
                    //vergleich table definition mit columns
                    if (columns.get (i).name.replace ("[", " ").replace ("]", " ").trim ().equalsIgnoreCase (found.get (j).name))
                    {
                        if (columns.get (i).type != found.get (j).type)
                        {
                            // The error carries the database's column name with the defined type
                            // as its type, and keeps the type found in the database in wrongtype.
                            errors.add (new ColumnError (found.get (j), columns.get (i).type));
                        }
                        bfound = true;
                        break;
                    }
                }
                // A defined column with no match becomes MISSING; database columns without a
                // definition produce no error at all.
                if (!bfound)
                {
                    errors.add (new ColumnError (columns.get (i).name, columns.get (i).type, ColumnError.MISSING));
                }
            }
        }
        catch (Exception e)
        {
            // Any failure returns the errors collected so far, which can be an empty list even
            // though the table was not fully compared.
            e.printStackTrace ();
        }
        finally
        {
            if (conn != null)
            {
                conn.setInUse(false);
            }
        }
        return errors;
    }

    @Override
    public ArrayList<ColumnError> verifyTableStructure(DatabaseManager man) {
         return null;
    }
}
