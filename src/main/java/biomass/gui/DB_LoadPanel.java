package biomass.gui;

import biomass.GUI;

import database.DatabaseManager;
import database.ReusableConnection;
import database.access.AccessManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel holding the database path field and its Search button. Each new instance replaces the
 * shared static reference returned by getDynamicMe().
 */
public final class DB_LoadPanel extends JPanel {

	final String DBVersion = "0.76";
	private static final long serialVersionUID = 8176102891122960854L;
	public JLabel lblDB = new JLabel();
	public JTextField tfSourceDB = new JTextField();
	public JButton btnSearch = new JButton();
	public JTextArea jTextAreaDescription = new JTextArea(); // TODO do we have to get the description here or should it be already set in the database or should we print all desc.from the terrains here?
	public String database = "";
	public JFileChooser fcSelectDB;
	static DB_LoadPanel me = null;

	/**
	 * Returns the most recently constructed panel, or null before the first one is built.
	 */
	public static DB_LoadPanel getDynamicMe() {
		return me;
	}

	public DB_LoadPanel() {
		me = this;
		lblDB = new JLabel(" Database: ");
		lblDB.setHorizontalAlignment(SwingConstants.LEFT);
		tfSourceDB = new JTextField();
		tfSourceDB.setHorizontalAlignment(SwingConstants.LEFT);
		tfSourceDB.setColumns(10);
		btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				btnSearchChanged(evt);
			}
		});

		setLayout(new BorderLayout(0, 0));
		add(lblDB, BorderLayout.WEST);
		add(tfSourceDB);
		add(btnSearch, BorderLayout.EAST);
	}

	public void init() throws SQLException {
		// ensure that there is a field saved from a previous launch in the
		// preferences
		if (GUI.getDynamicMe().prefs.get("database", "") != null)
			database = (GUI.getDynamicMe().prefs.get("database", ""));
		else
			JOptionPane.showMessageDialog(this,
					"Please select a Database File!", "Error",
					JOptionPane.ERROR_MESSAGE);

		// loadDB reads the path from the text field rather than from database, so the field must
		// be filled first.
		tfSourceDB.setText(database);
		loadDB();
	}

	private void btnSearchChanged(final ActionEvent evt) {
		fcSelectDB = new JFileChooser();
		// The chooser opens at the saved database path, or at C:\ when none has been saved yet.
		fcSelectDB.setCurrentDirectory(new File(GUI.getDynamicMe().prefs.get(
				"database", "C:\\")));
		try {
			if (fcSelectDB.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				final File selectedFile = fcSelectDB.getSelectedFile();
				database = selectedFile.getAbsolutePath();
				tfSourceDB.setText(database);
				loadDB();
			}
		} catch (final Exception ex) {
			GUI.getDynamicMe().handleStackTrace(ex);
		}
	}

	/**
	 * Every failing path calls activate(false). The path is written to the preferences only after
	 * the version matches. The extension match is case-sensitive, so only lowercase "mdb" and
	 * "accdb" pass.
	 */
	public void loadDB() throws SQLException {
		// checks whether the file is in MDB or ACCDB format and if it exists
		final File file = new File(tfSourceDB.getText());
		String extension = "";
		final String fileName = file.getName();
		final int dotIndex = fileName.lastIndexOf('.');
		// For example, ".mdb" has its dot at index 0, so the extension stays empty and the file is
		// reported as an unrecognized format. "data.v2.accdb" yields "accdb".
		if (dotIndex > 0) { // handle if file name is empty or starts with a dot
			extension = fileName.substring(dotIndex + 1);
		}
		if (!file.exists()) {
			GUI.getDynamicMe().activate(false);
			JOptionPane.showMessageDialog(this, "The file doesn't exist!",
					"Error", JOptionPane.ERROR_MESSAGE);
		} else if (extension.equals("mdb") || extension.equals("accdb")) {
			// When a new connection with the database is opened we have to
			// find out which one of the drivers to use.
			if (AccessManager.testConnection(database,
					AccessManager.driverstring[0])) {
				// Driver 0 is used if its test connection succeeds; otherwise driver 1 is used
				// without a test. The chosen driver is stored under "driver".
				new AccessManager(database, AccessManager.driverstring[0]);
				GUI.getDynamicMe().prefs.put("driver",
						AccessManager.driverstring[0]);
			} else {
				new AccessManager(database, AccessManager.driverstring[1]);
				GUI.getDynamicMe().prefs.put("driver",
						AccessManager.driverstring[1]);
			}

			// DBVersion check;
			ReusableConnection conn = AccessManager.reusableconnectionList
					.get(DatabaseManager.getUsableConnectionIndex());
			conn.setInUse(true);

			ResultSet resultSet = conn.getStatement().executeQuery(
					"SELECT DBVersion FROM 0_DBMetadata");
			// Only the first row of 0_DBMetadata is read, so the table needs at least one row.
			resultSet.next();
			final String DBVersionInDB = resultSet.getString(1);
			if (resultSet != null)
				resultSet.getStatement().close();
			conn.setInUse(false);
			// This is an exact string match against "0.76", so "0.760" is rejected.
			if (!DBVersion.equals(DBVersionInDB)) {
				GUI.getDynamicMe().activate(false);
				JOptionPane.showMessageDialog(this,
						"The selected database is out of version. The actual version is: " + DBVersion, "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				// TODO at this moment the database check has to be extensible in order to provide further checks.
				// writes the database location into the preferences
				GUI.getDynamicMe().prefs
						.put("database", database);

				// Clearing first keeps entries from the previously opened database out of these
				// panels before they reload.
				GUI.getDynamicMe().TracePanel.clear();
				GUI.getDynamicMe().StatisticsPanel.clear();
				GUI.getDynamicMe().ProcessPanel.clear();
				GUI.getDynamicMe().ErrorLogPanel.clear();

				GUI.getDynamicMe().TracePanel.loadItems();
				GUI.getDynamicMe().StatisticsPanel.loadItems();
				GUI.getDynamicMe().ResultsPanel.loadItems();
				GUI.getDynamicMe().ProcessPanel.loadItems();

				GUI.getDynamicMe().TabbedPanel.setSelectedIndex(0);
				// The GUI is activated only on this path, after the file exists, the format is
				// known and the version matches.
				GUI.getDynamicMe().activate(true);
			}
		} else {
			GUI.getDynamicMe().activate(false);
			JOptionPane.showMessageDialog(this,
					"file format " + extension + "not recognized!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
