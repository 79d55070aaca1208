/*
 * Builds a two-column "Crop Management" form with these inputs: planting and harvest dates,
 * CO2-Con, BBCH-Harv., three irrigation values, and an N-Simulation block of three amounts and two
 * dates. The constructor only creates and places the widgets. init must run afterwards to fill
 * them from GUI.getDynamicMe().prefs and attach the listeners. Those listeners pull each date
 * chooser back inside the range shown by the weather panel's start and end labels, and the isUser
 * flag stops a listener's own correction from being checked again. checkN and NEnabled tie the N
 * block's enabled state to the checkbox, and activate toggles the whole panel while keeping that
 * rule.
 */
package biomass.gui;

import biomass.GUI;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class VariablesPanel extends JPanel {
	public JTextField textJulplant;
	public JTextField textJulharv;
	public JTextField textDevsth;
	public JTextField textCO2Con;
	public JTextField textIrriStart;
	public JTextField textIrriMid;
	public JTextField textIrriEnd;
	public JCheckBox chckbxNsim;
	private JTextField textDateNMid;
	private JTextField textDateNEnd;
	/**
	 * Planting and harvest choosers; once init has run, any pick outside the weather panel's
	 * start–end range is replaced by the nearest allowed bound's rule below.
	 */
	public JDateChooser datechooserPlant, datechooserHarve;
	private static final long serialVersionUID = -8881860822589830525L;
	private JLabel lblNstart;
	private JLabel lblNmid;
	private JLabel lblNend;
	private JLabel lblDateNMid;
	private JLabel lblDateNEnd;
	public JTextField textNStart;
	public JTextField textNMid;
	public JTextField textNEnd;
	/**
	 * N-Mid and N-End choosers, range-checked like the others but reset to the start bound
	 * whichever side they fall out on.
	 */
	public JDateChooser datechooserNMid, datechooserNEnd;
	/**
	 * True while a change is treated as the user's; each listener sets it false around its own
	 * setCalendar call so the event that call fires returns at once instead of being checked
	 * again.
	 */
	private boolean isUser = true;

	/**
	 * Create the panel.
	 */
	public VariablesPanel() {
		setBorder(new TitledBorder(null, "Crop Management", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows (0 to 7) in two columns, matching the cell indexes used by the add calls
		// below.
		setLayout(new MigLayout("", "[30.69%:50.00%:31.95%][:50.00%:32.67%]", "[28.00px][28.00px][28.00px][28.00][28.00][28.00][28.00][]"));

		JLabel lblJulplant = new JLabel("Planting Date:");
		lblJulplant.setHorizontalAlignment(SwingConstants.RIGHT);
		lblJulplant.setPreferredSize(new Dimension(72, 14));
		lblJulplant.setBounds(new Rectangle(0, 0, 60, 30));
		lblJulplant.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblJulplant.setLabelFor(textJulplant);

		JLabel lblJulharv = new JLabel("Harvest Date:");
		lblJulharv.setHorizontalAlignment(SwingConstants.RIGHT);
		lblJulharv.setPreferredSize(new Dimension(72, 14));
		lblJulharv.setFont(new Font("Tahoma", Font.PLAIN, 11));

		JLabel lblCocon = new JLabel("CO2-Con:");
		lblCocon.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCocon.setPreferredSize(new Dimension(72, 14));
		lblCocon.setFont(new Font("Tahoma", Font.PLAIN, 11));

		JLabel lblDevstharv = new JLabel("BBCH-Harv.:");
		lblDevstharv.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDevstharv.setPreferredSize(new Dimension(72, 14));
		lblDevstharv.setFont(new Font("Tahoma", Font.PLAIN, 11));

		JLabel lblIrriStart = new JLabel("Irri-Start:");
		lblIrriStart.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIrriStart.setPreferredSize(new Dimension(72, 14));
		lblIrriStart.setFont(new Font("Tahoma", Font.PLAIN, 11));

		JLabel lblIrriMid = new JLabel("Irri-Mid:");
		lblIrriMid.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIrriMid.setPreferredSize(new Dimension(72, 14));
		lblIrriMid.setFont(new Font("Tahoma", Font.PLAIN, 11));

		JLabel lblIrriEnd = new JLabel("Irri-End:");
		lblIrriEnd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIrriEnd.setPreferredSize(new Dimension(72, 14));
		lblIrriEnd.setFont(new Font("Tahoma", Font.PLAIN, 11));

		lblNstart = new JLabel("N-Start:");
		lblNstart.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNstart.setPreferredSize(new Dimension(72, 14));
		lblNstart.setFont(new Font("Tahoma", Font.PLAIN, 11));

		lblNmid = new JLabel("N-Mid:");
		lblNmid.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNmid.setPreferredSize(new Dimension(72, 14));
		lblNmid.setFont(new Font("Tahoma", Font.PLAIN, 11));

		lblNend = new JLabel("N-End:");
		lblNend.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNend.setPreferredSize(new Dimension(72, 14));
		lblNend.setFont(new Font("Tahoma", Font.PLAIN, 11));

		lblDateNMid = new JLabel("N-Mid Date:");
		lblDateNMid.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateNMid.setPreferredSize(new Dimension(72, 14));
		lblDateNMid.setBounds(new Rectangle(0, 0, 60, 14));
		lblDateNMid.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblDateNMid.setLabelFor(textDateNMid);

		lblDateNEnd = new JLabel("N-End Date:");
		lblDateNEnd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateNEnd.setPreferredSize(new Dimension(72, 14));
		lblDateNEnd.setBounds(new Rectangle(0, 0, 60, 14));
		lblDateNEnd.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblDateNEnd.setLabelFor(textDateNEnd);

		chckbxNsim = new JCheckBox("N-Simulation");

		textCO2Con = new JTextField();
		textCO2Con.setPreferredSize(new Dimension(87, 20));
		textCO2Con.setHorizontalAlignment(SwingConstants.RIGHT);

		textDevsth = new JTextField();
		textDevsth.setPreferredSize(new Dimension(87, 20));
		textDevsth.setHorizontalAlignment(SwingConstants.RIGHT);

		textIrriStart = new JTextField();
		textIrriStart.setPreferredSize(new Dimension(87, 20));
		textIrriStart.setHorizontalAlignment(SwingConstants.RIGHT);

		textIrriMid = new JTextField();
		textIrriMid.setPreferredSize(new Dimension(87, 20));
		textIrriMid.setHorizontalAlignment(SwingConstants.RIGHT);

		textIrriEnd = new JTextField();
		textIrriEnd.setPreferredSize(new Dimension(87, 20));
		textIrriEnd.setHorizontalAlignment(SwingConstants.RIGHT);

		textNStart = new JTextField();
		textNStart.setPreferredSize(new Dimension(87, 20));
		textNStart.setHorizontalAlignment(SwingConstants.RIGHT);

		textNMid = new JTextField();
		textNMid.setPreferredSize(new Dimension(87, 20));
		textNMid.setHorizontalAlignment(SwingConstants.RIGHT);

		textNEnd = new JTextField();
		textNEnd.setPreferredSize(new Dimension(87, 20));
		textNEnd.setHorizontalAlignment(SwingConstants.RIGHT);

		datechooserPlant = new JDateChooser();
		datechooserHarve = new JDateChooser();
		datechooserNMid = new JDateChooser();
		datechooserNEnd = new JDateChooser();

		// "flowx" makes each label share its cell with the field or chooser added later for the
		// same cell, laid out left to right, so a label and its input sit side by side.
		add(lblJulplant, "flowx,cell 0 0,alignx left");
		add(lblJulharv, "flowx,cell 1 0,alignx left");
		add(lblCocon, "flowx,cell 0 1");
		add(lblDevstharv, "flowx,cell 1 1");
		add(lblIrriStart, "flowx,cell 0 2");
		add(lblIrriMid, "flowx,cell 1 2");
		add(lblIrriEnd, "flowx,cell 0 3");
		add(lblNstart, "flowx,cell 0 5");
		add(lblNmid, "flowx,cell 1 5");
		add(lblNend, "flowx,cell 0 6");
		add(lblDateNMid, "flowx,cell 0 7");
		add(lblDateNEnd, "flowx,cell 1 7");
		// Row 4 holds only the checkbox, separating the N inputs in rows 5 to 7 from the general
		// inputs above.
		add(chckbxNsim, "cell 0 4");
		add(textCO2Con, "cell 0 1");
		add(textDevsth, "cell 1 1,alignx left");
		add(textIrriStart, "cell 0 2");
		add(textIrriMid, "cell 1 2,alignx left");
		add(textIrriEnd, "cell 0 3");
		add(textNStart, "cell 0 5");
		add(textNMid, "cell 1 5");
		add(textNEnd, "cell 0 6");
		add(datechooserPlant, "cell 0 0,alignx left");
		add(datechooserHarve, "cell 1 0,alignx left");
		add(datechooserNMid, "cell 0 7");
		add(datechooserNEnd, "cell 1 7");

	}

	public void init() {

		// Dates are stored as millisecond strings and parsed with Long.parseLong, so a non-numeric
		// stored value throws NumberFormatException here and the rest of init does not run. The
		// defaults are used only when a key is absent.
		datechooserPlant.setDate(new Date(Long.parseLong(GUI.getDynamicMe().prefs.get("datePlant", "1262300400000"))));
		datechooserHarve.setDate(new Date(Long.parseLong(GUI.getDynamicMe().prefs.get("dateHarve", "1293750000000"))));
		datechooserNMid.setDate(new Date(Long.parseLong(GUI.getDynamicMe().prefs.get("dateNmid", "1238536800000"))));
		datechooserNEnd.setDate(new Date(Long.parseLong(GUI.getDynamicMe().prefs.get("dateNend", "1241128800000"))));
		textCO2Con.setText(GUI.getDynamicMe().prefs.get("co2con", "390"));
		textDevsth.setText(GUI.getDynamicMe().prefs.get("devst_harv", "85"));
		textIrriStart.setText(GUI.getDynamicMe().prefs.get("irristart", "0"));
		textIrriMid.setText(GUI.getDynamicMe().prefs.get("irrimid", "0"));
		textIrriEnd.setText(GUI.getDynamicMe().prefs.get("irriend", "0"));
		textNStart.setText(GUI.getDynamicMe().prefs.get("nstart", "0"));
		textNMid.setText(GUI.getDynamicMe().prefs.get("nmid", "0"));
		textNEnd.setText(GUI.getDynamicMe().prefs.get("nend", "0"));

		// N-Simulation always starts unchecked, whatever was saved, so the N block begins
		// disabled. This happens before the action listener exists, so no checkN call fires.
		chckbxNsim.setSelected(false);
		NEnabled(chckbxNsim.isSelected());

		// Call init once: each call adds another copy of this listener and of the four date
		// listeners.
		chckbxNsim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkN();
			}
		});

		// Added after the setDate calls above, so the loaded preference dates are not
		// range-checked; only later changes are. The event name is not inspected, so any property
		// change of the chooser runs this check.
		datechooserHarve.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isUser) {
					GregorianCalendar selected_date = new GregorianCalendar();
					selected_date.setTime(datechooserHarve.getDate());
					GregorianCalendar table_date_plant = new GregorianCalendar();
					GregorianCalendar table_date_harve = new GregorianCalendar();
					// Both bounds are re-read from the weather panel's labels on every change. If
					// a label does not parse as dd.MM.yyyy, the stack trace is printed and that
					// bound keeps the current time set by new GregorianCalendar().
					try {
						table_date_plant.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblStartDate.getText()));
						table_date_harve.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblEndDate.getText()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A date equal to a bound counts as inside, since after and before are strict.
					if (selected_date.getTime().after(table_date_harve.getTime()) || selected_date.getTime().before(table_date_plant.getTime())) {
						isUser = false;
						// A harvest pick outside the range on either side becomes the end bound.
						// For example, a date before the start label is replaced by the end
						// label's date, not the start's.
						datechooserHarve.setCalendar(table_date_harve);
						isUser = true;
					}
				}
			}
		});

		// Same check as the harvest listener, applied to the planting chooser.
		datechooserPlant.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isUser) {
					GregorianCalendar selected_date = new GregorianCalendar();
					selected_date.setTime(datechooserPlant.getDate());
					GregorianCalendar table_date_plant = new GregorianCalendar();
					GregorianCalendar table_date_harve = new GregorianCalendar();
					try {
						table_date_plant.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblStartDate.getText()));
						table_date_harve.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblEndDate.getText()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (selected_date.getTime().after(table_date_harve.getTime()) || selected_date.getTime().before(table_date_plant.getTime())) {
						isUser = false;
						// A planting pick outside the range on either side becomes the start
						// bound, so one after the end label also snaps to the start.
						datechooserPlant.setCalendar(table_date_plant);
						isUser = true;
					}
				}
			}
		});

		// Same range check, applied to the N-Mid chooser.
		datechooserNMid.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isUser) {
					GregorianCalendar selected_date = new GregorianCalendar();
					selected_date.setTime(datechooserNMid.getDate());
					GregorianCalendar table_date_plant = new GregorianCalendar();
					GregorianCalendar table_date_harve = new GregorianCalendar();
					try {
						table_date_plant.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblStartDate.getText()));
						table_date_harve.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblEndDate.getText()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (selected_date.getTime().after(table_date_harve.getTime()) || selected_date.getTime().before(table_date_plant.getTime())) {
						isUser = false;
						// Any out-of-range N-Mid pick, whether too early or too late, is replaced
						// by the start bound.
						datechooserNMid.setCalendar(table_date_plant);
						isUser = true;
					}
				}
			}
		});

		// Same range check, applied to the N-End chooser.
		datechooserNEnd.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isUser) {
					GregorianCalendar selected_date = new GregorianCalendar();
					selected_date.setTime(datechooserNEnd.getDate());
					GregorianCalendar table_date_plant = new GregorianCalendar();
					GregorianCalendar table_date_harve = new GregorianCalendar();
					try {
						table_date_plant.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblStartDate.getText()));
						table_date_harve.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(GUI.getDynamicMe().ProcessPanel.WeatherPanel.lblEndDate.getText()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (selected_date.getTime().after(table_date_harve.getTime()) || selected_date.getTime().before(table_date_plant.getTime())) {
						isUser = false;
						// As for N-Mid, both early and late picks reset to the start bound.
						datechooserNEnd.setCalendar(table_date_plant);
						isUser = true;
					}
				}
			}
		});

	}

	/**
	 * Switches the whole N block together: five labels, three amount fields and the two N date
	 * choosers. N-Start has no date chooser.
	 */
	private void NEnabled(boolean value) {
		lblNstart.setEnabled(value);
		lblNmid.setEnabled(value);
		lblNend.setEnabled(value);
		lblDateNMid.setEnabled(value);
		lblDateNEnd.setEnabled(value);
		textNStart.setEnabled(value);
		textNMid.setEnabled(value);
		textNEnd.setEnabled(value);
		datechooserNMid.setEnabled(value);
		datechooserNEnd.setEnabled(value);
	}

	/**
	 * Enables or disables each direct child of the panel alike, the N inputs and the checkbox
	 * included.
	 */
	public void activate(boolean value) {
		for (Component comp : this.getComponents()) {
			comp.setEnabled(value);
		}
		// Runs after the loop so the N inputs stay disabled when N-Simulation is unchecked.
		// Without it, activate(true) would enable them too. After activate(false) all stay disabled.
		if (value) {
			checkN();
		}
	}

	/**
	 * Makes the N inputs' enabled state match the checkbox. Runs on each checkbox click and at the
	 * end of activate(true).
	 */
	private void checkN() {
		// Reads only the checkbox's current state, so calling it repeatedly gives the same result.
		if (chckbxNsim.isSelected()) {
			NEnabled(true);
		} else {
			NEnabled(false);
		}
	}
}
