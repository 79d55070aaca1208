/*
 * Lets the user pick a terrain, shows its description and number of fields, and creates new
 * terrain tables. loadItems fills the box from 0_Terrains, restores the "terrain" preference, and
 * then calls displayMetadata. displayMetadata reads the description from 0_Terrains and counts the
 * distinct fields in the data table named "7_" plus the terrain name. init attaches the listeners,
 * and each call adds another set. Each press of New Table opens a new modal dialog; its Add button
 * builds the "7_" table from the column list in 2_TerrainModel and lists the terrain in
 * 0_Terrains.
 */
package biomass.gui;

import biomass.GUI;

import database.DatabaseManager;
import database.ReusableConnection;
import database.access.AccessTableDefinition;

import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class LocationPanel extends JPanel {

	private static final long serialVersionUID = 5653769291758335266L;

	private NewTableDialog NewTerrainDialog;
	private JButton btNewTerrain;
	public JComboBox<String> jcbTerrain;
	protected JTextArea txtrTerrainDescription;
	protected VariablesPanel VariablesPanel;
	protected JLabel lblFieldsOut;
	/**
	 * Set to false while loadItems fills the box, so the selection changes this causes do not each
	 * run displayMetadata; loadItems runs it once at the end.
	 */
	private boolean isUser = true;

	public LocationPanel() {
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Location Selection", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		setLayout(new MigLayout("", "[130px:130px:130px][120px:120px:120px]", "[20px:20px:20px][18px:18px:18px][40px:40px:40px][20px:20px:20px]"));

		jcbTerrain = new JComboBox<String>();
		add(jcbTerrain, "cell 0 0,alignx left,growy");

		JLabel lblFelderAnzahl = new JLabel("Number of Fields:");
		lblFelderAnzahl.setFont(new Font("Tahoma", Font.PLAIN, 11));
		add(lblFelderAnzahl, "flowx,cell 0 1,alignx left,aligny center");
		
		txtrTerrainDescription = new JTextArea();
		txtrTerrainDescription.setBackground(SystemColor.control);
		txtrTerrainDescription.setLineWrap(true);
		txtrTerrainDescription.setEditable(false);
		txtrTerrainDescription.setFont(new Font("Tahoma", Font.PLAIN, 11));
		add(txtrTerrainDescription, "cell 0 2 2 1,grow");

		lblFieldsOut = new JLabel("10");
		add(lblFieldsOut, "cell 0 1,alignx left,aligny center");
		
		btNewTerrain = new JButton("New Table");
		add(btNewTerrain, "cell 1 3,alignx right,aligny center");
	}

	public void init() {
		jcbTerrain.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				// The null check covers removeAllItems in clear(), which leaves nothing selected.
				if (jcbTerrain.getSelectedItem() != null && isUser) {
					try {
						displayMetadata();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		btNewTerrain.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NewTerrainDialog = new NewTableDialog("New Terrain");
				NewTerrainDialog.setLocationRelativeTo(null);
				// The listener is attached before setVisible because the dialog is modal, and
				// setVisible blocks until the dialog is hidden.
				NewTerrainDialog.btAdd.addActionListener(new ActionListener(){
					public void actionPerformed(final ActionEvent evt) {
						try {
							btAddTerrainActionPerformed(evt);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});

				NewTerrainDialog.setVisible(true);
			}
		});
	}
	
	public void loadItems() throws SQLException  {
		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true); 

		final Statement stmt = reconn.getStatement();
		isUser = false;

		ResultSet resultSet = stmt.executeQuery("SELECT Name FROM 0_Terrains");
		while (resultSet.next()) {
			jcbTerrain.addItem(resultSet.getString(1));
		}
		try {
			// A saved name that is not in the list keeps the current selection, and the catch
			// selects the first entry only if selecting throws.
			jcbTerrain.setSelectedItem(GUI.getDynamicMe().prefs.get("terrain", ""));
		} catch (Exception e) {
			jcbTerrain.setSelectedIndex(0);
		}
		isUser = true;
		
		stmt.close();
		reconn.setInUse(false);
		// displayMetadata calls toString on the selection, so the box must hold a selected terrain
		// by this point.
		displayMetadata();
	}
	
	public void clear() {
		this.jcbTerrain.removeAllItems();
		this.lblFieldsOut.setText("0");
		this.txtrTerrainDescription.setText("description...");
	}
	
	public void displayMetadata() throws SQLException {
		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true); 
		
		final Statement stmt = reconn.getStatement();

		String name = this.jcbTerrain.getSelectedItem().toString();
		
		// The name is bound as a parameter, and the following next() call expects the terrain to
		// have a row.
		PreparedStatement query = stmt.getConnection().prepareStatement("SELECT Description FROM 0_Terrains WHERE Name=?");
		query.setString(1, name);
		ResultSet resultSet = query.executeQuery();
		resultSet.next();
		String description = resultSet.getString(1);
		query.close();
		this.txtrTerrainDescription.setText(description);
		// The count comes from the terrain's own data table; for example, a terrain named North is
		// counted from "7_North".
		this.lblFieldsOut.setText(String.valueOf(this.calculateFields("7_"+name)));

		stmt.close();
		reconn.setInUse(false);
	}
	
	private int calculateFields(String Tablename) throws SQLException {
		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true); 
		
		final Statement stmt = reconn.getStatement();

		int fields = 0;
		// The table name is joined into the SQL text. The subquery keeps one row per FIELD_NO, so
		// FIELD_NO values 1, 1, 2, 3 give a count of 3.
		ResultSet resultSet = stmt.executeQuery("SELECT COUNT(FIELD_NO) "			
				+ "FROM (SELECT DISTINCT FIELD_NO FROM "	+ Tablename	+ ");");
		resultSet.next();
		fields = resultSet.getInt(1);		
		
		stmt.close();
		reconn.setInUse(false);
		
		return fields;
	}
	
	private void btAddTerrainActionPerformed(final ActionEvent evt) throws SQLException {
		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true); 

		Statement stmt = reconn.getStatement();
		boolean erfolg = false;
		
		// step one: get model and create table
		AccessTableDefinition TerrainTable = new AccessTableDefinition(
				"7_"+NewTerrainDialog.jTextFieldName.getText());

		ResultSet resultSet = stmt.executeQuery("SELECT FieldName,Type,Autowert "
															  + "FROM 2_TerrainModel");
		while (resultSet.next()) {
			String name = resultSet.getString("FieldName");

			// A model row whose Autowert flag is true also becomes the auto-increment key; every
			// row is added as a column with its Type code.
			if (resultSet.getBoolean("Autowert"))
				TerrainTable.setAutoIncrementKey(name);

			TerrainTable.addColumn(name,
					resultSet.getInt("Type"));
		}
		
		// The statement used for the model query is closed, and a new one is taken from the same
		// pooled connection for the insert.
		stmt.close();
		stmt = reconn.getStatement();

		// If a table with this name already exists, nothing is created or inserted, the dialog
		// still closes, and no message is shown.
		if (!TerrainTable.checkTableExistence()) {
			TerrainTable.createTable();
			TerrainTable.verifyTableStructure();

			// The terrain is listed in 0_Terrains, with the dialog's name and description, only
			// after its table has been created and verified.
			final PreparedStatement insert = stmt.getConnection().prepareStatement(
					"INSERT INTO 0_Terrains (Name, Description) VALUES (?, ?)");
			insert.setString(1, NewTerrainDialog.jTextFieldName.getText());
			insert.setString(2, NewTerrainDialog.jTextAreaDescription.getText());
			insert.execute();
			insert.close();
			erfolg = true;
		}
		
		stmt.close();
		reconn.setInUse(false);
		
		NewTerrainDialog.setVisible(false);
		if (erfolg) {
			JOptionPane.showMessageDialog(this,
					"The new Terrain table was created.", "Report",
					JOptionPane.INFORMATION_MESSAGE);
			this.jcbTerrain.addItem(NewTerrainDialog.jTextFieldName.getText());
		}

		// The inputs are emptied after every attempt, whether or not a table was created.
		NewTerrainDialog.jTextFieldName.setText("");
		NewTerrainDialog.jTextAreaDescription.setText("");
	}

}
