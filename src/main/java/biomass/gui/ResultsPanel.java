/*
 * Shows stored simulation results as a table, chosen by result set and run number from two combo
 * boxes. loadItems fills the result names from 0_Results and picks the last one. It then loads
 * that result's run numbers from its 9_ table, picks the last run and fills the table, whose
 * headers come from 2_ResultsModel. Each query takes a pooled connection, marks it in use and
 * marks it free afterwards. The isUser flag is cleared around programmatic combo changes so the
 * item listeners, which are attached only by init, ignore those changes.
 */
package biomass.gui;

import database.DatabaseManager;
import database.ReusableConnection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class ResultsPanel extends JPanel {
	private static final long serialVersionUID = 6206638233163355677L;
	protected JComboBox<String> jcbResults;
	private JComboBox<String> jcbRunnrs;
	private JTable rTable;
	private JPanel panel;
	/**
	 * True while combo changes should trigger reloading; each method that changes the boxes sets
	 * it false first and back to true afterwards.
	 */
	private boolean isUser = true;
	
	/**
	 * Create the panel.
	 */
	public ResultsPanel(String label) {
		this.rTable = new JTable(new DefaultTableModel());
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(2, 4, 2, 4));
		
		JLabel lblResultTables = new JLabel(label);
		JLabel lblRunNr = new JLabel("Run Nr.:");
		
		lblResultTables.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		this.jcbResults = new JComboBox<String>();
		this.jcbRunnrs = new JComboBox<String>();
		
		panel.setLayout(new MigLayout("", "[55px][173px][41px][173px]", "[20px]"));
		panel.add(lblResultTables, "cell 0 0,alignx left,aligny center");
		panel.add(jcbResults, "cell 1 0,growx,aligny center");
		panel.add(lblRunNr, "cell 2 0,alignx left,aligny center");
		panel.add(jcbRunnrs, "cell 3 0,growx,aligny center");
		
		JScrollPane tablePane = new JScrollPane(this.rTable);
		
		add(panel, BorderLayout.NORTH);
		add(tablePane, BorderLayout.CENTER);
	}

	public void loadItems() throws SQLException{
		this.clear();
		this.updateResults();
		this.isUser = false;
			// getItemCount() - 1 selects the last result; with no items it is -1, which clears the
			// selection instead of throwing.
			this.jcbResults.setSelectedIndex(this.jcbResults.getItemCount() - 1);
		this.isUser = true;
		
		// Run numbers are fetched only when a result exists, because their query is built from the
		// selected result name.
		if (this.jcbResults.getItemCount() > 0){
			this.updateRunnumbers();
		}
		
		this.isUser = false;
			this.jcbRunnrs.setSelectedIndex(this.jcbRunnrs.getItemCount() - 1);
		this.isUser = true;
		
		// Either box can be empty, and in that case the table keeps its previous contents.
		if(this.jcbResults.getSelectedItem() != null && this.jcbRunnrs.getSelectedItem() != null){
			this.fillTable(this.jcbResults.getSelectedItem().toString(), this.jcbRunnrs.getSelectedItem().toString());
		}
	}
	
	private void fillTable(String result, String runnr) throws SQLException{
		// Headers are queried again on every fill; setDataVector then replaces rows and columns
		// together, and the model pads or cuts each row to the header count.
		Vector<Object> headers = this.getHeaders();
		Vector<Vector<Object>> elements = this.getElements(this.jcbResults.getSelectedItem().toString(), this.jcbRunnrs.getSelectedItem().toString());
		((DefaultTableModel) this.rTable.getModel()).setDataVector(elements, headers);
	}
	
	public void updateResults() throws SQLException{
		System.out.println("updateresults");
		this.isUser = false;
			ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
			reconn.setInUse(true);
			Statement stmt = reconn.getStatement();
		try {
			ResultSet resultSet = stmt.executeQuery("SELECT Name FROM 0_Results");
			// Items are appended without clearing first, so callers empty the box beforehand, as
			// loadItems does through clear().
			while(resultSet.next()){
				this.jcbResults.addItem(resultSet.getString("Name"));
			}
		} finally {
			stmt.close();
			reconn.setInUse(false);
			this.isUser = true;
		}
	}
	
	public void updateRunnumbers() throws SQLException{
		this.isUser = false;
			ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
			reconn.setInUse(true);
			Statement stmt = reconn.getStatement();
		try {
			// The selected result name picks the table: a result named X is read from 9_X, and
			// each distinct RUNNUM becomes one text item.
			ResultSet resultSet = stmt.executeQuery(new StringBuilder("SELECT DISTINCT RUNNUM FROM 9_").append(this.jcbResults.getSelectedItem().toString()).append(";").toString());
			while(resultSet.next()){
				this.jcbRunnrs.addItem(resultSet.getString("RUNNUM"));
			}
			System.out.println("runnumbers Updated!");
		} finally {
			// Also when the query fails, so the connection is given back and later picks are not
			// ignored.
			stmt.close();
			reconn.setInUse(false);
			this.isUser = true;
		}
	}
	
	private void clear(){
		this.isUser = false;
			this.jcbResults.removeAllItems();
			this.jcbRunnrs.removeAllItems();
		this.isUser = true;
	}
	
	/**
	 * One header for each FieldName row, in the order the query returns them.
	 */
	private Vector<Object> getHeaders() throws SQLException{
		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true);
		Statement stmt = reconn.getStatement();
			
			Vector<Object> headers = new Vector<Object>();
			ResultSet resultSet = stmt.executeQuery("SELECT FieldName FROM 2_ResultsModel;");
			while(resultSet.next()){
				headers.addElement(resultSet.getString("FieldName"));
			}
			
			stmt.close();
		reconn.setInUse(false);
		return headers;
	}
	
	private Vector<Vector<Object>> getElements(String tableName, String runnr) throws SQLException{
		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true);
		Statement stmt = reconn.getStatement();
			
			Vector<Vector<Object>> elements = new Vector<Vector<Object>>();
		try {
			ResultSet rs = stmt.executeQuery(new StringBuilder("SELECT * FROM 9_").append(tableName).append(" WHERE RUNNUM = ").append(runnr).append(";").toString());
			while(rs.next()){
				Vector<Object> row = new Vector<Object>();
				// Only the first 15 columns are read, as strings, through the 1-based JDBC indices
				// 1 to 15; a table with fewer columns makes getString throw.
				for (int i = 0; i < 15; i++){
					row.addElement(rs.getString(i + 1));
				}
				elements.addElement(row);
			}
		} finally {
			stmt.close();
			reconn.setInUse(false);
		}
		return elements;
	}
	
	/**
	 * The listeners are attached here, not in the constructor, so before init runs a pick in
	 * either box reloads nothing.
	 */
	public void init(){
		this.jcbResults.addItemListener(this.jcbResultsListener);
		this.jcbRunnrs.addItemListener(this.jcbRunnrsListener);
	}
	
	private ItemListener jcbResultsListener = new ItemListener(){
		@Override
		public void itemStateChanged(ItemEvent event) {
			if (isUser){
				// Removing all run numbers fires the runs listener, which ignores the event
				// because isUser is false.
				isUser = false;
					jcbRunnrs.removeAllItems();
				isUser = true;
					try {
						updateRunnumbers();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				// isUser is true again here, so selecting the last run fires the runs listener and
				// refills the table; with no runs the index is -1 and nothing is selected.
				jcbRunnrs.setSelectedIndex(jcbRunnrs.getItemCount() - 1);
			}
		}
	};
	
	private ItemListener jcbRunnrsListener = new ItemListener(){
		@Override
		public void itemStateChanged(ItemEvent event) {
			if (isUser){
				// A SQLException while filling is only printed, and the table keeps its previous
				// rows.
				try {
					fillTable(jcbResults.getSelectedItem().toString(), jcbRunnrs.getSelectedItem().toString());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
