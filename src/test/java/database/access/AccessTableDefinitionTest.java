/*
 * Checks AccessTableDefinition on a freshly opened database: creating a table with an
 * auto-increment key and eight column types, refusing to create it twice, and verifying and
 * repairing a table against a definition that differs from it.
 */
package database.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import biomass.Ui;
import database.ColumnError;

class AccessTableDefinitionTest {

	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception {
		new AccessManager(Ui.copyDb(dir).toString(), AccessManager.driverstring[0]);
	}

	/**
	 * Builds table 7_Types: an auto-increment key ID and columns C0 to C7 of the types listed, in
	 * that order, so C0 is INTEGER.
	 */
	static AccessTableDefinition definition() {
		AccessTableDefinition table = new AccessTableDefinition("7_Types");
		table.addColumn("ID", Types.INTEGER);
		table.setAutoIncrementKey("ID");
		int[] types = { Types.INTEGER, Types.SMALLINT, Types.REAL, Types.DOUBLE, Types.TIMESTAMP, Types.BIT,
				Types.LONGVARCHAR, Types.VARCHAR };
		for (int i = 0; i < types.length; i++)
			table.addColumn("C" + i, types[i]);
		return table;
	}

	@Test
	void createTableGivesEveryTypeWordAndTheAutoIncrementKey() throws Exception {
		AccessTableDefinition table = definition();
		table.createTable();
		assertTrue(table.checkTableExistence());
		assertEquals(0, table.verifyTableStructure().size());
		Ui.sql("INSERT INTO [7_Types] (C0) VALUES (?)", 5);
		Ui.sql("INSERT INTO [7_Types] (C0) VALUES (?)", 6);
		java.sql.ResultSet rs = Ui.sql("SELECT MAX(ID) FROM [7_Types]").getResultSet();
		rs.next();
		// Two inserts without ID must leave the highest key at 2.
		assertEquals(2, rs.getInt(1));

		// The table already exists, so creating it again must fail with SQLException.
		assertThrows(SQLException.class, () -> definition().createTable());
		assertTrue(Ui.idle());
	}

	@Test
	void verifyReportsMissingAndMismatchedColumnsAndRepairAddsTheMissing() throws Exception {
		definition().createTable();
		AccessTableDefinition table = new AccessTableDefinition("7_Types");
		table.addColumn("C0", Types.VARCHAR);
		table.addColumn("ADDED", Types.TIMESTAMP);
		ArrayList<ColumnError> errors = table.verifyTableStructure();
		// The first error is C0's, declared VARCHAR but found INTEGER; the second is the missing
		// ADDED.
		assertEquals(2, errors.size());
		assertEquals(ColumnError.MISMATCH, errors.get(0).error);
		assertEquals(Types.VARCHAR, errors.get(0).type);
		assertEquals(Types.INTEGER, errors.get(0).wrongtype);
		assertEquals(ColumnError.MISSING, errors.get(1).error);
		assertEquals("ADDED", errors.get(1).name);

		// Repairing only the MISSING error adds ADDED and leaves the mismatch in place.
		table.repairTableStructure(new ArrayList<>(errors.subList(1, 2)));
		errors = table.verifyTableStructure();
		assertEquals(1, errors.size());
		assertEquals(ColumnError.MISMATCH, errors.get(0).error);

		// the stand-in cannot change a column's type, so this repair fails
		table.repairTableStructure(errors);
		// The failed repair must not throw here, and Ui.idle must still hold.
		assertTrue(Ui.idle());
	}
}
