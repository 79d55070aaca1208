package biomass;

import database.ColumnError;
import database.DatabaseManager;
import database.ReusableConnection;
import database.access.AccessManager;
import database.access.AccessTableDefinition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Each new instance replaces the one returned by getDynamicMe.
 */
public final class query {
	static query me = null;
	public static query getDynamicMe(){
		return me;
	}
	
	public query(){
		me=this;
	}
	
	//uses the first driver if it can connect, otherwise the second, and stores the choice
	public void setDBManager(String conn) throws ClassNotFoundException, SQLException{
		// Only driverstring[0] is tested, and any failure falls back to driverstring[1] untested.
		// Saving the choice uses GUI.getDynamicMe, so a GUI must already exist or this throws
		// NullPointerException.
		System.out.println("Before query manager");
		if(!AccessManager.testConnection(conn, AccessManager.driverstring[0])) {
			new AccessManager(conn, AccessManager.driverstring[1]);
			GUI.getDynamicMe().prefs.put("driver", AccessManager.driverstring[1]);
		}
		else {
			new AccessManager(conn, AccessManager.driverstring[0]);
			GUI.getDynamicMe().prefs.put("driver", AccessManager.driverstring[0]);
		}
	}
	
	

	public ResultSet getResultSet(String qtext){
		ResultSet rs = null;
		
		ReusableConnection reusconn = null;
		try {

			// Takes the shared connection at the index chosen by DatabaseManager.
			reusconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
			
			System.out.println("QUERYTEXT::::: " + qtext);
			
			reusconn.setInUse(true);
			Statement stmt = reusconn.getStatement();
			
			// On SQLException the method returns null, so callers must check the result.
			rs = stmt.executeQuery(qtext);
			
			
			} catch (SQLException e) {
				System.out.println("CAGAMOS!");
				e.printStackTrace();
			}finally{
			
				// In finally, so the in-use flag is cleared even when the query fails.
				reusconn.setInUse(false);
			}
		
		return rs;
	}
	
	/**
	 * Runs the queries in list order on one Statement. The first failure stops the rest, while
	 * earlier queries stay executed.
	 */
	public void executeBatchQueries(ArrayList<String> queries){
		System.out.println("EXECUTING BATCH QUERIES:::::: ");
		ReusableConnection reusconn = null;
		try {
			reusconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		
			reusconn.setInUse(true);
			Statement stmt = reusconn.getStatement();
			
			for(int i=0; i<queries.size(); i++){
				System.out.println(":::::::::::::::::::::::::::::::: ARCHIVING:  " + queries.get(i));
				stmt.execute(queries.get(i));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			// In finally, so the in-use flag is cleared even when a query fails.
			if (reusconn != null)
				reusconn.setInUse(false);
		}
	}
	
	/**
	 * Errors are only printed, so the caller cannot tell whether the statement ran.
	 */
	public void execute(String qtext){
		ReusableConnection reusconn = null;
		try {
			System.out.println("EXECUTED:::::: " + qtext);
			reusconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
			
			reusconn.setInUse(true);
			Statement stmt = reusconn.getStatement();
			System.out.println("c " + qtext);

			stmt.execute(qtext);
			System.out.println("f " + qtext);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			// In finally, so the in-use flag is cleared even when the statement fails.
			if (reusconn != null)
				reusconn.setInUse(false);
		}
		
	}
	
	/*
	 * Returns a list of available tables, corresponding to the search 
	 * pattern String provided.
	 */
	public ResultSet getTables(String catalog,	
					   String schemaPattern,
					   String tableNamePattern,
					   String[] types) throws SQLException{
		// Metadata lookups do not mark the connection in use.
		ReusableConnection reusconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		
		return reusconn.getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
		
	}
	
	/*
	 * Returns a ResultSet of all available columns for a given 
	 * and as a search parameter delivered table name.
	 */
	public ResultSet getColumns(String catalog, 
            String schemaPattern,
            String tableNamePattern, 
            String columnNamePattern) throws SQLException{
		ReusableConnection reusconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		
		return reusconn.getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		
	}
	
	/*
	 * Checks the structure of an existing table against its definition
	 * and returns the column errors found.
	 */
	public ArrayList<ColumnError> verifyTableStructure(AccessTableDefinition table){
		
		return table.verifyTableStructure();
	}
	
	//returns true if table exists in actual set database manager connection.
	//returns false in case table doesn't exist.
	public boolean checkTableExistence(AccessTableDefinition table) throws SQLException{
		
		
		return table.checkTableExistence();
	}
	
	
	/*
	 * Repairs the table using the errors returned by verifyTableStructure.
	 */
	public void repairTableStructure(AccessTableDefinition table){
		// Repairs only the errors found by verifying the table immediately beforehand.
		table.repairTableStructure(verifyTableStructure(table));
	}
	
	/*
	 * Creates the table from its definition in the current database.
	 */
	public void createTable(AccessTableDefinition table) throws SQLException{
		table.createTable();
	}
}
