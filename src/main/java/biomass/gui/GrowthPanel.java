/*
 * Offers three choices for a run: a culture read from the database, and a growth engine and an ET0
 * method from fixed lists. The constructor only lays out the labels and boxes. loadItems must run
 * once a database connection exists; it fills the culture box from the 1_Crops table and restores
 * the last choices saved in the GUI preferences under "culture", "g_engine" and "et0".
 */
package biomass.gui;

import biomass.GUI;

import database.DatabaseManager;
import database.ReusableConnection;

import java.awt.Font;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GrowthPanel extends JPanel {

	private static final long serialVersionUID = -5838887793015452066L;
	public JComboBox<String> jcbET0;
	public JComboBox<String> jcbGE;
	public JComboBox<String> jcbCult;
	private JLabel lblEt0; 
	private JLabel lblGE; 
	private JLabel lblCult;

	public GrowthPanel() {
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Culture and Growth Engine Selection", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each column constraint gives the minimum, preferred and maximum width, so the three
		// columns stay fixed at 160, 160 and 100 pixels.
		setLayout(new MigLayout("", "[160px:160px:160px][160px:160px:160px][100px:100px:100px]", "[30px]"));
		
		lblCult = new JLabel("Culture:");
		lblCult.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCult.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		lblGE = new JLabel("G-Engine:");
		lblGE.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGE.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		lblEt0 = new JLabel("ET0:");
		lblEt0.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEt0.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		jcbCult = new JComboBox<String>();
		jcbET0 = new JComboBox<String>();
		
		jcbET0.addItem("Biostar");
		jcbET0.addItem("Blaney_Criddle");
		jcbET0.addItem("Turc");
		jcbET0.addItem("Penman_Monteith");
		jcbET0.addItem("Ensemble");
		
		jcbGE = new JComboBox<String>();
		jcbGE.addItem("CO2");
		jcbGE.addItem("RUE");
		jcbGE.addItem("WP");
		jcbGE.addItem("BTR");
		jcbGE.addItem("Ensemble");
		
		
		// flowx lets a label and its box share one cell side by side, and each label is added
		// before its box, so it sits to the left of the box.
		add(lblCult, "flowx,cell 0 0");
		add(lblGE, "flowx,cell 1 0");
		add(lblEt0, "flowx,cell 2 0");
		add(jcbET0, "cell 2 0");
		add(jcbGE, "cell 1 0");
		add(jcbCult, "cell 0 0");
	}
	
	public void loadItems() throws SQLException {
		ReusableConnection reconn = DatabaseManager.reusableconnectionList
				.get(DatabaseManager.getUsableConnectionIndex());
		// The pooled connection is marked busy while the names are read and is released after the
		// statement closes; crop names are appended to whatever the box already holds.
		reconn.setInUse(true);
		
		final Statement stmt = reconn.getStatement();
		ResultSet resultSet = stmt.executeQuery("SELECT Name FROM 1_Crops");
		
		while (resultSet.next()) {
			jcbCult.addItem(resultSet.getString(1));
		}
		try {
			// A saved name that is not among the items leaves the selection unchanged, and the
			// catch selects the first entry only if selecting throws.
			jcbCult.setSelectedItem(GUI.getDynamicMe().prefs.get("culture",
			""));
			} catch (Exception e) {
			jcbCult.setSelectedIndex(0);
		}
		try {
			jcbET0.setSelectedItem(GUI.getDynamicMe().prefs.get("et0", ""));
			} catch (Exception e) {
			jcbET0.setSelectedIndex(0);
		}
		try {
			jcbGE.setSelectedItem(GUI.getDynamicMe().prefs.get("g_engine",
			""));
			} catch (Exception e) {
			jcbGE.setSelectedIndex(0);
		}
		
		stmt.close();
		reconn.setInUse(false);
	}

}
