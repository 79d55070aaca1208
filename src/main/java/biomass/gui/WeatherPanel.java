/*
 * Swing panel for choosing a weather set stored in the database: it shows the set's type,
 * description and the span of dates it covers, and it keeps the plant and harvest date choosers
 * inside that span. loadItems fills the combo box and then calls displayMetadata. Later user
 * selections reach displayMetadata through the listener that init installs, and the isUser flag
 * mutes that listener while the code itself changes the combo box. Each database method borrows a
 * pooled connection, marks it in use while it queries, and then releases it. setOff locks the
 * panel to one set and setOn reloads the list and unlocks it.
 */
package biomass.gui;

import biomass.GUI;

import database.DatabaseManager;
import database.ReusableConnection;
import database.access.AccessTableDefinition;

import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class WeatherPanel extends JPanel {
	
	private static final long serialVersionUID = -1132993785153309788L;
	public JComboBox<String> jComboBoxType;
	public JComboBox<String> jcbWeather;
	public JLabel lblStartDate;
	public JLabel lblEndDate;
	
	protected boolean FIXED;
	protected NewTableDialog NewWeatherSetDialog;
	
	protected JLabel lblTypeOut;
	protected JTextArea txtrWeatherDescription;
	/**
	 * False while the panel's own code changes jcbWeather, so the combo box listener skips
	 * displayMetadata for those changes; true at all other times.
	 */
	private boolean isUser = true;
	private JButton btNewWeatherSet;
	private JLabel lblFrom;
	private JLabel lblTo;

	public WeatherPanel() {
		setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"Weather Data Selection", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		// Three fixed-width columns and four fixed-height rows: row 0 holds the selector and type,
		// row 1 the date span, row 2 the description spanning all three columns, and row 3 the
		// button.
		setLayout(new MigLayout(
				"",
				"[160:160:160][94.00px:94.00px:94.00px][94.00px:94.00px:94.00px]",
				"[20px:20px:20px][18.00px:18.00px:18.00px][40px:40px:40px][20px:20px:20px]"));

		jcbWeather = new JComboBox<String>();
		add(jcbWeather, "cell 0 0,alignx left,growy");

		JLabel lblType = new JLabel("Type:");
		lblType.setFont(new Font("Tahoma", Font.PLAIN, 11));
		add(lblType, "flowx,cell 1 0,alignx left,growy");

		// flowx makes cell 0 1 flow horizontally, so "from:", the start date, "to:" and the end
		// date appear in the order they are added below.
		lblFrom = new JLabel("from: ");
		add(lblFrom, "flowx,cell 0 1");

		txtrWeatherDescription = new JTextArea();
		txtrWeatherDescription.setBackground(SystemColor.control);
		txtrWeatherDescription.setLineWrap(true);
		txtrWeatherDescription.setEditable(false);
		txtrWeatherDescription.setFont(new Font("Tahoma", Font.PLAIN, 11));
		add(txtrWeatherDescription, "cell 0 2 3 1,grow");

		btNewWeatherSet = new JButton("New Table");
		add(btNewWeatherSet, "cell 2 3,alignx right,growy");

		lblStartDate = new JLabel("01.01.2010");
		add(lblStartDate, "cell 0 1,alignx left,growy");

		lblTypeOut = new JLabel("Daily");
		add(lblTypeOut, "cell 1 0,alignx left,growy");

		lblTo = new JLabel("to: ");
		add(lblTo, "cell 0 1");

		lblEndDate = new JLabel("31.12.2010");
		add(lblEndDate, "cell 0 1,alignx left,growy");
	}
	
	/**
	 * Must be called once after construction; each further call adds another pair of listeners, so
	 * every event would be handled twice.
	 */
	public void init(){
		/*
		 * jcbWeather Action Listener
		 */
		jcbWeather.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// A selection is null while the items are being removed, so metadata is only read
				// for a real choice made by the user.
				if (jcbWeather.getSelectedItem() != null && isUser) {
					try {
						displayMetadata();
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
		/*
		 * Create BUTTON Action Listener
		 */
		btNewWeatherSet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Each click builds a fresh dialog and a fresh jComboBoxType, replacing the field
				// that btAddWeatherSetActionPerformed reads.
				NewWeatherSetDialog = new NewTableDialog("New Weather Set");
				NewWeatherSetDialog.setLocationRelativeTo(null);
				
				NewWeatherSetDialog.jLabelType.setText("Type:");
				jComboBoxType = new JComboBox<String>();
				jComboBoxType.setBounds(94, 40, 240, 23);
				jComboBoxType.addItem("Daily");
				jComboBoxType.addItem("Monthly");
				NewWeatherSetDialog.contentPanel.add(jComboBoxType);

				NewWeatherSetDialog.btAdd.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							btAddWeatherSetActionPerformed(evt);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});
				NewWeatherSetDialog.setVisible(true);
			}
		});		
	}

	public void loadItems() throws SQLException, ParseException {
		
		// Appends every set name without clearing the list first, so a second call lists each name
		// twice. It then selects the name saved under the "weatherset" preference, or "" if none
		// is saved, and shows that set's metadata.
		ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		conn.setInUse(true);
		Statement stmt = conn.getStatement();
		isUser = false;
		ResultSet resultSet = stmt.executeQuery("SELECT Name, Description FROM 0_WeatherSets");
		while(resultSet.next()) {
			jcbWeather.addItem(resultSet.getString("Name"));
		}
		try {
			jcbWeather.setSelectedItem(GUI.getDynamicMe().prefs.get("weatherset", ""));
		} catch (Exception e) {
			jcbWeather.setSelectedIndex(0);
		}
		isUser = true;
		stmt.close();
		conn.setInUse(false);
		displayMetadata();
	}
	
	public void displayMetadata() throws SQLException, ParseException {
		
		ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		conn.setInUse(true);
		Statement stmt = conn.getStatement();
		// Requires a selection; a null selected item would fail here.
		String name = jcbWeather.getSelectedItem().toString();

		// query WEATHER METADATA
		ResultSet resultSet = stmt.executeQuery("SELECT * FROM 0_WeatherSets WHERE Name='" + name.replace("'", "''") + "';");
		// The result of next is not checked, so a name with no row in 0_WeatherSets makes the
		// getString calls below throw.
		resultSet.next();
		lblTypeOut.setText(resultSet.getString("Type"));
		txtrWeatherDescription.setText(resultSet.getString("Description"));

		// query used weather data for scope
		resultSet = stmt.executeQuery("SELECT DISTINCT WEATHER_ID FROM " + weatherTable(name));
		// The connection is released before getStartdate and getEnddate run, since each of them
		// borrows a connection of its own.
		stmt.close();
		conn.setInUse(false);
		lblStartDate.setText(getStartdate());
		lblEndDate.setText(getEnddate());

		// clamp planting and harvest dates to the range covered by the weather data

		GregorianCalendar startDate = new GregorianCalendar();
		GregorianCalendar endDate = new GregorianCalendar();
		GregorianCalendar GUIstartDate = new GregorianCalendar();
		GregorianCalendar GUIendDate = new GregorianCalendar();

		// The labels are parsed with the same dd.MM.yyyy pattern they were formatted with, so
		// "01.01.2010" becomes midnight on 1 January 2010.
		startDate.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(lblStartDate.getText()));
		endDate.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(lblEndDate.getText()));
		GUIstartDate.setTime(GUI.getDynamicMe().ProcessPanel.VariablesPanel.datechooserPlant.getDate());
		GUIendDate.setTime(GUI.getDynamicMe().ProcessPanel.VariablesPanel.datechooserHarve.getDate());

		// With data from 01.01.2010 to 31.12.2010, a plant date of 15.12.2009 resets to 01.01.2010
		// and a harvest date of 05.02.2011 resets to 31.12.2010. Outside the span on either side,
		// plant moves to the start and harvest to the end; the two dates are not compared with
		// each other.
		if (GUIstartDate.getTime().before(startDate.getTime()) || GUIstartDate.getTime().after(endDate.getTime())) {
			System.out.println("IS BEFORE UND MUSS CHANGED!");
			GUI.getDynamicMe().ProcessPanel.VariablesPanel.datechooserPlant.setDate(startDate.getTime());
		}

		if (GUIendDate.getTime().after(endDate.getTime()) || GUIendDate.getTime().before(startDate.getTime())) {
			System.out.println("IS AFTER UND MUSS CHANGED!");
			GUI.getDynamicMe().ProcessPanel.VariablesPanel.datechooserHarve.setDate(endDate.getTime());
		}
		
	}

	/**
	 * Replaces the list of names with the listener muted. Swing's default model selects the first
	 * name added to an empty list. Labels and metadata are not refreshed.
	 */
	public void update() throws SQLException{
		
		ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		conn.setInUse(true);
		Statement stmt = conn.getStatement();
		isUser = false;
		ResultSet resultSet = stmt.executeQuery("SELECT * FROM 0_WeatherSets");
		jcbWeather.removeAllItems();
		while(resultSet.next()) {
			jcbWeather.addItem(resultSet.getString("Name"));
		}
		isUser = true;
		stmt.close();
		conn.setInUse(false);
		
	}
	
	/**
	 * Shows only WTable, then disables the panel and its children, so the selection cannot change.
	 */
	public void setOff(String WTable){
		isUser = false;
		jcbWeather.removeAllItems();
		jcbWeather.addItem(WTable);
		isUser = true;
		setEnabled(false);
		setComponentsEnable(false);
	}
	
	public void setOn() throws SQLException{
		update();
		setEnabled(true);
		setComponentsEnable(true);
	}
	
	/**
	 * Covers direct children only; every control here is added directly to the panel.
	 */
	public void setComponentsEnable(boolean value){
		
		for (Component comp : getComponents()) {
				comp.setEnabled(value);
			}
	}

	/**
	 * Earliest W_DATE of the selected set, e.g. 2010-01-01 gives "01.01.2010"; it returns "" when
	 * nothing is selected. An empty table gives a null MIN, which DateFormat.format rejects.
	 */
	private String getStartdate() throws SQLException {
		
		ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		conn.setInUse(true);
		Statement stmt = conn.getStatement();
		String returnable = "";
		ResultSet resultSet;
		
		if (jcbWeather.getSelectedItem() != null) {
			resultSet = stmt.executeQuery("SELECT MIN(W_DATE) FROM "
					+ weatherTable(jcbWeather.getSelectedItem().toString()) + ";");
			resultSet.next();
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			returnable = df.format(resultSet.getDate(1));
		}
		stmt.close();
		conn.setInUse(false);
		return returnable;
	}

	/**
	 * Mirrors getStartdate with MAX, giving the last covered day.
	 */
	private String getEnddate() throws SQLException {
		ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		conn.setInUse(true);
		Statement stmt = conn.getStatement();
		String returnable = "";
		ResultSet resultSet;
		
		if (jcbWeather.getSelectedItem() != null) {
			resultSet = stmt.executeQuery("SELECT MAX(W_DATE) FROM "
					+ weatherTable(jcbWeather.getSelectedItem().toString()) + ";");
			resultSet.next();
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			returnable = df.format(resultSet.getDate(1));
		}
		stmt.close();
		conn.setInUse(false);
		return returnable;
	}

	/**
	 * Maps a set name to its bracketed table identifier, e.g. "Berlin 2010" gives "[8_Berlin
	 * 2010]". A ']' would end the identifier early, so such names are refused.
	 */
	private static String weatherTable(String name) throws SQLException {
		if (name.indexOf(']') >= 0) {
			throw new SQLException("Invalid weather set name: " + name);
		}
		return "[8_" + name + "]";
	}

	/**
	 * Builds the definition of table "8_"+name from the rows of 2_WeatherSetModel (field name,
	 * type code, auto-increment flag). It creates and registers the table only if none exists yet.
	 * Otherwise nothing is written and no message appears, but the dialog still closes and its
	 * fields clear.
	 */
	private void btAddWeatherSetActionPerformed(ActionEvent evt) throws SQLException {
		
		ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		conn.setInUse(true);
		Statement stmt = conn.getStatement();
		
		// TABLES
		
		boolean erfolg = false;
		
		// WEATHER DATA TABLE
		
		AccessTableDefinition WeatherSetTable = new AccessTableDefinition("8_" + NewWeatherSetDialog.jTextFieldName.getText());
		ResultSet resultSet = stmt.executeQuery("SELECT FieldName,Type,Autowert FROM 2_WeatherSetModel");
		while(resultSet.next()) {
			String name = resultSet.getString("FieldName");
			WeatherSetTable.addColumn(name, resultSet.getInt("Type"));
			if(resultSet.getBoolean("Autowert")) WeatherSetTable.setAutoIncrementKey(name);
		}
		stmt.close();
		conn.setInUse(false);
		if (! WeatherSetTable.checkTableExistence()) {
			WeatherSetTable.createTable();
			WeatherSetTable.verifyTableStructure();

			String Query = "INSERT INTO 0_WeatherSets (Name, Type, Description) VALUES ("
					+ "'" + NewWeatherSetDialog.jTextFieldName.getText().replace("'", "''") + "', "
					+ "'" + jComboBoxType.getSelectedItem().toString() + "', "
					+ "'" + NewWeatherSetDialog.jTextAreaDescription.getText().replace("'", "''") + "');";

			stmt = conn.getStatement();
			stmt.execute(Query);
			stmt.close();
			erfolg = true;
		}

		// The dialog closes whether or not a table was created.
		NewWeatherSetDialog.setVisible(false);

		if (erfolg)	{
			JOptionPane.showMessageDialog(this, "The new WeatherSet table was created.", "Report", JOptionPane.INFORMATION_MESSAGE);
			update();
		}
		
		NewWeatherSetDialog.jTextFieldName.setText("");
		NewWeatherSetDialog.jTextAreaDescription.setText("");
	}
}
