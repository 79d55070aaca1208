/*
 * Builds a Swing panel that charts two columns of a chosen database table with JFreeChart. The
 * constructor only lays out the controls and an empty placeholder chart. init() must then be
 * called once to attach the listeners, and loadItems() fills the table list. Picking a table loads
 * its column metadata into both axis lists, and picking an x column decides which chart types are
 * allowed. Show then runs a SELECT, optionally grouped with sum or avg, and renders either a bar
 * chart from a category dataset or a line chart from an XY series. Each database step takes a
 * connection from DatabaseManager's shared list and marks it in use until it is done.
 */
package biomass.gui;

import database.Column;
import database.DatabaseManager;
import database.ReusableConnection;
import database.access.AccessColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class StatisticsPanel extends JPanel {

  private static final long serialVersionUID = -7556543223796806053L;

  /**
   * Both axis lists hold Column objects, and their java.sql.Types code (col.type) decides which
   * chart types are allowed and which dataset a row feeds.
   */
  private JComboBox<Column> jcbXAxis;
  private JComboBox<Column> jcbYAxis;
  public JComboBox<String> jcbTables;

  private JRadioButton jrbLine, jrbBar;
  private JRadioButton jrbSum, jrbAvg;
  private JCheckBox jcheckGroupXAxis;

  private JButton btnAnzeigen;

  private JPanel setupPanel_center;
  private ButtonGroup radioGroupGraphType = new ButtonGroup();
  private ButtonGroup radioGroupSumAvg = new ButtonGroup();


  /**
   * Stays the same component for the panel's lifetime; Show only swaps the chart inside it with
   * setChart.
   */
  private final ChartPanel chartPanel;

  /**
   * Create the panel.
   */
  public StatisticsPanel() {

    // Placeholder bar chart with a null dataset, shown until the first Show.
    JFreeChart chart = ChartFactory.createBarChart(" - ", "X",
        "Y", null, PlotOrientation.VERTICAL, false,
        false, false);

    this.chartPanel = new ChartPanel(chart);
    // A minimum of 0 makes JFreeChart draw at the panel's real size instead of drawing at a larger
    // size and scaling down; above 1920x1200 it draws at that size and scales up.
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

    JLabel lblTables = new JLabel("Datensatz:");
    setupPanel_center.add(lblTables);

    jcbTables = new JComboBox<>();
    setupPanel_center.add(jcbTables);

    JLabel lblXAxis = new JLabel("X-Axis:");
    setupPanel_center.add(lblXAxis);

    jcbXAxis = new JComboBox<>();
    setupPanel_center.add(jcbXAxis);

    JLabel lblYAxis = new JLabel("Y-Axis:");
    setupPanel_center.add(lblYAxis);

    jcbYAxis = new JComboBox<>();
    setupPanel_center.add(jcbYAxis);

    // Line and Bar are exclusive through radioGroupGraphType, with Line as the default.
    jrbLine = new JRadioButton("Line");
    setupPanel_center.add(jrbLine);
    jrbLine.setSelected(true);
    jrbLine.setBackground(new Color(192, 192, 192));
    radioGroupGraphType.add(jrbLine);

    jrbBar = new JRadioButton("Bar");
    setupPanel_center.add(jrbBar);
    jrbBar.setBackground(new Color(192, 192, 192));
    radioGroupGraphType.add(jrbBar);

    // Only while Group is ticked does the query aggregate y, and only then does the Sum/Avg choice
    // reach the SQL.
    this.jcheckGroupXAxis = new JCheckBox("Group");
    setupPanel_center.add(jcheckGroupXAxis);
    jcheckGroupXAxis.setBackground(new Color(192, 192, 192));

    jrbSum = new JRadioButton("Sum");
    setupPanel_center.add(jrbSum);
    jrbSum.setSelected(true);
    jrbSum.setBackground(new Color(192, 192, 192));
    radioGroupSumAvg.add(jrbSum);

    jrbAvg = new JRadioButton("Avg");
    setupPanel_center.add(jrbAvg);
    jrbAvg.setBackground(new Color(192, 192, 192));
    this.radioGroupSumAvg.add(jrbAvg);

    btnAnzeigen = new JButton("Show");
    setupPanel_center.add(btnAnzeigen);

    add(chartPanel, BorderLayout.CENTER);

  }

  public void init() {
    // Maps the x column type to allowed chart types, e.g. VARCHAR disables Line and selects Bar,
    // while DOUBLE disables Bar and selects Line. A type outside these four, such as REAL, selects
    // neither button, so the earlier choice in the group stays.
    jcbXAxis.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        StatisticsPanel.this.chartPanel.repaint();
        if (StatisticsPanel.this.jcbXAxis.getSelectedIndex() > -1) {
          Column col = (Column) StatisticsPanel.this.jcbXAxis.getSelectedItem();
          StatisticsPanel.this.jrbLine.setEnabled(!(col.type == Types.VARCHAR || col.type == Types.TIMESTAMP));
          StatisticsPanel.this.jrbBar.setEnabled(col.type != Types.DOUBLE);

          StatisticsPanel.this.jrbBar.setSelected(col.type == Types.VARCHAR || col.type == Types.INTEGER || col.type == Types.TIMESTAMP);
          StatisticsPanel.this.jrbLine.setSelected(col.type == Types.DOUBLE);
        }
      }
    });

    // SQL failures while charting are only printed; the old chart stays.
    btnAnzeigen.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        try {
          btAnzeigeActionPerformed(e);
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
      }
    });

    // Sum and Avg follow the Group checkbox, enabled only while it is ticked.
    jcheckGroupXAxis.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        StatisticsPanel.this.jrbSum.setEnabled(StatisticsPanel.this.jcheckGroupXAxis.isSelected());
        StatisticsPanel.this.jrbAvg.setEnabled(StatisticsPanel.this.jcheckGroupXAxis.isSelected());
      }
    });

    // Also fires when addItem selects the first entry of an empty list, so the axis lists can be
    // refilled while loadItems runs.
    jcbTables.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        try {
          jcbTablesActionPerformed(evt);
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Lists base tables whose names (column 3, TABLE_NAME) start with 7, 8 or 9. Items are appended,
   * so clear() must run first to avoid duplicates. The axis lists are then emptied and refilled
   * for the selected table, as when a table is picked.
   */
  public void loadItems() throws SQLException {
    ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
    reconn.setInUse(true);
    DatabaseMetaData metadata = reconn.getMetaData();

    if (metadata == null) {
      System.out.println("XCXCXCXCXCXCXCXCMETATADA NULL:_________________");
    }

    // Null catalog, schema and name pattern match all tables; only the "TABLE" type is listed,
    // which leaves out views and system tables.
    ResultSet resultSet = metadata.getTables(null,
        null,
        null ,
        new String[] {"TABLE"});
    while(resultSet.next()) {
      String item = resultSet.getString(3);
      if (item.startsWith("7") || item.startsWith("8") || item.startsWith("9")) {
        jcbTables.addItem(item);
      }
    }
    resultSet.close();
    reconn.setInUse(false);
    this.jcbTablesActionPerformed(null);
  }

  public void clear() {
    jcbTables.removeAllItems();
  }

  /**
   * Reads the current selections, queries the table and replaces the chart. The connection is
   * marked in use even when a selection is missing, and released in both cases.
   */
  private void btAnzeigeActionPerformed(final ActionEvent evt) throws SQLException {
    ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
    reconn.setInUse(true);
    // Nothing is queried unless a table and both axes are chosen.
    if ((jcbTables.getSelectedIndex() > -1) && (jcbXAxis.getSelectedIndex() > -1) && (jcbYAxis.getSelectedIndex() > -1)) {

      String table = jcbTables.getSelectedItem().toString();
      Column xaxis = (Column) jcbXAxis.getSelectedItem();
      Column yaxis = (Column) jcbYAxis.getSelectedItem();
      boolean group = jcheckGroupXAxis.isSelected();
      boolean sum_v_avg = jrbSum.isSelected();

      Statement stmt = reconn.getStatement();
      // With Group and Sum ticked the text becomes "SELECT <x>, sum(<y>) FROM <table> group by
      // <x>;", and without Group it is "SELECT <x>, <y> FROM <table>;". The two columns are
      // inserted through their toString().
      ResultSet resultSet = stmt.executeQuery("SELECT " + xaxis + ", " + (group ? (sum_v_avg ? "sum(" : "avg(") + yaxis + ")" : yaxis) + " FROM "
          + table + (group ? " group by " + xaxis : "") + ";");

      // Both datasets are filled in the same pass, and the radio choice below picks which one is
      // shown.
      XYSeries series = new XYSeries(yaxis.name + " - " + xaxis.name);
      DefaultCategoryDataset dcd = new DefaultCategoryDataset();

      // Only INTEGER/REAL/DOUBLE pairs feed the XY series. A VARCHAR, INTEGER or TIMESTAMP x feeds
      // the category dataset, with y read as a double. Rows of any other type pair add nothing.
      while (resultSet.next()) {
        if ((xaxis.type == Types.INTEGER) && (yaxis.type == Types.INTEGER)) {
          series.add(resultSet.getInt(1), resultSet.getInt(2));
        }
        if ((xaxis.type == Types.INTEGER) && (yaxis.type == Types.REAL || yaxis.type == Types.DOUBLE)) {
          series.add(resultSet.getInt(1), resultSet.getDouble(2));
        }
        if ((xaxis.type == Types.REAL || xaxis.type == Types.DOUBLE) && (yaxis.type == Types.REAL || yaxis.type == Types.DOUBLE)) {
          series.add(resultSet.getDouble(1), resultSet.getDouble(2));
        }
        if ((xaxis.type == Types.REAL || xaxis.type == Types.DOUBLE) && (yaxis.type == Types.INTEGER)) {
          series.add(resultSet.getDouble(1), resultSet.getInt(2));
        }
        // An INTEGER x feeds both the XY series above and this category dataset, so either chart
        // type has data. addValue replaces an existing value for the same key, so without Group
        // only the last y for each repeated x stays.
        if (xaxis.type == Types.VARCHAR || xaxis.type == Types.INTEGER) {
          dcd.addValue(resultSet.getDouble(2), yaxis.name, resultSet.getString(1));
        }
        if (xaxis.type == Types.TIMESTAMP) {
          // getDate drops the time of day, so timestamps on the same date share one category and
          // the later row wins.
          dcd.addValue(resultSet.getDouble(2), yaxis.name, resultSet.getDate(1).toString());
        }
      }

      // Closing the statement also closes its result set.
      stmt.close();

      // The chart shows only the dataset that matches the selected type. A VARCHAR x with Line
      // selected leaves the XY series empty, so the chart has no points.
      if (jrbBar.isSelected()) {
        JFreeChart chart = ChartFactory.createBarChart(
            yaxis.name + " - " + xaxis.name,
            xaxis.name, yaxis.name, dcd,
            PlotOrientation.VERTICAL, false,
            false, false);

        this.chartPanel.setChart(chart);
      } else {
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);

        JFreeChart chart = ChartFactory.createXYLineChart(
            yaxis.name + " - " + xaxis.name,
            xaxis.name, yaxis.name, dataset,
            PlotOrientation.VERTICAL, false,
            false, false);

        this.chartPanel.setChart(chart);
      }
    }
    reconn.setInUse(false);
  }

  /**
   * The lists are emptied first so that columns of the previously chosen table do not pile up.
   */
  private void jcbTablesActionPerformed(final ActionEvent evt) throws SQLException {
    if (jcbTables.getSelectedIndex() > -1) {
      ((DefaultComboBoxModel<?>) jcbXAxis.getModel()).removeAllElements();
      ((DefaultComboBoxModel<?>) jcbYAxis.getModel()).removeAllElements();
      updateAxiscbs();
    }
  }

  /**
   * Reads the selected table's column metadata and adds each column, as one AccessColumn carrying
   * its name and JDBC type, to both axis lists.
   */
  private void updateAxiscbs() throws SQLException {
    ReusableConnection conn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
    conn.setInUse(true);
    ResultSet resultSet = conn.getMetaData().getColumns(null,
        null, jcbTables.getSelectedItem().toString(), null);

    Column temp;
    while (resultSet.next()) {
      temp = new AccessColumn(resultSet.getString("COLUMN_NAME"), resultSet.getInt("DATA_TYPE"));
      ((DefaultComboBoxModel<Column>) jcbXAxis.getModel()).addElement(temp);
      jcbYAxis.addItem(temp);
    }
    resultSet.close();
    conn.setInUse(false);
  }
}
