/*
 * Opens the main window on a fresh database copy before each test and starts simulations through
 * the Process tab, then inspects the tabs that show the run. simulate() waits for the log's finish
 * line and for the connection pool to settle, so later SQL through Ui.sql sees the stored rows.
 * Result and Statistics checks depend on runs made earlier in the same test, which number 0, 1 and
 * so on.
 */
package biomass.gui;

import static biomass.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import biomass.GUI;
import biomass.Ui;

/** Start Simulation and the tabs that show its run, on a copy of the shipped database. */
class SimulationTest {

	@TempDir
	Path dir;

	GUI gui;

	@BeforeEach
	void open() throws Exception {
		gui = Ui.open(Ui.copyDb(dir));
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> { gui.dispose(); return null; });
	}

	/** Runs a simulation from 1 Apr to 30 Oct 2010 with the given engine and ET0 method. */
	private String simulate(String engine, String et0) throws Exception {
		ProcessPanel process = gui.ProcessPanel;
		onEdt(() -> {
			// Clearing first makes sure the finish line found below belongs to this run.
			gui.ProcessLogPanel.clear();
			// Months count from 0: 3 is April and 9 is October.
			process.VariablesPanel.datechooserPlant.setDate(new GregorianCalendar(2010, 3, 1).getTime());
			process.VariablesPanel.datechooserHarve.setDate(new GregorianCalendar(2010, 9, 30).getTime());
			process.GrowthPanel.jcbGE.setSelectedItem(engine);
			process.GrowthPanel.jcbET0.setSelectedItem(et0);
			process.btStartSimulation.doClick();
			return null;
		});
		long end = System.currentTimeMillis() + 60000;
		String log;
		// Polls up to 60 seconds; a timeout fails with the log text so the failing run can be
		// seen.
		while (!(log = onEdt(() -> gui.ProcessLogPanel.textArea.getText())).contains("Process Finished!")) {
			assertTrue(System.currentTimeMillis() < end, log);
			Thread.sleep(50);
		}
		Ui.settle();
		return log;
	}

	private static JFreeChart chart(JPanel panel) {
		// Takes the first chart panel found, depth first, under the panel.
		return Ui.find(panel, ChartPanel.class, c -> true).getChart();
	}

	@Test
	void startSimulationLogsEachFieldStoresItAndRemembersTheInputs() throws Exception {
		String log = simulate("WP", "Penman_Monteith");
		// Fields are logged from 0, while the stored FIELD_NO counts from 1.
		assertTrue(log.contains("------FIELD 0 FINISHED------") && log.contains("------FIELD 1 FINISHED------"), log);
		assertEquals(1, onEdt(() -> GUI.TabbedPanel.getSelectedIndex()));
		ResultSet rs = Ui.sql("SELECT COUNT(*) FROM [9_Sample_Sample2010] WHERE RUNNUM = ? AND DM > ? AND YIELD > ?", 0, 0, 0).getResultSet();
		rs.next();
		assertEquals(2, rs.getInt(1));
		rs = Ui.sql("SELECT COUNT(*) FROM [0_Results] WHERE Name = ?", "Sample_Sample2010").getResultSet();
		rs.next();
		assertEquals(1, rs.getInt(1));
		// The engine and ET0 method are remembered for the next start.
		assertEquals("WP", gui.prefs.get("g_engine", ""));
		assertEquals("Penman_Monteith", gui.prefs.get("et0", ""));
	}

	@Test
	void aRunThatFailsIsReportedInTheErrorLog() throws Exception {
		// Without the model table the run fails, and the error must reach the Error Log tab, which
		// is brought to the front at index 5.
		Ui.sql("DROP TABLE [2_ResultsModel]");
		onEdt(() -> { gui.ProcessPanel.btStartSimulation.doClick(); return null; });
		long end = System.currentTimeMillis() + 60000;
		while (!onEdt(() -> gui.ErrorLogPanel.textArea.getText()).contains("SQLException")) {
			assertTrue(System.currentTimeMillis() < end, "no error in the Error Log");
			Thread.sleep(50);
		}
		assertEquals(5, onEdt(() -> GUI.TabbedPanel.getSelectedIndex()));
	}

	@Test
	void processLogShowsTheRunAndClearEmptiesIt() throws Exception {
		assertTrue(simulate("RUE", "Turc").contains("Dry Matter (t/ha): "));
		onEdt(() -> { Ui.find(gui.ProcessLogPanel, JButton.class, b -> b.getText().equals("Clear")).doClick(); return null; });
		assertEquals("", onEdt(() -> gui.ProcessLogPanel.textArea.getText()));
	}

	@Test
	void traceAfterARunPlotsTheChosenVariablePerDay() throws Exception {
		simulate("CO2", "Biostar");
		onEdt(() -> { gui.TracePanel.jcbVariables.setSelectedItem("DM"); return null; });
		JFreeChart chart = onEdt(() -> chart(gui.TracePanel));
		assertEquals("DM", chart.getTitle().getText());
		// One point per day of the 213-day season, so more than 100.
		assertTrue(chart.getXYPlot().getDataset().getItemCount(0) > 100);
	}

	@Test
	void resultsShowTheLastRunAndTheRunPicked() throws Exception {
		simulate("RUE", "Turc");
		simulate("BTR", "Blaney_Criddle");
		ResultsPanel results = gui.ResultsPanel;
		@SuppressWarnings("unchecked")
		JComboBox<String> runs = (JComboBox<String>) Ui.find(results, JComboBox.class, c -> c != results.jcbResults);
		JTable table = Ui.find(results, JTable.class, t -> true);
		assertEquals("Sample_Sample2010", onEdt(() -> results.jcbResults.getSelectedItem()));
		// After two runs, numbered 0 and 1, the latest is selected.
		assertEquals("1", onEdt(() -> runs.getSelectedItem()));
		assertEquals("1", onEdt(() -> table.getValueAt(0, 0)));
		onEdt(() -> { runs.setSelectedItem("0"); return null; });
		// Run 0 shows one row for each of the two fields, with RUNNUM in the first of its 15
		// columns.
		assertEquals(2, onEdt(() -> table.getRowCount()));
		assertEquals("0", onEdt(() -> table.getValueAt(1, 0)));
		assertEquals("RUNNUM", onEdt(() -> table.getColumnName(0)));
		assertEquals(15, onEdt(() -> table.getColumnCount()));

		// a registered result whose table is gone: its run numbers fail, later picks still work
		Ui.sql("INSERT INTO [0_Results] (Name, Terrain, WeatherSet) VALUES (?, ?, ?)", "Gone", "Gone", "Sample2010");
		// A registered result whose table is missing makes loadItems throw, yet choosing a valid
		// result afterwards still lists both runs.
		assertThrows(SQLException.class, () -> onEdt(() -> { results.loadItems(); return null; }));
		onEdt(() -> { results.jcbResults.setSelectedItem("Sample_Sample2010"); return null; });
		assertEquals(2, onEdt(() -> runs.getItemCount()));
	}

	@Test
	void statisticsChartsAColumnOverAnotherAndGroupsWithSum() throws Exception {
		simulate("RUE", "Turc");
		simulate("WP", "Turc");
		StatisticsPanel statistics = gui.StatisticsPanel;
		Ui.sql("CREATE TABLE [8_Doubles] (A double, B double)");
		Ui.sql("INSERT INTO [8_Doubles] (A, B) VALUES (?, ?), (?, ?), (?, ?)", 1.5, 2.0, 2.5, 1.0, 3.5, 4.0);
		// The database is reloaded so that the new table appears in the table combo.
		onEdt(() -> { gui.DBPanel.loadDB(); return null; });
		Ui.settle();
		// The column combos are the two that are not the table combo, and the first lists 25
		// items.
		JComboBox<?> x = Ui.find(statistics, JComboBox.class, c -> c != statistics.jcbTables);
		JComboBox<?> y = Ui.find(statistics, JComboBox.class, c -> c != statistics.jcbTables && c != x);
		assertEquals(25, onEdt(() -> x.getItemCount()));

		onEdt(() -> {
			statistics.jcbTables.setSelectedItem("8_Doubles");
			select(x, "A");
			select(y, "B");
			button(statistics, "Show").doClick();
			return null;
		});
		// Three rows of 8_Doubles give three points.
		assertEquals(3, onEdt(() -> chart(statistics).getXYPlot().getDataset().getItemCount(0)));

		onEdt(() -> {
			statistics.jcbTables.setSelectedItem("9_Sample_Sample2010");
			select(x, "FIELD_NO");
			select(y, "DM");
			button(statistics, "Show").doClick();
			return null;
		});
		// The results table charted as categories gives one column for each field number.
		assertEquals(2, onEdt(() -> chart(statistics).getCategoryPlot().getDataset().getColumnCount()));
		onEdt(() -> {
			button(statistics, "Line").doClick();
			button(statistics, "Show").doClick();
			return null;
		});
		// With Line there is one point per stored row: two runs times two fields give 4.
		assertEquals(4, onEdt(() -> chart(statistics).getXYPlot().getDataset().getItemCount(0)));
		onEdt(() -> {
			button(statistics, "Group").doClick();
			button(statistics, "Sum").doClick();
			button(statistics, "Show").doClick();
			return null;
		});
		// Grouping by field number with Sum folds the two runs together, leaving one point for
		// each of the 2 fields.
		assertEquals(2, onEdt(() -> chart(statistics).getXYPlot().getDataset().getItemCount(0)));
	}

	private static AbstractButton button(JPanel panel, String text) {
		return Ui.find(panel, AbstractButton.class, b -> b.getText().equals(text));
	}

	private static void select(JComboBox<?> combo, String column) {
		// Compares by toString, so items that are not strings still match; with several matches
		// the last one stays selected.
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItemAt(i).toString().equals(column))
				combo.setSelectedIndex(i);
	}
}
