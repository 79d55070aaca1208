/*
 * Builds and runs the main Swing window: a menu bar on top, and a database panel above a tabbed
 * pane of six tabs. The constructor registers the frame in a static field, adds the tabs, then
 * calls init on five panels. Other code reaches the frame through getDynamicMe and writes to it
 * through printLine, handleStackTrace and activate. The tabbed pane sits in a static field, so
 * setTab and handleStackTrace act on the most recently built frame.
 */
package biomass;

import biomass.gui.DB_LoadPanel;
import biomass.gui.InformationPanel;
import biomass.gui.MenuBar;
import biomass.gui.ProcessPanel;
import biomass.gui.ResultsPanel;
import biomass.gui.StatisticsPanel;
import biomass.gui.TracePanel;
import biomass.logging.VerlaufLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class GUI extends JFrame{
	private static final long serialVersionUID = 1L;
	public ProcessPanel ProcessPanel;
	public static JTabbedPane TabbedPanel;
	public DB_LoadPanel DBPanel;
	public InformationPanel ProcessLogPanel;
	public TracePanel TracePanel;
	public ResultsPanel ResultsPanel;
	public StatisticsPanel StatisticsPanel;
	public InformationPanel ErrorLogPanel;
	protected MenuBar Menu;
	protected JPanel centralPanel;
	
	public VerlaufLog flaechenVerlaufDaten = null;
	
	/**
	 * A preferences node named after the runtime class, so it belongs to the current user and is
	 * shared by every instance of this class.
	 */
	public Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
	 
	/**
	 * Set by the constructor. getDynamicMe returns null until a GUI has been built, and a later
	 * GUI replaces an earlier one.
	 */
	static GUI me = null;
	public static GUI getDynamicMe(){
		return me;
	}
	
	/**
	 * The index follows the addTab order: 0 Process, 1 Process Log, 2 Trace, 3 Results, 4
	 * Statistics, 5 Error Log. Calling this before any GUI is built throws NullPointerException.
	 */
	public static void setTab(int i){
		TabbedPanel.setSelectedIndex(i);
	}
	
	public static void main(final String[] arg) {
		// The look and feel is set and the frame is built on the event dispatch thread. Any
		// failure, including an SQLException from the constructor, is only printed.
		EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {

                    UIManager.setLookAndFeel(
                                UIManager.getSystemLookAndFeelClassName());  
                    GUI frame = new GUI();
                    frame.setVisible(true);
                } 
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
	
	public GUI() throws HeadlessException, SQLException {
		super();
		
		// Assigned before any panel is created, so code run during construction that calls
		// getDynamicMe gets this frame.
		me = this;
		
		setTitle("Biostar");
		setIconImage(Toolkit.getDefaultToolkit().getImage(GUI.class.getResource("/biomass/img/aiznelogo.gif")));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setSize(new Dimension(700, 640));
		
		Menu = new MenuBar();
		getContentPane().add(Menu, BorderLayout.NORTH);
		
		centralPanel = new JPanel();
		centralPanel.setBorder(null);
		centralPanel.setLayout(new BorderLayout());
		getContentPane().add(centralPanel, BorderLayout.CENTER);
		
		DBPanel  = new DB_LoadPanel();
		centralPanel.add(DBPanel, BorderLayout.NORTH);
		
		TabbedPanel = new JTabbedPane();
		centralPanel.add(TabbedPanel, BorderLayout.CENTER);
		
		ProcessPanel = new ProcessPanel();
		TabbedPanel.addTab("Process", null, ProcessPanel, null);
		
		//prozess info
		ProcessLogPanel  = new InformationPanel("0xF5B800");
		TabbedPanel.addTab("Process Log", null, ProcessLogPanel, null);
		
		//trace
		TracePanel  = new TracePanel();
		TabbedPanel.addTab("Trace", null, TracePanel, null);
		
		//results info
		ResultsPanel  = new ResultsPanel("Result Tables:");
		TabbedPanel.addTab("Results", null, ResultsPanel, null);
		
		StatisticsPanel  = new StatisticsPanel();
		TabbedPanel.addTab("Statistics", null, StatisticsPanel, null);
		
		ErrorLogPanel  = new InformationPanel("0xB8F500");
		TabbedPanel.addTab("Error Log", null, ErrorLogPanel, null);
		
		ProcessPanel.init();
		TracePanel.init();
		ResultsPanel.init();
		StatisticsPanel.init();
		DBPanel.init();
	}
	
	public void printLine(String text){
		ProcessLogPanel.textArea.append(text + "\n");
	}
	
	public void handleStackTrace(Exception e){
		try{
		e.printStackTrace(new PrintStream(new TextAreaOutputStream(ErrorLogPanel.textArea)));
	
			// Index 5 is the Error Log tab, the sixth tab added in the constructor.
			TabbedPanel.setSelectedIndex(5);
		}catch(Exception f){
			System.out.println("Tried to print Exception: ");
			e.printStackTrace();
			System.out.println("Threw exception while printing: ");
			f.printStackTrace();
		}
	}
	
	public void setLaufzeitVariablenWert(VerlaufLog flaechenverlaufdaten) {
		flaechenVerlaufDaten = flaechenverlaufdaten;
	}
	
	public void activate(Boolean value){
		// value is unboxed here and at each setEnabled call, so passing null throws
		// NullPointerException.
		TabbedPanel.setEnabled(value);
	
		
		
		ProcessPanel.btStartSimulation.setEnabled(value);
		
		ProcessPanel.LocationPanel.setEnabled(value);
		// Only the direct children are toggled. Components nested inside a child container keep
		// their state.
		Component[] comps = ProcessPanel.LocationPanel.getComponents();
		for (Component comp : comps) {
			comp.setEnabled(value);
		}
		
		ProcessPanel.WeatherPanel.setEnabled(value);
		comps = ProcessPanel.WeatherPanel.getComponents();
		for (Component comp : comps) {
			comp.setEnabled(value);
		}
		
		ProcessPanel.GrowthPanel.setEnabled(value);
		comps = ProcessPanel.GrowthPanel.getComponents();
		for (Component comp : comps) {
			comp.setEnabled(value);
		}

		ProcessPanel.VariablesPanel.activate(value);
		
	}
}
