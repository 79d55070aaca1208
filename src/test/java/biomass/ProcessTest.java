/*
 * Runs Process in command-line mode 1 against a fresh copy of the shipped database for each test,
 * feeding it the string maps and dates held in the fields. Tests change one input or one row of
 * the database, call run() and compare results, the captured console log or the stored result rows
 * read through count(). Each run() builds a new Process from the current field values, so a test
 * can run, change a field and run again.
 */
package biomass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.access.AccessManager;

/** Process on a copy of the shipped database, run as the command line runs it (mode 1). */
class ProcessTest {

	@TempDir
	Path dir;

	/**
	 * All numbers are given as strings, as the command line passes them; a value that does not
	 * parse makes Process report non-numbers instead of running.
	 */
	HashMap<String, String> vars = new HashMap<>(Map.of("terrain", "Sample", "culture", "Maize_m", "weatherset", "Sample2010"));
	HashMap<String, String> crop = new HashMap<>(Map.of("devst_harv", "85", "co2con", "390", "irristart", "0", "irrimid", "0",
			"irriend", "0", "nstart", "0", "nmid", "0", "nend", "0"));
	HashMap<String, String> growth = new HashMap<>(Map.of("g_engine", "RUE", "et0", "Turc"));
	boolean nsim = false;
	Date plant = date(2010, 4, 1, 0), harve = date(2010, 10, 30, 0), nmid = date(2010, 6, 1, 22), nend = date(2010, 7, 1, 22);
	String log;

	/**
	 * GregorianCalendar counts months from 0, so the month is lowered by one; date(2010, 4, 1, 0)
	 * is 1 April 2010 at midnight.
	 */
	static Date date(int year, int month, int day, int hour) {
		return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
	}

	@BeforeEach
	void open() throws Exception {
		// Each test works on its own copy, opened with the first driver string before any query or
		// Ui.sql call.
		new AccessManager(Ui.copyDb(dir).toString(), AccessManager.driverstring[0]);
	}

