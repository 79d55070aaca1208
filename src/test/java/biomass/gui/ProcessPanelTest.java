/*
 * Opens the main window on a copy of the shipped database and drives the Process tab's panels on
 * the event thread. Tests check combo contents, labels and dates clamped to the weather set's
 * range, and make new Terrain and WeatherSet tables through NewTableDialog. Table creation is
 * confirmed in the database after Ui.settle, once the pool has taken back its connections.
 */
package biomass.gui;

import static biomass.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import biomass.GUI;
import biomass.Ui;
import biomass.query;

/** The Process tab's panels on a copy of the shipped database. */
class ProcessPanelTest {

	@TempDir
	Path dir;

	GUI gui;

	@AfterEach
	void close() throws Exception {
		onEdt(() -> { gui.dispose(); return null; });
	}

	/**
	 * Dates are compared as dd.MM.yyyy strings, the same form the weather labels show.
	 */
	static String day(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	/** Clicks the panel's New Table button, fills in the dialog and presses Add. */
	private NewTableDialog newTable(JPanel panel, String name) throws Exception {
		// Queued, because the dialog is modal and would block the test thread.
		Ui.click(Ui.find(panel, JButton.class, b -> b.getText().equals("New Table")));
		NewTableDialog dialog = Ui.waitWindow(NewTableDialog.class);
		assertFalse(onEdt(() -> dialog.btAdd.isEnabled()));
		onEdt(() -> {
			dialog.jTextFieldName.setText(name);
			// setText fires no key event, and Add turns on only after a key is released in the
			// name field, so one is dispatched by hand.
			dialog.jTextFieldName.dispatchEvent(new KeyEvent(dialog.jTextFieldName, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
			dialog.jTextAreaDescription.setText("made by a test");
			return null;
		});
		assertTrue(onEdt(() -> dialog.btAdd.isEnabled()));
		return dialog;
	}

	@Test
	void pickingATerrainShowsItsDescriptionAndFields() throws Exception {
		gui = Ui.open(Ui.copyDb(dir));
		LocationPanel location = gui.ProcessPanel.LocationPanel;
		// The label is first set to "?" so a stale value from startup cannot pass the check.
		onEdt(() -> { location.lblFieldsOut.setText("?"); location.jcbTerrain.setSelectedItem("Sample"); return null; });
		assertEquals("2", onEdt(() -> location.lblFieldsOut.getText()));
		assertTrue(onEdt(() -> location.txtrTerrainDescription.getText()).startsWith("Sample terrain"));
	}

	@Test
	void newTerrainTableIsMadeFromTheModelAndRegistered() throws Exception {
		gui = Ui.open(Ui.copyDb(dir));
		LocationPanel location = gui.ProcessPanel.LocationPanel;
		Ui.click(newTable(location, "North").btAdd);
		Ui.closeMessage("The new Terrain table was created.");
		// The new terrain is appended as the last item of the combo.
		assertEquals("North", onEdt(() -> location.jcbTerrain.getItemAt(location.jcbTerrain.getItemCount() - 1)));
		Ui.settle();
		ResultSet rs = new query().getColumns(null, null, "7_North", null);
		int columns = 0;
		while (rs.next())
			columns++;
		// The new table has 25 columns, which the test reads as taken from the model table.
		assertEquals(25, columns);
		rs = Ui.sql("SELECT Description FROM 0_Terrains WHERE Name = ?", "North").getResultSet();
		assertTrue(rs.next());
		assertEquals("made by a test", rs.getString(1));
	}

	@Test
	void weatherSetShowsItsRangeAndMovesDatesOutsideItToItsEnds() throws Exception {
		Preferences prefs = Ui.prefs(Ui.copyDb(dir).toString());
		// GregorianCalendar months count from 0, so these are 1 June 2009 and 1 June 2011, both
		// outside the 2010 weather set.
		prefs.put("datePlant", String.valueOf(new GregorianCalendar(2009, 5, 1).getTimeInMillis()));
		prefs.put("dateHarve", String.valueOf(new GregorianCalendar(2011, 5, 1).getTimeInMillis()));
		gui = Ui.start();
		WeatherPanel weather = gui.ProcessPanel.WeatherPanel;
		VariablesPanel variables = gui.ProcessPanel.VariablesPanel;
		assertEquals("Daily", onEdt(() -> weather.lblTypeOut.getText()));
		assertTrue(onEdt(() -> weather.txtrWeatherDescription.getText()).startsWith("Sample daily weather"));
		assertEquals("01.01.2010", onEdt(() -> weather.lblStartDate.getText()));
		assertEquals("31.12.2010", onEdt(() -> weather.lblEndDate.getText()));
		// On start the remembered dates are moved to the ends of the set's range.
		assertEquals("01.01.2010", day(onEdt(() -> variables.datechooserPlant.getDate())));
		assertEquals("31.12.2010", day(onEdt(() -> variables.datechooserHarve.getDate())));
	}

	@Test
	void newWeatherSetTableIsMadeAndRegistered() throws Exception {
		gui = Ui.open(Ui.copyDb(dir));
		WeatherPanel weather = gui.ProcessPanel.WeatherPanel;
		NewTableDialog dialog = newTable(weather, "Monthly2011");
		// The type is chosen on the panel's own combo after the dialog has been filled and before
		// Add is pressed.
		onEdt(() -> { weather.jComboBoxType.setSelectedItem("Monthly"); return null; });
		Ui.click(dialog.btAdd);
		Ui.closeMessage("The new WeatherSet table was created.");
		assertFalse(onEdt(() -> dialog.isVisible()));
		// The set is added next to Sample2010, giving two items.
		assertEquals(2, onEdt(() -> weather.jcbWeather.getItemCount()));
		Ui.settle();
		ResultSet rs = Ui.sql("SELECT Type FROM 0_WeatherSets WHERE Name = ?", "Monthly2011").getResultSet();
		assertTrue(rs.next());
		assertEquals("Monthly", rs.getString(1));
	}

	@Test
	void cropManagementInputs() throws Exception {
		gui = Ui.open(Ui.copyDb(dir));
		VariablesPanel variables = gui.ProcessPanel.VariablesPanel;
		GrowthPanel growth = gui.ProcessPanel.GrowthPanel;
		// N inputs stay off until the N simulation box is ticked.
		assertFalse(onEdt(() -> variables.textNStart.isEnabled()));
		onEdt(() -> { variables.chckbxNsim.doClick(); return null; });
		assertTrue(onEdt(() -> variables.textNStart.isEnabled() && variables.datechooserNMid.isEnabled()));
		// activate(false) turns the N inputs off even with the box ticked, and activate(true)
		// restores them.
		onEdt(() -> { gui.activate(false); return null; });
		assertFalse(onEdt(() -> variables.textNStart.isEnabled() || variables.datechooserNMid.isEnabled()));
		onEdt(() -> { gui.activate(true); return null; });

		onEdt(() -> { variables.datechooserHarve.setDate(new GregorianCalendar(2012, 0, 1).getTime()); return null; });
		// A harvest date past the weather set is clamped to its last day, and a planting date
		// before it to its first.
		assertEquals("31.12.2010", day(onEdt(() -> variables.datechooserHarve.getDate())));
		onEdt(() -> { variables.datechooserPlant.setDate(new GregorianCalendar(2008, 0, 1).getTime()); return null; });
		assertEquals("01.01.2010", day(onEdt(() -> variables.datechooserPlant.getDate())));

		assertEquals(1, onEdt(() -> growth.jcbCult.getItemCount()));
		assertEquals("Maize_m", onEdt(() -> growth.jcbCult.getItemAt(0)));
		// Five growth engines and five ET0 methods are offered.
		assertEquals(5, onEdt(() -> growth.jcbGE.getItemCount()));
		assertEquals(5, onEdt(() -> growth.jcbET0.getItemCount()));
	}
}
