/*
 * Runs the program's entry class in a separate JVM with the test classpath, as a user would from
 * the command line, and checks the rows it leaves in the results table. Preferences go to the
 * temporary folder through the userRoot property, and output and errors are written to a file that
 * run() returns.
 */
package biomass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.access.AccessManager;

class biostarTest {

	@TempDir
	Path dir;

	private String run(Path db, String engine, String et0, String nsim) throws Exception {
		Path out = dir.resolve("out.txt");
		java.lang.Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + dir, "-cp", System.getProperty("java.class.path"), "biomass.biostar",
				db.toString(), "Sample", "Maize_m", "Sample2010", "1", "85", "0", "0", "0", "390", "0", "0", "0",
				"1270080000000", "1288396800000", "1272672000000", "1275350400000", engine, et0, nsim)
				.redirectErrorStream(true).redirectOutput(out.toFile()).start();
		// A nonzero exit code fails the test before the output is read.
		assertEquals(0, p.waitFor());
		return Files.readString(out);
	}

	@Test
	void runsOneSimulationAndStoresEachFieldUnderTheNextRunNumber() throws Exception {
		Path db = Ui.copyDb(dir);
		assertTrue(run(db, "RUE", "Turc", "false").contains("Dry Matter (t/ha): "));
		run(db, "WP", "Penman_Monteith", "false");
		// The three runs change the engine, the ET0 method and N simulation in turn, each on the
		// same database copy.
		run(db, "RUE", "Turc", "true");

		new AccessManager(db.toString(), AccessManager.driverstring[0]);
		ResultSet rs = new query().getResultSet("SELECT RUNNUM, FIELD_NO, DM, YIELD FROM [9_Sample_Sample2010] ORDER BY RUNNUM, FIELD_NO");
		List<String> runs = new ArrayList<>();
		List<Float> dm = new ArrayList<>();
		while (rs.next()) {
			runs.add(rs.getInt(1) + "/" + rs.getInt(2));
			dm.add(rs.getFloat(3));
			assertTrue(rs.getFloat(3) > 0 && rs.getFloat(4) > 0);
		}
		// Each run gets the next run number, starting from 0, with one row for each of the two
		// fields.
		assertEquals(List.of("0/1", "0/2", "1/1", "1/2", "2/1", "2/2"), runs);
		// Indices 0, 2 and 4 hold field 1 of runs 0, 1 and 2, so both changed runs must differ
		// from the first.
		assertNotEquals(dm.get(0), dm.get(2));
		assertNotEquals(dm.get(0), dm.get(4));
	}
}
