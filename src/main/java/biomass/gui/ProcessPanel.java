/*
 * Builds the simulation setup screen from four sub-panels and starts a run from the values they
 * hold. The constructor puts location and weather side by side, with growth and variables below
 * across both columns, and a right-aligned control strip holding the log checkbox and the start
 * button. init, clear and loadItems only pass the call on to the sub-panels. Pressing start
 * switches to tab 1. A SwingWorker then gathers the selections into three string maps, a flag and
 * four dates, saves each under a preference key, and runs a biomass.Process with them on the
 * worker thread.
 */
package biomass.gui;

import biomass.GUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ProcessPanel extends JPanel {
	private static final long serialVersionUID = 2343547723389128203L;
	/**
	 * Left public; the worker below reads the sub-panels' combo boxes, text fields, checkbox and
	 * date choosers through these fields.
	 */
	public biomass.gui.LocationPanel LocationPanel;
	public biomass.gui.WeatherPanel WeatherPanel;
	public biomass.gui.VariablesPanel VariablesPanel;
	public biomass.gui.GrowthPanel GrowthPanel;
	public JCheckBox chckbxLog;
	public JProgressBar progressBar;
	public JButton btStartSimulation;
	
	protected biomass.Process pr;
	
	private JPanel controls, panel;

	/**
	 * Create the panel.
	 */
	public ProcessPanel() {
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		// Each column and row has equal min, preferred and max sizes, so the grid stays 660 by 456
		// pixels whatever the window size: columns of 280 and 380, rows of 160, 64 and 232.
		panel.setLayout(new MigLayout("", "[280px:280px:280px][380px:380px:380px]", "[160px:160px:160px][64px:64px:64px][232px:232px:232px]"));
		// At NORTH the grid keeps its preferred height, and the control strip at SOUTH stays at
		// the bottom edge, leaving any spare height between them.
		add(panel, BorderLayout.NORTH);
		
		controls = new JPanel();
		controls.setBorder(new EmptyBorder(2, 4, 2, 4));
		controls.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		add(controls, BorderLayout.SOUTH);
		
		LocationPanel = new LocationPanel();
		panel.add(LocationPanel, "cell 0 0,grow");
		
		WeatherPanel = new WeatherPanel();
		panel.add(WeatherPanel, "cell 1 0,grow");
		
		GrowthPanel = new GrowthPanel();
		// "cell 0 1 2 1" places growth at column 0, row 1, spanning two columns and one row;
		// variables uses the same span on row 2.
		panel.add(GrowthPanel, "cell 0 1 2 1,grow");
		
		VariablesPanel = new VariablesPanel();
		panel.add(VariablesPanel, "cell 0 2 2 1,grow");
		
		chckbxLog = new JCheckBox("Log Process");
		controls.add(chckbxLog);
		
		btStartSimulation = new JButton("Start Simulation");
		btStartSimulation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The tab switch happens on the event thread before the run is handed to the
				// background worker.
				GUI.setTab(1);
				btStartSimulationActionPerformed();
			}
		});
		controls.add(btStartSimulation);
	}
	
	public void init() {
		// Logging is switched on each time init runs.
		chckbxLog.setSelected(true);
		
		LocationPanel.init();
		WeatherPanel.init();
		VariablesPanel.init();
	}
	
	public void clear() {
		LocationPanel.clear();
		// Only the weather and crop combo boxes are emptied here; the location panel clears
		// itself.
		WeatherPanel.jcbWeather.removeAllItems();
		GrowthPanel.jcbCult.removeAllItems();
	}
	
	public void loadItems() {
		// Load order is location, weather, growth. An SQLException or ParseException skips the
		// remaining loads and is only printed.
		try {
			LocationPanel.loadItems();
			WeatherPanel.loadItems();
			GrowthPanel.loadItems();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void btStartSimulationActionPerformed() {
		try{
			// Void, Void: the worker returns nothing and publishes no interim results, so its only
			// outcome is success or the exception that done() reads.
			SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
	            @Override
	            protected Void doInBackground() throws Exception { 
	    			HashMap<String, String> vars = new HashMap<String, String>();
	    			// A combo box with no selection gives null here, and toString then throws,
	    			// which ends the run and is reported through done().
	    			vars.put("terrain", LocationPanel.jcbTerrain.getSelectedItem().toString());
	    			vars.put("culture", GrowthPanel.jcbCult.getSelectedItem().toString());
	    			vars.put("weatherset", WeatherPanel.jcbWeather.getSelectedItem().toString());
	   
	    			HashMap<String, String> crop_vars = new HashMap<String, String>();
	    			crop_vars.put("devst_harv", VariablesPanel.textDevsth.getText());
	    			crop_vars.put("co2con", VariablesPanel.textCO2Con.getText());
	    			crop_vars.put("irristart", VariablesPanel.textIrriStart.getText());
	    			crop_vars.put("irrimid", VariablesPanel.textIrriMid.getText());
	    			crop_vars.put("irriend", VariablesPanel.textIrriEnd.getText());
	    			crop_vars.put("nstart", VariablesPanel.textNStart.getText());
	    			crop_vars.put("nmid", VariablesPanel.textNMid.getText());
	    			crop_vars.put("nend", VariablesPanel.textNEnd.getText());
	    			
	    			HashMap<String, String> growth_vars = new HashMap<String, String>();
	    			growth_vars.put("g_engine", GrowthPanel.jcbGE.getSelectedItem().toString());
	    			growth_vars.put("et0", GrowthPanel.jcbET0.getSelectedItem().toString());
	   
	    			boolean nsim = VariablesPanel.chckbxNsim.isSelected();
	   
	    			// Any date left empty is null, so the getTime calls below throw before Process
	    			// is ever built.
	    			Date plant_date = VariablesPanel.datechooserPlant.getDate();
	    			Date harve_date = VariablesPanel.datechooserHarve.getDate();
	    			Date nmid_date = VariablesPanel.datechooserNMid.getDate();
	    			Date nend_date = VariablesPanel.datechooserNEnd.getDate();
	    			
	    			// Inputs are written to preferences before the run starts, so they are kept
	    			// even if the simulation then fails.
	    			GUI.getDynamicMe().prefs.put("terrain", vars.get("terrain"));
	    			GUI.getDynamicMe().prefs.put("culture", vars.get("culture"));
	    			GUI.getDynamicMe().prefs.put("weatherset", vars.get("weatherset"));
	    			
	    			GUI.getDynamicMe().prefs.put("devst_harv", crop_vars.get("devst_harv"));
	    			GUI.getDynamicMe().prefs.put("co2con", crop_vars.get("co2con"));
	    			GUI.getDynamicMe().prefs.put("irristart", crop_vars.get("irristart"));
	    			GUI.getDynamicMe().prefs.put("irrimid", crop_vars.get("irrimid"));
	    			GUI.getDynamicMe().prefs.put("irriend", crop_vars.get("irriend"));
	    			GUI.getDynamicMe().prefs.put("nstart", crop_vars.get("nstart"));
	    			GUI.getDynamicMe().prefs.put("nmid", crop_vars.get("nmid"));
	    			GUI.getDynamicMe().prefs.put("nend", crop_vars.get("nend"));
	    			
	    			GUI.getDynamicMe().prefs.put("g_engine", growth_vars.get("g_engine"));
	    			GUI.getDynamicMe().prefs.put("et0", growth_vars.get("et0"));
	    			
	    			// Dates are stored as milliseconds since the epoch in decimal text; for
	    			// example, a date one day past the epoch is saved as "86400000".
	    			GUI.getDynamicMe().prefs.put("dateHarve", String.valueOf(harve_date.getTime()));
	    			GUI.getDynamicMe().prefs.put("datePlant", String.valueOf(plant_date.getTime()));
	    			GUI.getDynamicMe().prefs.put("dateNmid", String.valueOf(nmid_date.getTime()));
	    			GUI.getDynamicMe().prefs.put("dateNend", String.valueOf(nend_date.getTime()));
	   
	    			// run() executes synchronously on the worker thread, so doInBackground returns
	    			// only after the whole simulation finishes.
	    			new biomass.Process(vars, crop_vars, growth_vars, nsim, plant_date, harve_date, nmid_date, nend_date, 0).run();
					return null;
	            }

	            // get() hands on what doInBackground threw, so it reaches the same handler as below.
	            @Override
	            protected void done() {
	            	try {
	            		get();
	            	} catch (Exception failed) {
	            		GUI.getDynamicMe().printLine("Während der Berechnung ist ein Fehler aufgetreten. " +
	            				"Versuchen Sie anhand des Backtraces den Fehler zu finden und zu beheben!");
	            		GUI.getDynamicMe().handleStackTrace(failed);
	            	}
	            }
			};
			// execute returns at once, so the outer catch sees only errors raised while building
			// or scheduling the worker, not those raised during the run.
			worker.execute();
		}catch(Exception failed){
			GUI.getDynamicMe().printLine("Während der Berechnung ist ein Fehler aufgetreten. " +
					"Versuchen Sie anhand des Backtraces den Fehler zu finden und zu beheben!");
			GUI.getDynamicMe().handleStackTrace(failed);
		}
	}
}