	biomass.Process run() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Process reports through System.out, so its output is captured here; the finally block
		// restores the console and keeps the text even when Process throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			biomass.Process p = new biomass.Process(vars, crop, growth, nsim, plant, harve, nmid, nend, 1);
			p.run();
			return p;
		} finally {
			System.setOut(out);
			log = buffer.toString();
		}
	}

	/**
	 * Reads the first column of the first row, as returned by a COUNT(*) query.
	 */
	static int count(String sql) throws Exception {
		ResultSet rs = new query().getResultSet(sql);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void rejectsHarvestNotAfterPlantingAndNonNumbers() throws Exception {
		// Harvest on the planting day is rejected, and no result row may be written.
		harve = plant;
		run();
		assertTrue(log.contains("False Plant/Harvest Day Selection"));
		assertEquals(0, count("SELECT COUNT(*) FROM [9_Sample_Sample2010]"));

		crop.put("co2con", "390ppm");
		run();
		assertTrue(log.contains("Any variables are not numbers."));
	}

	@Test
	void monthlyWeatherSetGivesAResult() throws Exception {
		Ui.sql("CREATE TABLE [8_Monthly2010] (WEATHER_ID long, W_DATE date, RJ single, PREC single, TCEL single, HAIRFR single, WIND single)");
		// Keeps only the first day of each month, with PREC scaled by 30, and registers the new
		// table as a Monthly set so Process reads it as monthly weather.
		Ui.sql("INSERT INTO [8_Monthly2010] (WEATHER_ID, W_DATE, RJ, PREC, TCEL, HAIRFR, WIND) "
				+ "SELECT WEATHER_ID, W_DATE, RJ, PREC * ?, TCEL, HAIRFR, WIND FROM [8_Sample2010] WHERE DAY(W_DATE) = ?", 30, 1);
		Ui.sql("INSERT INTO [0_WeatherSets] (Name, Type, Description) VALUES (?, ?, ?)", "Monthly2010", "Monthly", "");
		vars.put("weatherset", "Monthly2010");
		biomass.Process p = run();
		assertTrue(p.DM > 0 && p.YIELD > 0, log);
		// Two rows, one for each field of the Sample terrain.
		assertEquals(2, count("SELECT COUNT(*) FROM [9_Sample_Monthly2010] WHERE DM > 0"));
	}

	@Test
	void type1CropStopsAtHarvestStageWhileType3RunsEveryDay() throws Exception {
		// 1 April to 30 October is 213 days counted inclusively; two fields give 2 * 213 = 426
		// daily trace entries when no harvest stage ends a field early.
		assertTrue(run().DMTrace.size() < 2 * 213);
		Ui.sql("UPDATE [1_Crops] SET CULTTYPE = ?", 3);
		assertEquals(2 * 213, run().DMTrace.size());
	}

	@Test
	void nMidDoseIsAppliedOnItsCalendarDay() throws Exception {
		// N simulation is switched on for both runs, so only the mid dose, applied on 1 June,
		// differs between them.
		nsim = true;
		float without = run().DM;
		crop.put("nmid", "100");
		assertNotEquals(without, run().DM);
	}

	@Test
	void nSimulationWithBiostarEt0StoresNumbers() throws Exception {
		nsim = true;
		growth.put("et0", "Biostar");
		biomass.Process p = run();
		assertEquals(2, count("SELECT COUNT(*) FROM [9_Sample_Sample2010]"), log);
		assertTrue(p.ETPOT_SUM > 0 && p.YIELD >= 0, log);
	}

	@Test
	void co2FactorIsContinuousAtTheReference() throws Exception {
		// Pathway 3 selects the branch whose CO2 factor is compared at 390 and 391 ppm; the two
		// results must lie within 1 percent.
		Ui.sql("UPDATE [1_Crops] SET PATHWAY = ?", 3);
		float reference = run().DM;
		crop.put("co2con", "391");
		assertEquals(reference, run().DM, reference * 0.01);
	}

	@Test
	void beetLeavesScaleWithFactLai() throws Exception {
		Ui.sql("UPDATE [1_Crops] SET Name = ?", "Beet");
		vars.put("culture", "Beet");
		float leafy = run().DM;
		// With FACTLAI 0 the dry matter must fall below a hundredth of the leafy run's.
		Ui.sql("UPDATE [1_Crops] SET FACTLAI = ?", 0);
		float bare = run().DM;
		assertTrue(bare < leafy / 100, leafy + " " + bare);
	}

	@Test
	void penmanMonteithEt0UsesTheDaysVapourPressure() throws Exception {
		// one dry day, 2 Jul 2010, as the FAO-56 form gives it, with the program's RJ / 100 radiation term
		plant = date(2010, 7, 2, 0);
		// Planting at midnight and harvest one hour later give a run of exactly one day.
		harve = date(2010, 7, 2, 1);
		growth.put("et0", "Penman_Monteith");
		float et0 = run().ETPOT_SUM;
		ResultSet rs = Ui.sql("SELECT RJ, TCEL, HAIRFR, WIND FROM [8_Sample2010] WHERE W_DATE = ?",
				new java.sql.Timestamp(plant.getTime())).getResultSet();
		rs.next();
		// The deficit is taken as es * (1 - HAIRFR), with wind and temperature from the same row;
		// the result must lie within 2 percent of ETPOT_SUM.
		double rj = rs.getFloat(1), t = rs.getFloat(2), dry = 1 - rs.getFloat(3), wind = rs.getFloat(4);
		double es = 0.6108 * Math.exp(17.27 * t / (t + 237.3)), delta = 4098 * es / Math.pow(t + 237.3, 2);
		double fao = (0.408 * delta * rj / 100 + 0.065 * 900 / (t + 273) * wind * es * dry) / (delta + 0.065 * (1 + 0.34 * wind));
		assertEquals(fao, et0, fao * 0.02);
	}

	@Test
	void aResultsTableThatCannotBeMadeStopsTheRun() throws Exception {
		Ui.sql("DROP TABLE [2_ResultsModel]");
		// Process needs the model table while it is being built, so construction itself throws.
		assertThrows(SQLException.class, () -> new biomass.Process(vars, crop, growth, nsim, plant, harve, nmid, nend, 1));
	}

	@Test
	void willowTakesItsDryMatterFromTheYearlySnapshots() throws Exception {
		// The crop row is renamed as well, since the culture is looked up by name.
		Ui.sql("UPDATE [1_Crops] SET Name = ?", "Willow");
		vars.put("culture", "Willow");
		biomass.Process p = run();
		// a season shorter than 335 days takes no snapshot, so the snapshot formula gives 0
		assertTrue(p.BMTOT > 0);
		assertEquals(0f, p.DM);
	}
}
