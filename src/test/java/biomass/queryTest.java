/*
 * Drives query against the database file that Ui.copyDb places in a temporary directory: opening
 * it with a GUI running, plain and batch SQL, creating and repairing a table and reading metadata,
 * then, without a GUI, checking that failing statements leave Ui.idle true.
 */
package biomass;

import static biomass.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.access.AccessManager;
import database.access.AccessTableDefinition;

class queryTest {

	@TempDir
	Path dir;

	@Test
	void opensADatabaseRunsSqlAndKeepsATableInLineWithItsDefinition() throws Exception {
		Ui.prefs(null);
		GUI gui = Ui.start("The file doesn't exist!");
		query q = new query();
		q.setDBManager(Ui.copyDb(dir).toString());
		// After setDBManager the GUI preference driver must hold the first driver string.
		assertEquals(AccessManager.driverstring[0], gui.prefs.get("driver", ""));

		ResultSet rs = q.getResultSet("SELECT Name FROM 0_Terrains");
		assertTrue(rs.next());
		assertEquals("Sample", rs.getString(1));

		AccessTableDefinition table = new AccessTableDefinition("7_Query");
		table.addColumn("A", Types.INTEGER);
		assertFalse(q.checkTableExistence(table));
		q.createTable(table);
		assertTrue(q.checkTableExistence(table));
		Ui.settle();
		q.execute("DELETE FROM [7_Query]");
		q.executeBatchQueries(new ArrayList<>(List.of("ALTER TABLE [7_Query] ADD COLUMN B integer", "DELETE FROM [7_Query]")));
		Ui.settle();
		table.addColumn("C", Types.VARCHAR);
		q.repairTableStructure(table);
		Ui.settle();
		assertEquals(0, q.verifyTableStructure(table).size());

		rs = q.getColumns(null, null, "7_Query", null);
		List<String> columns = new ArrayList<>();
		while (rs.next())
			columns.add(rs.getString("COLUMN_NAME"));
		// Column B came from the batch ALTER and C from the repair; verify gave no errors although
		// the definition never lists B, so extra table columns are not reported.
		assertEquals(List.of("A", "B", "C"), columns);
		rs = q.getTables(null, null, "7_Query", new String[] { "TABLE" });
		assertTrue(rs.next());
		onEdt(() -> { gui.dispose(); return null; });
	}

	@Test
	void failingStatementsGiveTheirConnectionBack() throws Exception {
		new AccessManager(Ui.copyDb(dir).toString(), AccessManager.driverstring[0]);
		query q = new query();
		// Both calls target a table that does not exist and must return without throwing.
		q.execute("DELETE FROM [7_Missing]");
		q.executeBatchQueries(new ArrayList<>(List.of("DELETE FROM [7_Missing]")));
		assertTrue(Ui.idle());
	}
}
