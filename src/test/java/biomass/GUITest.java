/*
 * Drives the main window through Ui's helpers: each test starts it from cleared or preset
 * preferences, acts on its panels, then polls with 60-second limits until the expected state
 * shows. A loaded database is judged by whether Start Simulation is enabled. Every test must store
 * its window in gui, because close() disposes it after each test.
 */
package biomass;

import static biomass.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import biomass.gui.DB_LoadPanel;
import biomass.gui.about;

class GUITest {

	@TempDir
	Path dir;

	GUI gui;

	/**
	 * Runs after every test, so a test that leaves gui unset fails here; disposing on the event
	 * thread keeps all Swing access on one thread.
	 */
	@AfterEach
	void close() throws Exception {
		onEdt(() -> { gui.dispose(); return null; });
	}

	/** Presses Search and picks the file in the file chooser. */
	private void search(Path file) throws Exception {
		// The click is queued rather than run here because the chooser is modal and would block
		// the test thread; the loop then waits until the panel has made and shown it.
		Ui.click(gui.DBPanel.btnSearch);
		long end = System.currentTimeMillis() + 60000;
		while (onEdt(() -> gui.DBPanel.fcSelectDB == null || !gui.DBPanel.fcSelectDB.isShowing())) {
			assertTrue(System.currentTimeMillis() < end, "no file chooser");
			Thread.sleep(50);
		}
		JFileChooser chooser = gui.DBPanel.fcSelectDB;
		// Approving on the event thread closes the modal chooser and lets the queued click go on
		// to load the chosen file.
		onEdt(() -> { chooser.setSelectedFile(file.toFile()); chooser.approveSelection(); return null; });
	}

	private boolean enabled() throws Exception {
		// Start Simulation stays disabled until a database has loaded, so its state stands for a
		// successful load.
		return onEdt(() -> gui.ProcessPanel.btStartSimulation.isEnabled());
	}

	@Test
	void startsWithoutDatabaseAndKeepsControlsDisabled() throws Exception {
		// Cleared preferences leave no remembered database, so startup shows the missing-file
		// message, which start closes.
		Ui.prefs(null);
		gui = Ui.start("The file doesn't exist!");
		assertEquals(6, onEdt(() -> GUI.TabbedPanel.getTabCount()));
		assertFalse(enabled());
	}

	@Test
	void searchOpensTheDatabaseFillsTheTabsAndRemembersIt() throws Exception {
		Path db = Ui.copyDb(dir);
		Ui.prefs(null);
		gui = Ui.start("The file doesn't exist!");
		search(db);
		long end = System.currentTimeMillis() + 60000;
		// The load follows the chooser's return, so the button may turn on some time later; the
		// wait is capped at 60 seconds.
		while (!enabled() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(enabled());
		assertEquals(db.toString(), gui.prefs.get("database", ""));
		assertEquals("Sample", onEdt(() -> gui.ProcessPanel.LocationPanel.jcbTerrain.getSelectedItem()));
		assertEquals("Sample2010", onEdt(() -> gui.ProcessPanel.WeatherPanel.jcbWeather.getSelectedItem()));
		assertEquals("Maize_m", onEdt(() -> gui.ProcessPanel.GrowthPanel.jcbCult.getSelectedItem()));
		assertEquals(18, onEdt(() -> gui.TracePanel.jcbVariables.getItemCount()));
	}

	@Test
	void loadDBRefusesMissingFilesOtherFormatsAndOtherVersions() throws Exception {
		Path db = Ui.copyDb(dir);
		Path text = Files.writeString(dir.resolve("notes.txt"), "no database");
		Path old = Files.copy(db, dir.resolve("old.accdb"));
		// Sets the copy's stored version to 0.75 so that loadDB meets a database of another
		// version.
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + old)) {
			java.sql.PreparedStatement update = c.prepareStatement("UPDATE [0_DBMetadata] SET DBVersion = ?");
			update.setString(1, "0.75");
			update.execute();
		}
		gui = Ui.open(db);
		DB_LoadPanel panel = gui.DBPanel;
		String[][] cases = { { dir.resolve("gone.accdb").toString(), "The file doesn't exist!" },
				{ text.toString(), "file format txt" }, { old.toString(), "out of version" } };
		// Each round first reloads the good copy, which shows no message and enables the controls,
		// so the bad load after it must itself disable them and leave the remembered path
		// unchanged.
		for (String[] bad : cases) {
			load(panel, db.toString(), null);
			assertTrue(enabled());
			load(panel, bad[0], bad[1]);
			assertFalse(enabled(), bad[1]);
			assertEquals(db.toString(), gui.prefs.get("database", ""));
		}
	}

	private void load(DB_LoadPanel panel, String file, String message) throws Exception {
		// Queued, not waited for, because loadDB may open a modal message; Runnable cannot throw
		// checked exceptions, hence the wrapper.
		java.awt.EventQueue.invokeLater(() -> {
			panel.database = file;
			panel.tfSourceDB.setText(file);
			try {
				panel.loadDB();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		if (message != null)
			Ui.closeMessage(message);
		// An empty call on the event thread returns only after the queued load has run; settle
		// then waits for the pool to take back the released connections.
		onEdt(() -> null);
		Ui.settle();
	}

	@Test
	void errorsFromOpeningADatabaseGoToTheErrorLog() throws Exception {
		Path db = Ui.copyDb(dir);
		// Dropping the metadata table makes opening this copy fail with an SQLException.
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + db)) {
			c.createStatement().execute("DROP TABLE [0_DBMetadata]");
		}
		Ui.prefs(null);
		gui = Ui.start("The file doesn't exist!");
		search(db);
		long end = System.currentTimeMillis() + 60000;
		while (onEdt(() -> gui.ErrorLogPanel.textArea.getText().isEmpty()) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(onEdt(() -> gui.ErrorLogPanel.textArea.getText()).contains("SQLException"));
		// The failure also brings the tab at index 5, the last of the six, to the front.
		assertEquals(5, onEdt(() -> GUI.TabbedPanel.getSelectedIndex()));
	}

	@Test
	void aboutOpensWithItsLogoAndCloses() throws Exception {
		Ui.prefs(null);
		gui = Ui.start("The file doesn't exist!");
		// Menu 1 is the Help menu, and its first item opens the about dialog.
		JMenu help = onEdt(() -> gui.Menu.getMenu(1));
		assertEquals("Help", help.getText());
		Ui.click(onEdt(() -> (JMenuItem) help.getMenuComponent(0)));
		about dialog = Ui.waitWindow(about.class);
		assertNotNull(onEdt(() -> Ui.find(dialog.contentPanel, JLabel.class, l -> l.getIcon() != null)));
		onEdt(() -> { Ui.find(dialog.contentPanel, JButton.class, b -> b.getText().equals("Close")).doClick(); return null; });
		assertFalse(onEdt(() -> dialog.isShowing()));
	}
}
