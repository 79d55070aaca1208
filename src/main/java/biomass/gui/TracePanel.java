/*
 * Builds a Swing panel that plots one variable's values as a line against the day index.
 * loadItems() fills the variable list from the Var column of table 1_VOI, and loadData() supplies
 * a map from variable name to per-day values. Choosing a variable charts each stored value at its
 * list position. The isUser flag keeps the listener from charting while loadItems fills the list,
 * and init() must be called once to attach that listener.
 */
package biomass.gui;

import database.DatabaseManager;
import database.ReusableConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class TracePanel extends JPanel {

  private static final long serialVersionUID = -7556543223796806053L;

  public JComboBox<String> jcbVariables;

  private JPanel setupPanel_center;

  /**
   * False only while loadItems adds items, so the automatic selection of the first entry builds no
   * chart.
   */
  boolean isUser = true;

  /**
   * The chart step needs an entry here for each variable name shown in the list.
   */
  HashMap<String, ArrayList<Float>> traceVars;

  private final ChartPanel chartPanel;

  /**
   * Create the panel.
   */
  public TracePanel() {

    JFreeChart chart = ChartFactory.createBarChart(" - ", "X",
        "Y", null, PlotOrientation.VERTICAL, false,
        false, false);

    this.chartPanel = new ChartPanel(chart);
    chartPanel.setMinimumDrawWidth(0);
    chartPanel.setMinimumDrawHeight(0);
    chartPanel.setMaximumDrawWidth(1920);
    chartPanel.setMaximumDrawHeight(1200);

    chartPanel.setBackground(new Color(255, 160, 122));

    setLayout(new BorderLayout(0, 0));

    JPanel setupPanel = new JPanel();
    setupPanel.setBackground(new Color(192, 192, 192));
    add(setupPanel, BorderLayout.NORTH);
    setupPanel.setLayout(new BorderLayout(0, 0));

    setupPanel_center = new JPanel();
    setupPanel.add(setupPanel_center, BorderLayout.SOUTH);
    setupPanel_center.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

    JLabel lblVariables = new JLabel("Variables:");
    setupPanel_center.add(lblVariables);

    jcbVariables = new JComboBox<>();
    jcbVariables.setEnabled(false);
    setupPanel_center.add(jcbVariables);

    add(chartPanel, BorderLayout.CENTER);

  }

  public void init() {

    jcbVariables.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        jcbVariablesActionPerformed(evt);
      }
    });
  }

  public void loadItems() throws SQLException {

    ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
    reconn.setInUse(true);
    Statement stmt = reconn.getStatement();
    // suppress chart updates while the list is being filled
    isUser = false;
    ResultSet resultSet = stmt.executeQuery("SELECT Var FROM 1_VOI");
    while(resultSet.next()) {
      jcbVariables.addItem(resultSet.getString("Var"));
    }
    // Restored once every row has been added, so later selections chart again.
    isUser = true;
    stmt.close();

    reconn.setInUse(false);
  }

  /**
   * Keeps the caller's map itself, not a copy, so later changes to it show up in the next chart.
   */
  public void loadData(final HashMap<String, ArrayList<Float>> data) {
    this.traceVars = data;
  }

  public void clear() {
    jcbVariables.removeAllItems();
  }

  /**
   * Each list index becomes the x value (day), e.g. values [2.0, 3.5, 1.0] give points (0, 2.0),
   * (1, 3.5) and (2, 1.0).
   */
  private void jcbVariablesActionPerformed(final ActionEvent evt) {
    if ((jcbVariables.getSelectedIndex() > -1) && isUser) {

      String variable = jcbVariables.getSelectedItem().toString();

      ArrayList<Float> values = traceVars.get(variable);

      final int days = values.size();

      final XYSeries series = new XYSeries(variable);

      for (int i = 0; i < days; ++i) {
        series.add(i, values.get(i).floatValue());
      }

      XYSeriesCollection dataset = new XYSeriesCollection();
      dataset.addSeries(series);

      JFreeChart chart = ChartFactory.createXYLineChart(variable, "DAY", variable, dataset, PlotOrientation.VERTICAL,
          false, false, false);

      this.chartPanel.setChart(chart);

    }
  }
}
