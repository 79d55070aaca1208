/*
 * Simulates crop development, soil water and nitrogen, and biomass day by day for every field of a
 * terrain, on its own thread, and stores one result row per field. The constructor reads the
 * scenario from the three maps and makes sure the results table for the terrain and weather set
 * exists. run() loads the field numbers, the weather set type and the crop parameters, then hands
 * over to fieldProcess. For each field, fieldProcess loads the soil horizons and the weather rows
 * and expands them into one record per day, then calls dayProcess. Almost all model state lives in
 * instance fields that these methods share, so fieldProcess zeroes the running totals before each
 * field. Results wait as INSERT strings in queries until every field is done; in GUI mode (MODE 0)
 * the per-day trace lists then go to the panels.
 */
package biomass;

import biomass.logging.VerlaufLog;

import database.DatabaseManager;
import database.ReusableConnection;
import database.access.AccessTableDefinition;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Extends Thread, so the caller starts the simulation with start(); all work happens in run(),
 * after the constructor has prepared the results table.
 */
public class Process extends Thread {

	private culture CUL; // Add a culture object
	private int CO2CON; // CO2-Konzentration
	/**
	 * Becomes the soil nitrogen stock NSOIL_0 on the first simulated day of each field.
	 */
	private int NSTART; // Anfangs Stickstoff zugabe
	/**
	 * Added to the available nitrogen only on the simulated day whose calendar date matches
	 * nmidDate; NEND works the same way with nendDate.
	 */
	private int NMID; // Stickstoff zugabe zum mittleren Termin
	private int NEND; // Stickstoff zugabe zum letzten Termin
	/**
	 * When false, dayProcess forces NPSREDUCT to 1, so nitrogen never limits photosynthesis or
	 * growth.
	 */
	private boolean NSIM; // [true=Stickstoff simulation; false=Keine Stickstoff simulation]
	/**
	 * Added to the top layer's water balance while the development value is below 30; IRRIMID
	 * applies from 30 up to 65 and IRRIEND from 65 up to 100. Beyond 100 nothing is added.
	 */
	private float IRRISTART; // irrigation at the beginning
	private float IRRIMID; // irrigation in the middle
	private float IRRIEND; // irrigation at the end
	/**
	 * Stays 0 when the constructor creates a new results table; otherwise it becomes one more than
	 * the largest RUNNUM already stored, so each Process writes its rows under a new run number.
	 */
	private int RUNNUM = 0; // Runnumber
	/**
	 * One INSERT per finished field, added by fieldProcess. run() executes them only after all
	 * fields are simulated, so an SQLException during the simulation leaves the results table
	 * untouched.
	 */
	final ArrayList<String> queries = new ArrayList<String>();

	GregorianCalendar plantDate = new GregorianCalendar(); // Planting Date
	GregorianCalendar harveDate = new GregorianCalendar(); // Harvest Date
	GregorianCalendar nmidDate = new GregorianCalendar(); // Nitrogen application at one date in the middle of the growth
															// phase
	GregorianCalendar nendDate = new GregorianCalendar();
	/**
	 * Working calendar that dayProcess sets to each day's weather date. After the last field it
	 * holds the last simulated day, which is printed as the Julian day and stored as HARVESTDATE.
	 */
	GregorianCalendar cal = new GregorianCalendar();

	String logvariable = new String();
	float LEAF;
	/**
	 * Zeroed for each field. The BTR and Ensemble growth engines give no growth on days when TCEL
	 * is below it.
	 */
	float DEGMIN;
	float DEGMAX;
	/**
	 * Root depth limit of the crop, read from 1_Crops. It scales the daily root depth and caps
	 * RDEPTH_MAX.
	 */
	float CRD_MAX;

	/**
	 * Set to true for each field and passed to dayProcess as the starting value of its local
	 * growing flag.
	 */
	boolean GROWING;
	boolean VAR_2;

	/**
	 * Holds one day of weather, with the date in epoch milliseconds. In monthly mode one database
	 * row is copied into many of these.
	 */
	class FieldData {
		/**
		 * Rahmenklasse für das Auslesen/Verarbeiten der Tagesrohwerte
		 */
		long date;
		float rj;
		float prec;
		float tcel;
		float hairfr;
		float wind;

		public FieldData(long date, float rj, float prec, float tcel, float hairfr, float wind) {
			this.date = date;
			this.rj = rj;
			this.prec = prec;
			this.tcel = tcel;
			this.hairfr = hairfr;
			this.wind = wind;
		}

		/**
		 * Used to fan a monthly record out over the days of its month. The caller then overwrites
		 * the copy's date, so the copy must not share the original's fields.
		 */
		public FieldData copy() {
			return new FieldData(this.date, this.rj, this.prec, this.tcel, this.hairfr, this.wind);
		}
	}

	class VariableLife {
		String name;
		Vector<Float> VALUE;

		public VariableLife(String name, Vector<Float> VALUE) {
			this.name = name;
			this.VALUE = VALUE;
		}
	}

	/**
	 * Its value is used as a development score from 0 to 100. dayProcess divides it by 100/2.1 to
	 * get DEVST, so a value of 50 gives a DEVST of about 1.05.
	 */
	devST DEV = new devST(); // the object for the dev-st model
	/**
	 * Running sum of the daily increments DMNSTEP. Crops without a special rule report DM as BMTOT
	 * / 100 times the stubble factor.
	 */
	float BMTOT; // the total biomass
	/**
	 * The BMTOT_Y fields are snapshots of BMTOT. Willow and Poplar take them at fixed day counts;
	 * Silphium takes yearly increments on day of year 260. Only those crops use them in DM.
	 */
	float BMTOT_Y1; // Jahr 1
	float BMTOT_Y2; // Jahr 2
	float BMTOT_Y3; // Jahr 3
	float BMTOT_Y4; // Jahr 4
	float BMTOT_Y5; // Jahr 5
	float BMTOT_Y6; // Jahr 6
	float BMTOT_Y7; // Jahr 7
	float BMTOT_Y8; // Jahr 8
	float BMTOT_Y9; // Jahr 9
	float BMTOT_Y10; // Jahr 10
	/**
	 * Dry matter in t/ha, printed and stored per field. YIELD is DM times STOREFRAC.
	 */
	float DM; // dryweight Biomas
	/**
	 * Number of days from planting to harvest, both days included. It sizes the weather array and
	 * bounds the day loop.
	 */
	int DAYSTOT_MAX; // maximum of simulation days (lenght of timeperiod)
	/**
	 * Reset for each field. dayProcess counts days in a local variable of the same name, and that
	 * local hides this field.
	 */
	int NRDAYS; // number of actual computed day
	/**
	 * Day of year of the first simulated day. Perennial type 3 crops use it to place the yearly
	 * root-depth windows.
	 */
	int PLANTDAY; // Day of the plantation
	/**
	 * Counts the days on which BBCH falls inside stress window 1, which spans the crop's stage ±5.
	 * Windows 2 and 3 work the same way.
	 */
	int STRESS_DAYS_1; // number of days with stress
	int STRESS_DAYS_2;
	int STRESS_DAYS_3;
	/**
	 * Integer part of the development value after the day's update; for example, 64.8 gives 64.
	 */
	float BBCH; // BBCH scale
	/**
	 * Sum of BAR over the days spent in stress window 1. Divided by STRESS_DAYS_1, it gives the
	 * mean stress.
	 */
	float H2O_STRESS_1; // water depletion during stress phase
	float H2O_STRESS_2;
	float H2O_STRESS_3;
	float MEAN_STRESS_1; // mean water depletion during stress phase
	float MEAN_STRESS_2;
	float MEAN_STRESS_3; // mean water depletion during stress phase
	/**
	 * Multiplies DM only for Willow, Poplar and Silphium. A value of 1 means no reduction.
	 */
	float BM_REDUCT_1; // reduction factor resulting from stress
	float BM_REDUCT_2;
	/**
	 * Multiplies the harvest index inside STOREFRAC. Stress window 3 sets it.
	 */
	float Y_REDUCT;
	/**
	 * Grows only on days with BBCH of 65 or more and is set to 0 on other days.
	 */
	float DRYMAT; // Dry matter
	float BMTOT_0; // the total biomass of day (NRDAYS-1)
	/**
	 * Reference CO2 concentration, set to 390 in run(). FACTCO2 is 1 when CO2CON equals it.
	 */
	float CO22000; // reference CO2 content
	/**
	 * The day's biomass increment from the chosen growth engine. It is a field, so an engine name
	 * that matches no branch leaves it at its earlier value.
	 */
	float DMNSTEP; // growth
	/**
	 * (ETACT_SUM + INTERCEPT_SUM) / (DM / 10), or 0 during the first 20 days.
	 */
	float ETC; // water consumption
	float ETPOT_SUM;
	float ETACT_SUM;
	float EVAP_SUM;
	float TRANS_SUM;
	float DRAIN_SUM;
	float INTERCEPT_SUM;
	float FACTLAI;
	float HARVINDEX;
	/**
	 * Leaf area index. It grows each day by the change in LAIOPT and is cleared when development
	 * is 0 or above 100.
	 */
	float LAI; // Blattflächenindex
	float LAI_0;
	float LAIOPT_0;
	float PRECIP_SUM;
	/**
	 * Photosynthesis factor derived from TRANSREDUCT through the crop's S_REACT curve. If no curve
	 * matches, it keeps yesterday's value.
	 */
	float PSREDUCT; // Wasserversorgungsstatus Pflanze
	/**
	 * Fraction of DM counted as yield: 0 below development 50, rising with DEVST up to 90, then
	 * HARVINDEX times Y_REDUCT.
	 */
	float STOREFRAC; // Harvestindex
	float YIELD; // Yield
	/**
	 * Ratio of actual to chosen potential evapotranspiration for the day.
	 */
	float TRANSREDUCT;
	float TRANSREDUCT_SUM;

	/**
	 * The 16-slot soil arrays hold one entry per horizon: HOR1 to HOR15 and then HOR_DEEP.
	 */
	float[] THETAR = new float[16]; // Residual soil water content [m^3/m^3]
	float[] THETAS = new float[16]; // saturated soil water content [m^3/m^3]
	float[] GALPHA = new float[16]; // empirical parameter
	float[] GPARN = new float[16]; // empirical parameter [-]
	float[] GPARM = new float[16]; // empirical parameter [-]
	float[] GPARX = new float[16]; // empirical parameter [-]
	float[] FLOWSAT = new float[16]; // Durchlasssigkeit / Leitfähigkeit
	float[] PWP = new float[16]; // permanentwilting point (water content at 15000 hPa)
	float[] TPV = new float[16]; // Total pore volume [kg m^-2]
	float[] FIELDCAP = new float[16]; // Field capacity [kg m^-2]
	/**
	 * Read from the soil type of the first horizon. Each day it is capped at RDEPTH_MAX, and it
	 * divides NFKWE when field capacity is overridden.
	 */
	int ERD; // effective rootdepth
	float RDEPTH_0; // scaled rootdepth of day (NRDAYS-1)

	/**
	 * Day's water in each layer before it is split into storage, leaching or drainage.
	 */
	float[] WATBAL = new float[16]; // water amount in the soil
	/**
	 * Surplus a layer passes down. Layer h+1 reads LEACH[h] later in the same top-down pass.
	 */
	float[] LEACH = new float[16]; // Leaching Wert
	/**
	 * Has one slot more than the horizons, so the deepest layer can test FCEND[h + 1]. Slot 16 is
	 * never written and stays 0.
	 */
	float[] FCEND = new float[16 + 1]; // field capacity at end of computed horizont
	/**
	 * End-of-day storage per layer, carried into the next day as its starting storage. It is set
	 * from FC on day 0.
	 */
	float[] FCEND_0 = new float[16]; // field capacity at end of day (NRDAYS-1)
	float[] TRANSACT = new float[16]; // water uptake from roots amount [kg m^-2]
	/**
	 * Excess above field capacity that a blocked layer keeps, up to FULL_CAP.
	 */
	float[] BACKLOG = new float[16]; // water backlog content [kg m^-2]
	/**
	 * Mean matric head of the rooted layers divided by 1000. It feeds the stress window sums.
	 */
	float BAR; // plant water stress (bar)
	/**
	 * Case chosen for each layer in the water balance: 1 above field capacity, 2 between 0 and
	 * field capacity, 3 negative.
	 */
	int NUMBER;
	/**
	 * Only slot 0 picks the mineralisation rate curves. Values other than 1, 2 or 3 leave both
	 * rates at 0.
	 */
	int[] NMINTYPE = new int[16];
	float[] THETA = new float[16]; // water content (limited by input of field capacity) [m^3/m^3]
	/**
	 * Nitrogen pools read from the field row. In mg/kg they cap the sums of slow and fast
	 * mineralisation.
	 */
	float NPOOL_F;
	float NPOOL_S;

	float NMINE_S_SUM;
	float NMINE_F_SUM;
	float NMINE_SUM;
	float NCONTPER;

	/**
	 * The _0 fields hold yesterday's values of NMAXKG, NOUT and NSOIL, carried into today's
	 * nitrogen balance.
	 */
	float NMAXKG_0;
	float NOUT_0;
	float NSOIL_0;
	float NAVAIL_SUM;

	float NMINSLOW;
	float NMINFAST;

	/**
	 * printLine and printError write to GUI panels for 0 and to standard output for 1. Any other
	 * value prints nothing.
	 */
	int MODE = 1; // Mode für GUI (0) oder Konsole (1, default)

	/**
	 * g_engine picks the DMNSTEP formula and et0 picks the ETPOT_CHOICE formula. weather_id comes
	 * from the field row and filters the weather table.
	 */
	String terrain, weatherset, weather_id, g_engine, et0;

	// Liste für die Trace-Daten
	ArrayList<Float> DEVTrace = new ArrayList<Float>();
	/**
	 * Each trace list gets one entry per simulated day. They are not cleared between fields, so
	 * the series of consecutive fields follow each other in the GUI trace.
	 */
	ArrayList<Float> DEVSTTrace = new ArrayList<Float>();
	ArrayList<Float> DMTrace = new ArrayList<Float>();
	ArrayList<Float> YIELDTrace = new ArrayList<Float>();
	ArrayList<Float> ETPOT_CHOICETrace = new ArrayList<Float>();
	ArrayList<Float> ETACTTrace = new ArrayList<Float>();
	ArrayList<Float> EVAPTrace = new ArrayList<Float>();
	ArrayList<Float> TRANSTrace = new ArrayList<Float>();
	ArrayList<Float> INTERCEPTTrace = new ArrayList<Float>();
	ArrayList<Float> DRAINTrace = new ArrayList<Float>();
	ArrayList<Float> PRECIPTrace = new ArrayList<Float>();
	ArrayList<Float> TCELTrace = new ArrayList<Float>();
	ArrayList<Float> RJTrace = new ArrayList<Float>();
	ArrayList<Float> HAIRFRTrace = new ArrayList<Float>();
	ArrayList<Float> ETCTrace = new ArrayList<Float>();
	ArrayList<Float> NPSREDUCTTrace = new ArrayList<Float>();
	ArrayList<Float> TRANSREDUCTTrace = new ArrayList<Float>();
	ArrayList<Float> FCEND_ALLTrace = new ArrayList<Float>();

	/** Konstruktor um die Prozessdaten zu initialisieren */
	public Process(HashMap<String, String> vars, HashMap<String, String> crop_vars,
			HashMap<String, String> growth_vars, boolean nsim, Date plant_date, Date harve_date,
			Date nmid_date, Date nend_date, int mode) throws SQLException {

		// Set first, so printError in the catch below already sends messages to the right place.
		MODE = mode;

		// Simulationsvariablen zuweisen
		this.terrain = new String(vars.get("terrain"));
		this.CUL = new culture(vars.get("culture"));
		this.weatherset = new String(vars.get("weatherset"));

		// Zahlenwerte der Kulturvariablen einlesen
		try {
			// Parsing stops at the first missing or non-numeric value. The error is reported, the
			// later fields in this block keep their default of zero, and construction goes on.
			this.DEV.setHarv(Float.parseFloat(crop_vars.get("devst_harv")));
			this.CO2CON = Integer.parseInt(crop_vars.get("co2con"));
			this.IRRISTART = Float.parseFloat(crop_vars.get("irristart"));
			this.IRRIMID = Float.parseFloat(crop_vars.get("irrimid"));
			this.IRRIEND = Float.parseFloat(crop_vars.get("irriend"));
			this.NSTART = Integer.parseInt(crop_vars.get("nstart"));
			this.NMID = Integer.parseInt(crop_vars.get("nmid"));
			this.NEND = Integer.parseInt(crop_vars.get("nend"));
		} catch (Exception e) {
			printError("Any variables are not numbers.\nPlease repair his values and try again.");
			e.printStackTrace();
		}

		// A missing g_engine or et0 key makes get return null, and toString then throws a
		// NullPointerException, which is not caught here.
		this.g_engine = growth_vars.get("g_engine").toString();
		this.et0 = growth_vars.get("et0").toString();

		this.NSIM = nsim;

		// Datum Variablen zuweisen
		this.plantDate.setTime(plant_date);
		this.harveDate.setTime(harve_date);
		this.nmidDate.setTime(nmid_date);
		this.nendDate.setTime(nend_date);

		// Tabelle für "Results" in Datenbank anlegen
		try {
			// Borrows a connection from the shared pool by index. The statements below are taken
			// from it and closed after each step.
			ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
			Statement stmt = reconn.getStatement();

			// Starter einer AccessTableDefinition
			AccessTableDefinition ResultsTable = new AccessTableDefinition("9_" + this.terrain + "_" + this.weatherset);
			// Each row of 2_ResultsModel gives a column name, a type code and whether the column
			// is the auto-increment key, so the results schema comes from the database.
			ResultSet resultSet = reconn.getStatement().executeQuery("SELECT FieldName, Type, Autowert FROM 2_ResultsModel");

			while (resultSet.next()) {
				String name = resultSet.getString("FieldName");
				ResultsTable.addColumn(name, resultSet.getInt("Type"));
				if (resultSet.getBoolean("Autowert"))
					ResultsTable.setAutoIncrementKey(name);
			}

			stmt.close();
			stmt = reconn.getStatement();

			// A new table is also registered in 0_Results under the name terrain_weatherset. An
			// existing table keeps its rows, and this run gets the next run number.
			if (!ResultsTable.checkTableExistence()) {
				ResultsTable.createTable();
				PreparedStatement insert = stmt.getConnection()
						.prepareStatement("INSERT INTO 0_Results (Name, Terrain, WeatherSet) VALUES (?, ?, ?);");
				insert.setString(1, this.terrain + "_" + this.weatherset);
				insert.setString(2, this.terrain);
				insert.setString(3, this.weatherset);
				insert.execute();
				insert.close();
			} else {
				stmt = reconn.getStatement();
				resultSet = stmt.executeQuery("SELECT MAX(RUNNUM) FROM " + tableName("9_" + this.terrain + "_" + this.weatherset) + ";");
				resultSet.next();
				// Existing rows with RUNNUM 1 to 3 give 4. An empty table gives 1, because getInt
				// returns 0 for SQL NULL.
				this.RUNNUM = resultSet.getInt(1) + 1;
			}

			stmt.close();

		} catch (SQLException e) {
			e.printStackTrace();
			// Rethrown after printing, so the caller learns that the Process could not be set up.
			throw e;
		}
	}

	/**
	 * Runs the whole simulation. Connection, weather type and crop data must be in place before
	 * fieldProcess, and the queued INSERTs are executed only afterwards.
	 */
	public void run() {
		int l;
		boolean daily;
		long start, end;

		// Überprüfe ob die Ergebnis-Tabelle bereits angelegt ist
		AccessTableDefinition ResultsTable = new AccessTableDefinition("9_" + this.terrain + "_" + this.weatherset);
		try {
			// Polls every millisecond until the results table is visible. An SQLException or an
			// interrupt ends the wait, and the run goes on.
			while (!ResultsTable.checkTableExistence()) {
				System.out.println("waiting for a results table");
				Thread.sleep(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		printLine("=================");
		printLine("Biostar Execution");
		printLine("=================");
		printLine("");

		ArrayList<Integer> fieldnumber = new ArrayList<Integer>();

		try {
			// The connection stays marked in use until every INSERT has run.
			ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
			reconn.setInUse(true); // lock this connection: It's currently in use
			Statement stmt = reconn.getStatement();

			// Field numbers come in result order, and fieldProcess processes them in that order.
			ResultSet resultSet = reconn.getStatement()
					.executeQuery("SELECT FIELD_NO FROM " + tableName("7_" + this.terrain) + ";");

			while (resultSet.next()) {
				fieldnumber.add(resultSet.getInt("FIELD_NO"));
			}

			stmt.close();
			stmt = reconn.getStatement();

			// "Daily" in any letter case selects daily weather; any other type is treated as
			// monthly data. With no matching row, reading Type throws an SQLException, which ends
			// run through the outer catch.
			PreparedStatement typeQuery = reconn.getStatement().getConnection()
					.prepareStatement("SELECT Type FROM 0_WeatherSets WHERE Name=?;");
			typeQuery.setString(1, this.weatherset);
			resultSet = typeQuery.executeQuery();
			resultSet.next();

			daily = resultSet.getString("Type").equalsIgnoreCase("Daily");

			typeQuery.close();
			stmt.close();
			stmt = reconn.getStatement();

			printLine("No. of Fields: " + fieldnumber.size());
			printLine("");

			// LEAF initialisieren
			this.LEAF = -1f;

			// Defaults for height and extinction coefficient. A crop row found below overwrites
			// them.
			this.CUL.setMaxhight(.7f);
			this.CUL.setK(.45f);

			this.CO22000 = 390; // Bezugswert CO2

			// initialisieren
			stmt = reconn.getStatement();
			// Every matching crop row is applied in turn, so with duplicates the last row wins.
			// With no row, the culture keeps the defaults set above.
			PreparedStatement cropQuery = stmt.getConnection().prepareStatement("SELECT * FROM 1_Crops WHERE Name=?;");
			cropQuery.setString(1, CUL.getName());
			resultSet = cropQuery.executeQuery();

			while (resultSet.next()) {
				this.CUL.setPmax1(resultSet.getFloat("PMAX1"));
				this.CUL.setPmax2(resultSet.getFloat("PMAX2"));
				this.CUL.setFactor_Rue(resultSet.getFloat("FACTOR_RUE"));
				this.CUL.setFactor_Wp(resultSet.getFloat("FACTOR_WP"));
				this.CUL.setFactor_Btr(resultSet.getFloat("FACTOR_BTR"));
				this.CUL.setFactor_sd(resultSet.getFloat("FACTOR_SD"));
				this.CUL.setIntext(resultSet.getFloat("INTEXT"));
				this.CUL.setMaxhight(resultSet.getFloat("MAXHIGHT"));
				this.CUL.setK(resultSet.getFloat("K"));
				this.CUL.setDegmin(resultSet.getFloat("DEGMIN"));
				this.CUL.setDegmax(resultSet.getFloat("DEGMAX"));
				this.CUL.setDegopt(resultSet.getFloat("DEGOPT"));
				this.CUL.setDevmin(resultSet.getFloat("DEVMIN"));
				this.CUL.setDevmax(resultSet.getFloat("DEVMAX"));
				this.CUL.setDevopt(resultSet.getFloat("DEVOPT"));
				this.CUL.setType(resultSet.getInt("CULTTYPE"));
				this.CUL.setPath(resultSet.getInt("PATHWAY"));
				this.CUL.setStress_1(resultSet.getInt("STRESS_1"));
				this.CUL.setStress_2(resultSet.getInt("STRESS_2"));
				this.CUL.setStress_3(resultSet.getInt("STRESS_3"));
				this.CUL.setS_react(resultSet.getInt("S_REACT"));
				this.CUL.setMaxroot(resultSet.getFloat("MAXROOT"));

				this.CUL.setDspeed1(resultSet.getFloat("DSPEED1"));
				this.CUL.setDspeed2(resultSet.getFloat("DSPEED2"));
				this.CUL.setDspeed3(resultSet.getFloat("DSPEED3"));
				this.CUL.setDspeed4(resultSet.getFloat("DSPEED4"));
				this.CUL.setDspeed5(resultSet.getFloat("DSPEED5"));
				this.CUL.setDspeed6(resultSet.getFloat("DSPEED6"));

				this.CUL.setMcr(resultSet.getFloat("MCR"));
				this.CUL.setMcl(resultSet.getFloat("MCL"));
				this.CUL.setMcs(resultSet.getFloat("MCS"));
				this.CUL.setYgr(resultSet.getFloat("YGR"));
				this.CUL.setYgl(resultSet.getFloat("YGL"));
				this.CUL.setYgs(resultSet.getFloat("YGS"));
				this.CUL.setYgf(resultSet.getFloat("YGF"));
				this.CUL.setNminimum(resultSet.getFloat("Nminimum"));
				this.CUL.setNcritical(resultSet.getFloat("Ncritical"));
				this.CUL.setStubble(resultSet.getFloat("STUBBLE"));

				this.FACTLAI = resultSet.getFloat("FACTLAI");
				this.HARVINDEX = resultSet.getFloat("HARVINDEX");

				this.CRD_MAX = resultSet.getFloat("CRD_MAX");
			}

			cropQuery.close();
			stmt.close();

			// The timer covers only the simulation, not the INSERTs executed afterwards.
			start = System.currentTimeMillis();

			fieldProcess(fieldnumber, daily);

			end = System.currentTimeMillis();
			printLine("ELAPSED TIME: " + (end - start));

			// Each queued INSERT runs in a fresh statement, in field order.
			for (l = 0; l < this.queries.size(); l++) {
				stmt = reconn.getStatement();
				stmt.execute(this.queries.get(l));
				stmt.close();
			}

			reconn.setInUse(false); // set this connection to unused for the next computation

			// GUI refresh happens after the INSERTs, so the results panel reload can see the new
			// rows.
			if (MODE == 0)
				GUIEndprocess();

			printLine("=================");
			printLine("Process Finished!");
			printLine("=================");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Simulates each field in turn. It loads soil and weather, calls dayProcess, cleans the
	 * results and queues one INSERT.
	 */
	private void fieldProcess(ArrayList<Integer> fieldnumber, boolean daily) throws SQLException {

		ReusableConnection reconn = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex());
		reconn.setInUse(true);
		Statement stmt = reconn.getStatement();
		ResultSet resultSet;
		int i, j;
		// Horizon type codes for HOR1 to HOR15 and HOR_DEEP. The array is shared with dayProcess,
		// which changes some codes in place.
		String[] HOR = new String[16];
		float NFKWE = 0;
		float H2OSTART = 0;
		float H2OCAPD = 0;
		float LATITUDE = 0;
		int h, k;
		int monthDays = 0;
		int plantDay = 0;
		FieldData[] fielddata;
		String Query;
		String buffer;
		FieldData temp;

		// Each field reuses the same instance fields, which is why the block below zeroes them
		// first.
		for (i = 0; i < fieldnumber.size(); i++) {
			printLine("------PROCESSING FIELD " + i + "------");

			// Reset all variables for every new field / with addition of previous values
			this.NRDAYS = 0;
			this.PLANTDAY = 0;
			this.DEV.clear();
			this.BMTOT_Y10 = 0;
			this.BMTOT_Y9 = 0;
			this.BMTOT_Y8 = 0;
			this.BMTOT_Y7 = 0;
			this.BMTOT_Y6 = 0;
			this.BMTOT_Y5 = 0;
			this.BMTOT_Y4 = 0;
			this.BMTOT_Y3 = 0;
			this.BMTOT_Y2 = 0;
			this.BMTOT_Y1 = 0;
			this.BMTOT = 0;
			this.DM = 0;
			this.GROWING = true;
			this.BMTOT_0 = 0;
			this.LAIOPT_0 = 0;
			this.STOREFRAC = 0;
			this.YIELD = 0;
			this.PSREDUCT = 0;
			this.ETC = 0;
			this.ETPOT_SUM = 0;
			this.ETACT_SUM = 0;
			this.EVAP_SUM = 0;
			this.TRANS_SUM = 0;
			this.DRAIN_SUM = 0;
			this.BBCH = 0;
			this.H2O_STRESS_1 = 0;
			this.H2O_STRESS_2 = 0;
			this.H2O_STRESS_3 = 0;
			this.STRESS_DAYS_1 = 0;
			this.STRESS_DAYS_2 = 0;
			this.STRESS_DAYS_3 = 0;
			this.MEAN_STRESS_1 = 0;
			this.MEAN_STRESS_2 = 0;
			this.MEAN_STRESS_3 = 0;
			this.BM_REDUCT_1 = 1;
			this.BM_REDUCT_2 = 1;
			this.Y_REDUCT = 1;
			this.BAR = 0;
			this.TRANSREDUCT_SUM = 0;
			this.LAI = 0;
			this.LAI_0 = 0;
			this.INTERCEPT_SUM = 0;
			this.DEGMIN = 0;
			this.RDEPTH_0 = 0;
			this.PRECIP_SUM = 0;
			this.NUMBER = 0;
			this.ERD = 0;
			this.NCONTPER = 0;
			this.NMAXKG_0 = 0;
			this.NOUT_0 = 0;
			this.NSOIL_0 = 0;
			this.NMINSLOW = 0;
			this.NMINFAST = 0;
			this.NMINE_SUM = 0;
			this.NMINE_S_SUM = 0;
			this.NMINE_F_SUM = 0;

			// The dates are the same for every field, so this test fails on the first field if at
			// all. The break then stops the loop with no results queued.
			if (this.harveDate.after(this.plantDate)) {
				final long plantMillis = this.plantDate.getTimeInMillis();
				final long harveMillis = this.harveDate.getTimeInMillis();
				final long MILLIS_PER_SECOND = 1000;
				final long SECONDS_PER_MINUTE = 60;
				final long MINUTES_PER_HOUR = 60;
				// DST offsets are compared so the day count below can make up for a clock change
				// between the two dates.
				final int plantDST = this.plantDate.get(GregorianCalendar.DST_OFFSET);
				final int harveDST = this.harveDate.get(GregorianCalendar.DST_OFFSET);

				long rangeinMilliseconds;

				// Korrektur um die Sommerzeitverschiebung zwischen Pflanz- und Erntedatum
				if (plantDST < harveDST) {
					// plant come before summer
					rangeinMilliseconds = (harveMillis - plantMillis + 2 * (MILLIS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * 24));
				} else if (plantDST > harveDST) {
					// plant comes before winter
					rangeinMilliseconds = (harveMillis - plantMillis + (MILLIS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * 23));
				} else {
					rangeinMilliseconds = (harveMillis - plantMillis + (MILLIS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR * 24));
				}

				// The correction in each branch makes the truncated division give the count of
				// days with both ends included. For example, planting on 1 April and harvesting on
				// 30 September, both in summer time, gives 182 days plus one, so 183. When the
				// span crosses into summer time it is one hour short, and adding two days still
				// truncates to the inclusive count.
				this.DAYSTOT_MAX = (int) (rangeinMilliseconds / MILLIS_PER_SECOND / SECONDS_PER_MINUTE / MINUTES_PER_HOUR) / 24;

				stmt = reconn.getStatement();

				// The field number is an integer from the earlier query and is concatenated
				// directly. The table name goes through tableName.
				resultSet = stmt.executeQuery("SELECT * FROM " + tableName("7_" + this.terrain) + " WHERE FIELD_NO=" + fieldnumber.get(i) + ";");

				// If several rows match, the last one wins. With none, HOR and the soil values
				// keep those of the previous field.
				while (resultSet.next()) {
					HOR[0] = resultSet.getString("HOR1");
					HOR[1] = resultSet.getString("HOR2");
					HOR[2] = resultSet.getString("HOR3");
					HOR[3] = resultSet.getString("HOR4");
					HOR[4] = resultSet.getString("HOR5");
					HOR[5] = resultSet.getString("HOR6");
					HOR[6] = resultSet.getString("HOR7");
					HOR[7] = resultSet.getString("HOR8");
					HOR[8] = resultSet.getString("HOR9");
					HOR[9] = resultSet.getString("HOR10");
					HOR[10] = resultSet.getString("HOR11");
					HOR[11] = resultSet.getString("HOR12");
					HOR[12] = resultSet.getString("HOR13");
					HOR[13] = resultSet.getString("HOR14");
					HOR[14] = resultSet.getString("HOR15");
					HOR[15] = resultSet.getString("HOR_DEEP");
					NFKWE = resultSet.getFloat("NFKWE");
					H2OSTART = resultSet.getFloat("H2OSTART");
					H2OCAPD = resultSet.getFloat("H2OCAPD");
					LATITUDE = resultSet.getFloat("LATITUDE");
					NPOOL_F = resultSet.getFloat("NPOOL_F");
					NPOOL_S = resultSet.getFloat("NPOOL_S");
					weather_id = Integer.toString(resultSet.getInt("WEATHER_ID"));
				}

				stmt.close();

				// buffer remembers the last horizon type queried, so a run of equal types queries
				// once. For example, loam, loam, sand queries, copies, then queries again.
				buffer = "";
				// unterschiedliche Horizontarten bearbeiten
				for (h = 0; h < GALPHA.length; h++) {
					stmt = reconn.getStatement();
					if (!buffer.equals(HOR[h])) {
						buffer = HOR[h];
						PreparedStatement soilQuery = stmt.getConnection().prepareStatement("SELECT * FROM 1_Soiltypes WHERE Type=?;");
						soilQuery.setString(1, HOR[h]);
						ResultSet soilResultSet = soilQuery.executeQuery();
						soilResultSet.next();
						this.GALPHA[h] = soilResultSet.getFloat("GALPHA");
						this.GPARN[h] = soilResultSet.getFloat("GPARN");
						this.GPARM[h] = soilResultSet.getFloat("GPARM");
						this.GPARX[h] = soilResultSet.getFloat("GPARX");
						this.FLOWSAT[h] = soilResultSet.getFloat("FLOWSAT");
						this.THETAR[h] = soilResultSet.getFloat("THETAR");
						this.THETAS[h] = soilResultSet.getFloat("THETAS");
						this.FIELDCAP[h] = soilResultSet.getFloat("FIELDCAP");
						this.TPV[h] = soilResultSet.getFloat("TPV");
						this.PWP[h] = soilResultSet.getFloat("PWP");
						this.NMINTYPE[h] = soilResultSet.getInt("NMINTYPE");
						// ERD is read only from the first horizon's soil type.
						if (h == 0) {
							this.ERD = soilResultSet.getInt("ERD");
						}
						soilResultSet.close();
						soilQuery.close();

					} else {
						this.GALPHA[h] = GALPHA[h - 1];
						this.GPARN[h] = GPARN[h - 1];
						this.GPARM[h] = GPARM[h - 1];
						this.GPARX[h] = GPARX[h - 1];
						this.FLOWSAT[h] = FLOWSAT[h - 1];
						this.THETAR[h] = THETAR[h - 1];
						this.THETAS[h] = THETAS[h - 1];
						this.FIELDCAP[h] = FIELDCAP[h - 1];
						this.TPV[h] = TPV[h - 1];
						this.PWP[h] = PWP[h - 1];
						this.NMINTYPE[h] = NMINTYPE[h - 1];
					}

					stmt.close();
				}

				// One slot per simulated day. Slots the weather query does not fill stay null.
				fielddata = new FieldData[DAYSTOT_MAX];

				// Wetterdaten holen
				stmt = reconn.getStatement();

				// Monthly rows are stored on the 1st, so both bounds use day 01 of the planting
				// and harvest months. Planting on 15 April 2020 becomes #4/01/2020#. Daily mode
				// uses the exact dates, in month/day/year order inside # delimiters.
				if (!daily)
					Query = "SELECT W_DATE, RJ, PREC, TCEL, HAIRFR, WIND FROM " + tableName("8_" + this.weatherset) + " WHERE"
							+ " (WEATHER_ID = " + this.weather_id + ")" + " AND (W_DATE >= #"
							+ (this.plantDate.get(GregorianCalendar.MONTH) + 1) + "/" + "01" + "/"
							+ this.plantDate.get(GregorianCalendar.YEAR) + "#)" + " AND (W_DATE <= #"
							+ (this.harveDate.get(GregorianCalendar.MONTH) + 1) + "/" + "01" + "/"
							+ this.harveDate.get(GregorianCalendar.YEAR) + "#)" + " ORDER BY W_DATE;";
				else
					Query = "SELECT W_DATE, RJ, PREC, TCEL, HAIRFR, WIND FROM " + tableName("8_" + this.weatherset) + " WHERE"
							+ " (WEATHER_ID = " + this.weather_id + ")" + " AND (W_DATE >= #"
							+ (this.plantDate.get(GregorianCalendar.MONTH) + 1) + "/"
							+ this.plantDate.get(GregorianCalendar.DAY_OF_MONTH) + "/"
							+ this.plantDate.get(GregorianCalendar.YEAR) + "#)" + " AND (W_DATE <= #"
							+ (this.harveDate.get(GregorianCalendar.MONTH) + 1) + "/"
							+ this.harveDate.get(GregorianCalendar.DAY_OF_MONTH) + "/"
							+ this.harveDate.get(GregorianCalendar.YEAR) + "#)" + " ORDER BY W_DATE;";

				resultSet = stmt.executeQuery(Query);

				j = 0;

				// j advances once per stored day. In monthly mode a single row fills several
				// consecutive slots.
				while (resultSet.next()) {
					fielddata[j] = new FieldData(resultSet.getDate("W_DATE").getTime(), resultSet.getFloat("RJ"),
							resultSet.getFloat("PREC"), resultSet.getFloat("TCEL"), resultSet.getFloat("HAIRFR"),
							resultSet.getFloat("WIND"));

					// Extraktion zu täglichen Werten wenn monatliche Daten verfügbar sind
					if (!daily) {
						// monthDays ends as the length of the last month read. dayProcess divides
						// every monthly precipitation value by that one number.
						this.cal.setTimeInMillis(fielddata[j].date);
						monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						plantDay = this.plantDate.get(Calendar.DAY_OF_MONTH);

						temp = fielddata[j];

						/*
						 * Einen Monatsdatensatz in tägliche Werte aufsplitten
						 * Da in der Datenbank für die Monate immer nur der 1. Tag gespeichert wird,
						 * müssen jeweils (Anzahl der Tage im Monat - 1) Tage erzeugt werden
						 */
						int firstDayofMonth;
						// The first month starts at the planting day. For a planting on 15 April,
						// k runs 15 to 29, adding 15 copies dated 16 to 30 April after the
						// original. Later months add monthDays - 1 copies dated the 2nd onward.
						if (j == 0) {
							firstDayofMonth = plantDay; // Bei der ersten Iteration dieser Schleife
														// wird kein voller Monat verwendet
						} else {
							firstDayofMonth = 1;
						}

						for (k = firstDayofMonth; k < monthDays; k++) {
							j++;
							if (j < DAYSTOT_MAX) {
								fielddata[j] = temp.copy();
								// The date is the month's first day plus k whole days of
								// 86,400,000 ms.
								fielddata[j].date = temp.date + 86400000L * k;
							}
						}
					}

					j++;
				}

				stmt.close();

				// growing starts as GROWING, which is true. dayProcess writes its results into the
				// instance fields that are read below.
				dayProcess(DAYSTOT_MAX, GROWING, fielddata, daily, LATITUDE, NFKWE, H2OSTART, H2OCAPD, monthDays, HOR);

				// A NaN DM or STOREFRAC, and a NaN or infinite ETC, are set to 0 before printing
				// and storing, so the INSERT does not carry NaN or Infinity text.
				if (this.DM == Float.NaN || Float.toString(DM).equals("NaN")) {
					this.DM = 0;
					printLine("Error: DM war NaN, now 0.0");
				}

				if (Float.isNaN(this.ETC)) {
					this.ETC = 0;
					printLine("Error: ETC was NaN, now 0.0");
				}

				if (Float.isInfinite(this.ETC)) {
					this.ETC = 0;
					printLine("Error: ETC was Infinite, now 0.0");
				}

				if (this.STOREFRAC == Float.NaN || Float.toString(STOREFRAC).equals("NaN")) {
					this.STOREFRAC = 0;
					printLine("Error: STOREFRAC was NaN, jetzt 0.0");
				}

				printLine("Development Value (0-100): " + this.DEV.getValue());
				// Dividing by 100/2.1 maps the 0 to 100 development value onto the 0 to 2.1 DEVST
				// scale; for example, 100 gives 2.1.
				printLine("Devst (0-2.1): " + (this.DEV.getValue() / (100 / 2.1)));
				printLine("Growth Engine: " + g_engine);
				printLine("ET0-Method: " + et0);
				printLine("Dry Matter (t/ha): " + this.DM);
				printLine("Yield (t/ha): " + this.YIELD);
				printLine("ET0(l/m²): " + this.ETPOT_SUM);
				printLine("ETa(l/m²): " + this.ETACT_SUM);
				printLine("Evaporation(l/m²): " + this.EVAP_SUM);
				printLine("Transpiration(l/m²): " + this.TRANS_SUM);
				printLine("Interception(l/m²): " + this.INTERCEPT_SUM);
				printLine("Drainage(l/m²): " + this.DRAIN_SUM);
				printLine("Precipitation(l/m²): " + this.PRECIP_SUM);
				printLine("ETC (l/kg): " + this.ETC);
				// cal holds the date of the last day on which dayProcess ran its body.
				printLine("Julian Day (1-365): " + this.cal.get(GregorianCalendar.DAY_OF_YEAR));
				printLine("NRDAYS: " + this.NRDAYS);

				// Ergebnisse in Datenbank schreiben
				this.queries.add("INSERT INTO " + tableName("9_" + this.terrain + "_" + this.weatherset) + "(RUNNUM, FIELD_NO, CULTURE, DM, ETPOT_SUM, ETC, EVAP_SUM, TRANS_SUM, DRAIN_SUM, PRECIP_SUM, YIELD, DEVSTHARV, CREATIONDATE, PLANTDATE, HARVESTDATE) "
						+ "VALUES (" + this.RUNNUM + ", " + fieldnumber.get(i) + ", " + quoteLiteral(this.CUL.getName()) + ", "
						+ this.DM + ", " + this.ETPOT_SUM + ", " + this.ETC + ", " + this.EVAP_SUM + ", "
						+ this.TRANS_SUM + ", " + this.DRAIN_SUM + ", " + this.PRECIP_SUM + ", " + this.YIELD + ", "
						+ this.DEV.getValue() + ", now(), #" + new java.sql.Date(plantDate.getTimeInMillis()) + "#, #"
						+ new java.sql.Date(cal.getTimeInMillis()) + "#);");

				// The INSERT queued above writes numbers as Java float text and quotes the crop
				// name through quoteLiteral. CREATIONDATE is now(), and HARVESTDATE comes from
				// cal, so a field whose growth ended before harveDate stores its last growing day.
				printLine("------FIELD " + i + " FINISHED------");

			} else {
				printLine("False Plant/Harvest Day Selection");
				break;
			}
		}

		reconn.setInUse(false);
	}

	/**
	 * Advances one field through DAYSTOT_MAX days. Each day runs in order: weather and
	 * temperature, development, roots, nitrogen, soil water heads, photosynthesis,
	 * evapotranspiration, layered water balance, stress, and biomass. Yesterday's state goes
	 * through the _0 fields and FCEND_0.
	 */
	private void dayProcess(int DAYSTOT_MAX, boolean growing, FieldData[] fielddata, boolean daily, float LATITUDE,
			float NFKWE, float H2OSTART, float H2OCAPD, int monthDays, String[] HOR) {

		int k;

		// Each stress window spans the crop's stage ±5; a stage of 65 gives 60 to 70. A stage of
		// 999 gives a window that BBCH never reaches, and the matching else-if branches then hold
		// the reduction at 1.
		float STRESS_1_l = this.CUL.getStress_1() - 5;
		float STRESS_1_u = this.CUL.getStress_1() + 5;
		float STRESS_2_l = this.CUL.getStress_2() - 5;
		float STRESS_2_u = this.CUL.getStress_2() + 5;
		float STRESS_3_l = this.CUL.getStress_3() - 5;
		float STRESS_3_u = this.CUL.getStress_3() + 5;

		// These debug lines always go to standard output, whatever MODE is.
		System.out.println("1l " + STRESS_1_l);
		System.out.println("1u " + STRESS_1_u);
		System.out.println("2l " + STRESS_2_l);
		System.out.println("2u " + STRESS_2_u);
		System.out.println("3l " + STRESS_3_l);
		System.out.println("3u " + STRESS_3_u);

		// The local NRDAYS hides the field and is reset from k at the start of each day.
		int h, NRDAYS;
		int SEASON;
		float[] NMINE_F;
		float[] NMINE_S;

		float DEVST;
		float CO, KI, FACTCO2, IRRIGATION, RAD, LDAY, ROOTSHOOT, QE, TMAX, T_ACT, T_REL, T_ACT_DEV,
				T_REL_DEV, RM, YG, PPFD, DELTASAT_K, TURC_ET0, TCEL, RJ, TCEL_ET, DAIR, USECOEF, PPFDI, EVAPLEAF, CTURC,
				CO2GRAD, VOLAIR, SATVP_K, SATDEF_K, H2ODEM, H2OGRAD, PMAX, MEAN_STRESS_1, MEAN_STRESS_2, MEAN_STRESS_3,
				F_Y_LAI, GWATER, PCO2BS, NPOOL_S_MGKG, NPOOL_F_MGKG, PCO2BD, RMD, PCO2ND, RESPIRE, T_CURVE, PHEAD[],
				INTEXT, HAIRFR, WIND, PREC, DRAIN_15, ETACT, EVAPORATION, WATERCONT[], KFAST, KSLOW, NMIN[], TRANSPOT,
				FULL_CAP[], FCEND_ALL, RESISTA, FCINI[], NMAXKG, NACTUAL, RDEPTH_MAX, RDENS[], NCRITICAL, NMAX,
				NCONTKG, LAIOPT, LAINEW, HIGHT, FAO_ET0, PREC_DM, ETPOT_CHOICE, BC_ET0, NAVAIL, NOUT, NSOIL, NMINIMUM,
				NSECOND, NTHIRD, NPSREDUCT, RLDENS_TOT, NOROOTL, REXSHARE[], NUPTAKE, RDEPTH, RDEPTH_Y1, RDEPTH_Y2,
				TSOIL;

		// The body runs only while growing is true. Once a crop reaches harvest stage, the
		// remaining iterations do nothing.
		for (k = 0; k < DAYSTOT_MAX; k++) {

			if (growing) {
				NRDAYS = k;
				RJ = (fielddata[NRDAYS].rj);
				// Monthly precipitation is spread evenly; for example, 62 mm with monthDays 31
				// gives 2 mm a day.
				PREC = (float) (daily ? fielddata[NRDAYS].prec : (fielddata[NRDAYS].prec / (double) monthDays));
				TCEL = (fielddata[NRDAYS].tcel);
				HAIRFR = (fielddata[NRDAYS].hairfr);
				WIND = fielddata[NRDAYS].wind;

				DRAIN_15 = 0.0f;
				this.cal.setTimeInMillis(fielddata[NRDAYS].date);
				// TMAX must be taken from the raw value before TCEL is scaled. With a raw 15 °C,
				// TMAX is 20, TCEL becomes 18 and TCEL_ET is back near 15.
				TMAX = 2f * TCEL * 2f / 3f;
				TCEL = 1.2f * TCEL;
				TCEL_ET = 0.8333f * TCEL;
				// Wind divides the aerodynamic resistance below, so it is floored to keep that
				// value finite.
				if (WIND < .01) {
					WIND = .01f;
				}

				DEVST = (float) (this.DEV.getValue() / (100.0 / 2.1));

				// Temperatures below the base count as 0, so T_REL and T_REL_DEV are never
				// negative.
				T_ACT = TCEL - this.CUL.getDegmin() < 0 ? 0 : TCEL - this.CUL.getDegmin();
				T_REL = T_ACT / this.CUL.getDegopt();
				T_ACT_DEV = TCEL - this.CUL.getDevmin() < 0 ? 0 : TCEL - this.CUL.getDevmin();
				T_REL_DEV = T_ACT_DEV / this.CUL.getDevopt();

				// With RJ at 100, CO is 44 and KI is 378. CO2CON at 500 then gives FACTCO2 =
				// (456/834) / (346/724), about 1.144. Crops with pathway 4, or CO2CON equal to
				// 390, get 1.
				CO = 80f - 0.036f * RJ * 10f;
				KI = 220f + 0.158f * RJ * 10f;
				FACTCO2 = 0;

				if (this.CO2CON != this.CO22000 && !this.CUL.isPath(4)) {
					if (this.CO2CON > this.CO22000 || this.CO2CON < this.CO22000) {
						FACTCO2 = ((this.CO2CON - CO) / (KI + this.CO2CON - CO))
								/ ((this.CO22000 - CO) / (KI + this.CO22000 - CO));
					}
				} else {
					FACTCO2 = 1;
				}

				IRRIGATION = 0;

				// Irrigation follows the development value: for example, 40 gives IRRIMID.
				if (this.DEV.getValue() < 30) {
					IRRIGATION = this.IRRISTART;
				} else if (this.DEV.getValue() >= 30 && this.DEV.getValue() < 65) {
					IRRIGATION = this.IRRIMID;
				} else if (this.DEV.getValue() >= 65 && this.DEV.getValue() < 100) {
					IRRIGATION = this.IRRIEND;
				}

				// LDAY depends on latitude in radians and the day of year. At latitude 0, the
				// tangent is 0 and LDAY is 12. Near the poles the acos argument can leave [-1, 1],
				// and Math.acos then returns NaN.
				RAD = (float) (LATITUDE * Math.PI / 180.0);
				LDAY = (float) (7.639437268410976 * Math.acos(-Math.tan(RAD) * Math.tan(0.409
						* Math.sin(0.01721420632103996 * this.cal.get(Calendar.DAY_OF_YEAR) - 1.39))));

				// The shoot share rises with DEVST (DEVST 1 gives about 0.72) and is fixed at 0.85
				// above development 71.
				ROOTSHOOT = (float) (-0.2207 * DEVST * DEVST + 0.7846 * DEVST + 0.1576);
				if (this.DEV.getValue() > 71) {
					ROOTSHOOT = .85f;
				}

				QE = TCEL < 15f ? 0.07f : 0.0862f - 0.00112f * TCEL;

				// Season function. This section modulates season of plant according to
				// temperature
				if (TCEL >= this.CUL.getDegmin()) {
					// SEASON is 1 on days at or above the base temperature. Only the type 3
					// development rates use it, as a multiplier that switches them off.
					SEASON = 1;
				} else {
					SEASON = 0;
				}

				// Temperature threshold, spring
				if (this.CUL.isType(1)) {
					if (TCEL < this.CUL.getDevmin()) {
						T_REL_DEV = 0f;
					} else if (TCEL >= this.CUL.getDevmax()) {
						T_REL_DEV = 1.2f;
					}

					// Type 1 crops keep the first three rates constant. The last three scale with
					// temperature, for example by log10(12), about 1.08, when T_REL_DEV is forced
					// to 1.2.
					this.DEV.val_1 = CUL.getDspeed1();
					this.DEV.val_2 = CUL.getDspeed2();
					this.DEV.val_3 = CUL.getDspeed3();
					this.DEV.val_4 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed4())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed4()));
					this.DEV.val_5 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed5())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed5()));
					this.DEV.val_6 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed6())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed6()));
				}

				// Temperature threshold, fall
				if (CUL.isType(2)) {
					if (TCEL < CUL.getDevmin()) {
						T_REL_DEV = (float) 0.0;
					} else if (TCEL >= CUL.getDevmax()) {
						T_REL_DEV = (float) 1.2;
					}

					// Type 2 crops scale all six rates with temperature. A day colder than Devmin
					// gives T_REL_DEV 0 and so rates of 0.
					this.DEV.val_1 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed1())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed1()));
					this.DEV.val_2 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed2())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed2()));
					this.DEV.val_3 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed3())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed3()));
					this.DEV.val_4 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed4())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed4()));
					this.DEV.val_5 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed5())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed5()));
					this.DEV.val_6 = (float) ((T_REL_DEV <= .1) ? (T_REL_DEV * CUL.getDspeed6())
							: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed6()));
				}

				// The rates assigned above are in place before this update. BBCH is then read from
				// the updated value.
				this.DEV.update();

				BBCH = (int) this.DEV.getValue();

				// For type 3 crops the rates are set after today's update, so they act on the next
				// day. On days taking the first two branches they keep yesterday's values.
				if (this.CUL.isType(3)) {
					if (T_REL_DEV > 1) {
						T_REL = 1;
					} else if (TMAX > this.CUL.getDevmax() || TCEL < this.CUL.getDevmin()
							|| T_ACT_DEV < 3) {
						T_REL = 0;
					} else {
						this.DEV.val_1 = (float) ((T_REL <= .1) ? (T_REL_DEV * CUL.getDspeed1() * SEASON)
								: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed1() * SEASON));
						this.DEV.val_2 = (float) ((T_REL <= .1) ? (T_REL_DEV * CUL.getDspeed2() * SEASON)
								: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed2() * SEASON));
						this.DEV.val_3 = (float) ((T_REL <= .1) ? (T_REL_DEV * CUL.getDspeed3() * SEASON)
								: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed3() * SEASON));
						this.DEV.val_4 = (float) ((T_REL <= .1) ? (T_REL_DEV * CUL.getDspeed4() * SEASON)
								: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed4() * SEASON));
						this.DEV.val_5 = (float) ((T_REL <= .1) ? (T_REL_DEV * CUL.getDspeed5() * SEASON)
								: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed5() * SEASON));
						this.DEV.val_6 = (float) ((T_REL <= .1) ? (T_REL_DEV * CUL.getDspeed6() * SEASON)
								: (Math.log10(T_REL_DEV * 10) * CUL.getDspeed6() * SEASON));
					}

					// Entwicklung zum Jahresende zurücksetzen
					if (cal.get(Calendar.DAY_OF_YEAR) == 365) {
						// Development starts again from 0 on day of year 365, so the perennial
						// grows through a new cycle each year.
						DEV.setValue(0);
					}
				}
				// / end grass

				// Rooting Depth of Horizont List - Wurzeltiefe
				if (!HOR[0].equals("imperm") && !HOR[0].equals("water")) {
					if (!HOR[1].equals("imperm") && !HOR[1].equals("water")) {
						if (!HOR[2].equals("imperm") && !HOR[2].equals("water")) {
							if (!HOR[3].equals("imperm") && !HOR[3].equals("water")) {
								if (!HOR[4].equals("imperm") && !HOR[4].equals("water")) {
									if (!HOR[5].equals("imperm") && !HOR[5].equals("water")) {
										if (!HOR[6].equals("imperm") && !HOR[6].equals("water")) {
											if (!HOR[7].equals("imperm") && !HOR[7].equals("water")) {
												if (!HOR[8].equals("imperm") && !HOR[8].equals("water")) {
													if (!HOR[9].equals("imperm") && !HOR[9].equals("water")) {
														if (!HOR[10].equals("imperm") && !HOR[10].equals("water")) {
															if (!HOR[11].equals("imperm") && !HOR[11].equals("water")) {
																if (!HOR[12].equals("imperm")
																		&& !HOR[12].equals("water")) {
																	if (!HOR[13].equals("imperm")
																			&& !HOR[13].equals("water")) {
																		if (!HOR[14].equals("imperm")
																				&& !HOR[14].equals("water")) {
																			if (!HOR[15].equals("imperm")
																					&& !HOR[15].equals("water")) {
																				RDEPTH_MAX = 200.f;
																			} else {
																				RDEPTH_MAX = 150.f;
																			}
																		} else {
																			RDEPTH_MAX = 140.f;
																		}
																	} else {
																		RDEPTH_MAX = 130.f;
																	}
																} else {
																	RDEPTH_MAX = 120.f;
																}
															} else {
																RDEPTH_MAX = 110.f;
															}
														} else {
															RDEPTH_MAX = 100.f;
														}
													} else {
														RDEPTH_MAX = 90.f;
													}
												} else {
													RDEPTH_MAX = 80.f;
												}
											} else {
												RDEPTH_MAX = 70.f;
											}
										} else {
											RDEPTH_MAX = 60.f;
										}
									} else {
										RDEPTH_MAX = 50.f;
									}
								} else {
									RDEPTH_MAX = 40.f;
								}
							} else {
								RDEPTH_MAX = 30.f;
							}
						} else {
							RDEPTH_MAX = 20.f;
						}
					} else {
						RDEPTH_MAX = 10.f;
					}
				} else {
					RDEPTH_MAX = 0.f;
				}

				// The nested tests give RDEPTH_MAX 10 cm for each usable horizon above the first
				// "imperm" or "water" one. That gives 150 when only HOR_DEEP blocks, 200 when none
				// does, and 30 when HOR4 is the first blocker. The crop limit caps the result.
				RDEPTH_MAX = (CRD_MAX < RDEPTH_MAX) ? CRD_MAX : RDEPTH_MAX;

				RDEPTH = 0.f;
				RDEPTH_Y1 = 0.f;
				RDEPTH_Y2 = 0.f;

				// Annual crops root in proportion to development. A value of 40, maxroot 80 and
				// CRD_MAX 120 give 60 cm.
				if (this.CUL.isType(1) || this.CUL.isType(2)) {
					RDEPTH = DEV.getValue() / CUL.getMaxroot() * CRD_MAX;
				} else if (this.CUL.isType(3)) {
					// Perennial type 3 crops add a third of CRD_MAX per yearly window, counted
					// from PLANTDAY. Once development passes maxroot, the previous day's depth is
					// held.
					if (NRDAYS == 0) {
						PLANTDAY = cal.get(Calendar.DAY_OF_YEAR);
					}

					if (cal.get(Calendar.DAY_OF_YEAR) <= 365) {
						RDEPTH = DEV.getValue() / CUL.getMaxroot() / 3.f * CRD_MAX;
						if (DEV.getValue() > CUL.getMaxroot()) {
							RDEPTH = RDEPTH_0;
							RDEPTH_Y1 = RDEPTH;
						}
					}

					if (k > 365 - PLANTDAY && k <= (730 - PLANTDAY)) {
						RDEPTH = DEV.getValue() / CUL.getMaxroot() / 3.f * CRD_MAX + RDEPTH_Y1;
						if (DEV.getValue() > CUL.getMaxroot()) {
							RDEPTH = RDEPTH_0;
							RDEPTH_Y2 = RDEPTH;
						}
					}

					if (k > 730 - PLANTDAY && k < 1095 - PLANTDAY) {
						RDEPTH = DEV.getValue() / CUL.getMaxroot() / 3 * CRD_MAX + RDEPTH_Y2;
						if (DEV.getValue() > CUL.getMaxroot()) {
							RDEPTH = RDEPTH_0;
						}
					}

				}

				// maximum allowed rootdepth
				if (RDEPTH > RDEPTH_MAX) {
					RDEPTH = RDEPTH_MAX;
				}

				// ERD is a field, so once it is capped it stays at the smaller value for the rest
				// of the field.
				ERD = (int) ((RDEPTH_MAX < ERD) ? RDEPTH_MAX : ERD);

				// Stickstoff
				NMINIMUM = (float) (this.CUL.getNminimum() * BMTOT_0 * 10.0);
				// Both limits use yesterday's biomass and nitrogen maximum, so on day 0 they are
				// 0. With Nminimum 0.01 and BMTOT_0 500, NMINIMUM is 50.
				NCRITICAL = this.CUL.getNcritical() * NMAXKG_0;

				// Maximum nitrogen concentration as a polynomial of DEVST, chosen by crop name.
				// Sorghum and all other crops share the linear form.
				if (this.CUL.is("Maize_m") || this.CUL.is("Maize_s") || this.CUL.is("Maize_f")) {
					NMAX = (float) (-0.0035 * (DEVST * DEVST * DEVST) + 0.0219 * (DEVST * DEVST) - 0.0465 * DEVST + 0.0472);
				} else if (CUL.is("Wheat") || CUL.is("S-Wheat") || CUL.is("Triti") || CUL.is("Rye")
						|| CUL.is("Willow") || CUL.is("Poplar")) {
					NMAX = (float) (0.0663842857142857 - 0.0703404761904759 * DEVST + 0.03762857142857110 * (DEVST * DEVST)
							- 0.00766666666666655 * (DEVST * DEVST * DEVST));
				} else if (CUL.is("Sflower") || CUL.is("Silphium") || CUL.is("Canola")) {
					NMAX = (float) (0.0440211190612281 - 0.0398821868661014 * DEVST + 0.0142676443277749 * (DEVST * DEVST)
							+ 0.000888784000242993 * (DEVST * DEVST * DEVST)
							- 0.000986193227933102 * (DEVST * DEVST * DEVST * DEVST));
				} else if (CUL.is("Beet")) {
					NMAX = (float) (0.04724285714285720 - 0.0465047619047617 * DEVST + 0.021885714285714 * (DEVST * DEVST)
							- 0.00346666666666659 * (DEVST * DEVST * DEVST));
				} else if (CUL.is("Sorghum")) {
					NMAX = 0.025f - .0075f * DEVST;
				} else {
					NMAX = 0.025f - .0075f * DEVST;
				}

				NMAXKG = NMAX * BMTOT_0 * 10;
				// NCONTKG starts at 0 each day. So on day 1 it is the full NMAXKG, and on other
				// days it equals yesterday's uptake NOUT_0, capped below.
				NCONTKG = 0;
				if (NRDAYS == 1) {
					NCONTKG = NMAXKG;
				} else {
					NCONTKG = NCONTKG + NOUT_0;
				}

				if (NCONTKG > NMAXKG) {
					NCONTKG = NMAXKG;
				}

				// The plant takes half its remaining deficit, never a negative amount. NMAXKG 40
				// with NCONTKG 10 gives 15.
				NUPTAKE = (NMAXKG - NCONTKG) / 2f <= 0 ? 0 : (NMAXKG - NCONTKG) / 2f;

				// Only day 0 seeds the soil stock. After that NSOIL_0 is yesterday's leftover.
				if (NRDAYS == 0) {
					NSOIL_0 = NSTART;
				}

				NSECOND = 0;
				NTHIRD = 0;

				// The mid and end nitrogen doses are added on the simulated day whose calendar
				// date (cal) is the chosen date, whatever its time of day.
				if (nmidDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && nmidDate.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
					NSECOND = NMID;
				}

				if (nendDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && nendDate.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
					NTHIRD = NEND;
				}

				// Ertragsreduktion durch Stressphase 3
				MEAN_STRESS_3 = 0;
				// Stress 3 is averaged only on the day BBCH equals the window's top. Other days
				// inside the window reset Y_REDUCT to 1, so the reduction holds only from that
				// day. A mean of 5 gives 1 - (0.1575 + 0.0665 - 0.0957), about 0.87.
				if (BBCH >= STRESS_3_l && BBCH <= STRESS_3_u) {
					this.H2O_STRESS_3 = this.H2O_STRESS_3 + this.BAR;
					this.STRESS_DAYS_3 = this.STRESS_DAYS_3 + 1;

					if (BBCH == STRESS_3_u) {
						MEAN_STRESS_3 = this.H2O_STRESS_3 / this.STRESS_DAYS_3;
					} else {
						MEAN_STRESS_3 = 0;
					}

					if (MEAN_STRESS_3 < 1) {
						this.Y_REDUCT = 1;
					} else {
						this.Y_REDUCT = (float) (1. - (0.0063 * Math.pow(MEAN_STRESS_3, 2.) + .0133 * MEAN_STRESS_3 - 0.0957));
					}
				} else if (this.CUL.getStress_3() == 999) {
					this.Y_REDUCT = 1;
				}

				// At development 70, DEVST is about 1.47 and the factor is about 0.52 times
				// HARVINDEX times Y_REDUCT. It reaches about 0.99 at 90, just under the full value
				// used above 90.
				if (this.DEV.getValue() > 90f) {
					this.STOREFRAC = HARVINDEX * this.Y_REDUCT; // Harvestindex
				} else if (this.DEV.getValue() < 50f) {
					this.STOREFRAC = 0; // Harvestindex
				} else {
					this.STOREFRAC = (float) ((1.1111 * DEVST - 1.1111) * HARVINDEX * this.Y_REDUCT); // Harvestindex
				}

				// Respiration

				RM = 0;
				// Branches are tested in order, so a type 1 Silphium takes the first one. Crops
				// matching no branch get RM and YG of 0, which makes PCO2ND fall to its 0.001
				// floor.
				YG = 0;

				// Type 1 crops use a flat maintenance rate for their first 100 days; the other
				// branches use 10 days. From development 62, YG adds the cost of the storage
				// fraction.
				if (this.CUL.isType(1)) {
					if (NRDAYS < 100) {
						RM = (float) (0.0025);
					} else {
						RM = (float) ((this.CUL.getMcl() * ROOTSHOOT * .75) + (this.CUL.getMcs() * ROOTSHOOT * .25)
								+ this.CUL.getMcr() * (1 - ROOTSHOOT));
					}
					if (this.DEV.getValue() < 62f) {
						YG = (float) ((this.CUL.getYgl() * ROOTSHOOT * .75)
								+ (this.CUL.getYgs() * ROOTSHOOT * .25) + this.CUL.getYgr() * (1 - ROOTSHOOT));
					} else {
						YG = (STOREFRAC * this.CUL.getYgf()) + (this.CUL.getYgl() * ROOTSHOOT * .75f)
								+ (this.CUL.getYgs() * ROOTSHOOT * .25f)
								+ this.CUL.getYgr() * (1 - ROOTSHOOT) * (1 - STOREFRAC);
					}
				} else if (this.CUL.isType(2) || (this.CUL.is("Silphium"))) {
					if (NRDAYS < 10) {
						RM = (float) (0.0025);
					} else {
						RM = (float) ((this.CUL.getMcl() * ROOTSHOOT * .75) + (this.CUL.getMcs() * ROOTSHOOT * .25)
								+ this.CUL.getMcr() * (1 - ROOTSHOOT));
					}
					if (this.DEV.getValue() < 62f) {
						YG = (float) ((this.CUL.getYgl() * ROOTSHOOT * .75)
								+ (this.CUL.getYgs() * ROOTSHOOT * .25) + this.CUL.getYgr() * (1 - ROOTSHOOT));
					} else {
						YG = (STOREFRAC * this.CUL.getYgf()) + (this.CUL.getYgl() * ROOTSHOOT * .75f)
								+ (this.CUL.getYgs() * ROOTSHOOT * .25f)
								+ this.CUL.getYgr() * (1 - ROOTSHOOT) * (1 - STOREFRAC);
					}
				} else if (this.CUL.is("Beet")) {
					if (NRDAYS < 10) {
						RM = (float) (0.0025);
					} else {
						// The Beet storage share 0.01 + 0.6167·DEVST weights the two maintenance
						// and growth coefficients.
						RM = ((0.01f + 0.6166667f * DEVST) * 0.003f) + ((1 - (0.01f + 0.6166667f * DEVST)) * 0.03f);
					}

					YG = (0.01f + 0.6166667f * DEVST) * 0.77f + (1 - (0.01f + 0.6166667f * DEVST)) * 0.65f;
				} else if (this.CUL.is("Willow")) {
					if (NRDAYS < 10) {
						RM = (float) (0.0025);
					} else {
						RM = (float) ((this.CUL.getMcl() * ROOTSHOOT * .75) + (this.CUL.getMcs() * ROOTSHOOT * .25)
								+ this.CUL.getMcr() * (1 - ROOTSHOOT));
					}
					YG = (float) ((this.CUL.getYgl() * ROOTSHOOT * .75) + (this.CUL.getYgs() * ROOTSHOOT * .25)
							+ this.CUL.getYgr() * (1 - ROOTSHOOT));
				} else if (this.CUL.is("Poplar")) {
					if (NRDAYS < 10) {
						RM = (float) (0.0025);
					} else {
						RM = (float) ((this.CUL.getMcl() * ROOTSHOOT * .75) + (this.CUL.getMcs() * ROOTSHOOT * .25)
								+ this.CUL.getMcr() * (1 - ROOTSHOOT));
					}
					YG = (float) ((this.CUL.getYgl() * ROOTSHOOT * .75) + (this.CUL.getYgs() * ROOTSHOOT * .25)
							+ this.CUL.getYgr() * (1 - ROOTSHOOT));
				} else if (this.CUL.is("Gras")) {
					if (NRDAYS < 10) {
						RM = (float) (0.0025);
					} else {
						RM = (float) ((this.CUL.getMcl() * ROOTSHOOT * .75) + (this.CUL.getMcs() * ROOTSHOOT * .25)
								+ this.CUL.getMcr() * (1 - ROOTSHOOT));
					}
					YG = (float) ((this.CUL.getYgl() * ROOTSHOOT * .75) + (this.CUL.getYgs() * ROOTSHOOT * .25)
							+ this.CUL.getYgr() * (1 - ROOTSHOOT));
				}

				// T_REL 0.5 gives log10(5), about 0.70, times FACTCO2. Above 1 the curve is capped
				// at FACTCO2, and on hot days it is 0.
				T_CURVE = (float) ((T_REL <= .1) ? (T_REL * FACTCO2) : Math.log10(T_REL * 10) * FACTCO2);
				if (T_REL > 1) {
					T_CURVE = 1 * FACTCO2;
				} else if (TMAX > this.CUL.getDegmax()) {
					T_CURVE = 0;
				}

				// The floor keeps PMAX above zero, because the photosynthesis curve below divides
				// by PMAX.
				T_CURVE = (T_CURVE <= 0.f) ? (float) 0.0001 : T_CURVE;

				// Field capacity
				float[] FC = new float[16];
				// These per-day arrays are rebuilt each day. FCINI is filled fully further down;
				// the assignments in the loops below are overwritten there.
				FCINI = new float[16];
				FULL_CAP = new float[16 + 1];
				final int vector_length = 16;
				PHEAD = new float[vector_length];
				double[] FLOWUNSAT = new double[vector_length];

				// On day 0, plant-available storage starts at H2OSTART percent of field capacity
				// minus PWP. Later days use the full difference.
				if (NRDAYS == 0) {
					for (h = 0; h < FC.length; h++) {
						FULL_CAP[h] = TPV[h] - PWP[h];
						FC[h] = (FIELDCAP[h] - PWP[h]) * (H2OSTART / 100.f);

						if (HOR[h].equals("water")) {
							FCINI[h] = FULL_CAP[h];
						}
					}

				} else {
					for (h = 0; h < FC.length; h++) {
						FULL_CAP[h] = TPV[h] - PWP[h];
						FC[h] = FIELDCAP[h] - PWP[h];
						if (HOR[h].equals("water")) {
							FCINI[h] = FULL_CAP[h];
						}

					}
				}

				// Codes hh and ff become hn in the shared HOR array, so the matric head below uses
				// the hn formula for them on every later day. Right after, when NFKWE is positive,
				// FIELDCAP is replaced for every layer by NFKWE / ERD × 10 + PWP; for example, 150
				// / 100 × 10 gives PWP + 15.
				for (h = 0; h < HOR.length; h++) {
					if (HOR[h].equals("hh") || HOR[h].equals("ff"))
						HOR[h] = "hn";
				}

				// Modification of field capacity
				for (h = 0; h < FIELDCAP.length; h++)
					FIELDCAP[h] = (NFKWE > 0f) ? ((float) (NFKWE / ERD * 10.0) + PWP[h]) : FIELDCAP[h];

				// A layer h counts as rooted when RDEPTH exceeds 10·h cm. With RDEPTH 35, layers 0
				// to 3 are rooted.
				RDENS = new float[vector_length];

				// Setting the root densitiy according to maximum rooting depth
				if (RDEPTH > 0.f) {
					RDENS[0] = 1.f;
				}
				if (RDEPTH > 10.f) {
					RDENS[1] = 1.f;
				}
				if (RDEPTH > 20.f) {
					RDENS[2] = 1.f;
				}

				if (RDEPTH > 30.f) {
					RDENS[3] = 1.f;
				}
				if (RDEPTH > 40.f) {
					RDENS[4] = 1.f;
				}
				if (RDEPTH > 50.f) {
					RDENS[5] = 1.f;
				}
				if (RDEPTH > 60.f) {
					RDENS[6] = 1.f;
				}

				if (RDEPTH > 70.f) {
					RDENS[7] = 1.f;
				}
				if (RDEPTH > 80.f) {
					RDENS[8] = 1.f;
				}
				if (RDEPTH > 90.f) {
					RDENS[9] = 1.f;
				}
				if (RDEPTH > 100.f) {
					RDENS[10] = 1.f;
				}

				if (RDEPTH > 110.f) {
					RDENS[11] = 1.f;
				}
				if (RDEPTH > 120.f) {
					RDENS[12] = 1.f;
				}

				if (RDEPTH > 130.f) {
					RDENS[13] = 1.f;
				}
				if (RDEPTH > 140.f) {
					RDENS[14] = 1.f;
				}
				if (RDEPTH > 150.f) {
					RDENS[15] = 1.f;
				}

				if (RDEPTH <= 10.f) {
					NOROOTL = 1.f;
				} else {
					// NOROOTL counts rooted layers: 35 cm gives (35 - 5) / 10 + 1 = 4. Depths of
					// 10 cm or less give 1, even with no roots, so the averages below never divide
					// by zero.
					NOROOTL = (RDEPTH - (RDEPTH % 10.f)) / 10.f + 1.f;
				}

				// Mualem Van Genuchten
				// Matrix potential PHEAD = soil moisture tension in cm water column

				for (h = 0; h < THETA.length; h++) {
					// THETA is yesterday's end storage plus PWP, or the starting storage on day 0.
					// hn layers use an empirical power-of-ten head; the others invert the van
					// Genuchten curve with that layer's parameters.
					if (HOR[h].equals("hn")) {
						THETA[h] = (NRDAYS < 1) ? (FC[h] + PWP[h]) : (FCEND_0[h] + PWP[h]);
						PHEAD[h] = (float) (Math.pow(10f, ((-0.0019) * Math.pow(THETA[h], 2.f)) + (0.084 * THETA[h]) + 3.391));
						FLOWUNSAT[h] = 100 * FLOWSAT[h] * Math.exp(-GALPHA[h] * PHEAD[h]);

					} else {
						THETA[h] = (NRDAYS < 1) ? (FC[h] + PWP[h]) : (FCEND_0[h] + PWP[h]);
						PHEAD[h] = (float) (Math
								.pow(Math.pow((THETA[h] - THETAR[h]) / (THETAS[h] - THETAR[h]), GPARN[h] / (1 - GPARN[h])),
										1f / GPARN[h])
								* 1. / GALPHA[h]);
						FLOWUNSAT[h] = FLOWSAT[h] * Math.pow(1 - Math.pow(GALPHA[h] * PHEAD[h], GPARN[h] - 1)
								* Math.pow(1 + Math.pow(GALPHA[h] * PHEAD[h], GPARN[h]), -GPARM[h]), 2)
								/ Math.pow(1 + Math.pow(GALPHA[0] * PHEAD[0], GPARN[0]), GPARM[0] * GPARX[0]);

					}
				}

				// Impermeable layers get zero head, so they add nothing to BAR or to extraction
				// stress.
				for (h = 0; h < PHEAD.length; h++) {
					if (HOR[h].equals("imperm")) {
						PHEAD[h] = 0.f;
					}
				}

				// The soil temperature = 85% of the atmospheric one
				TSOIL = TCEL * 0.85f;

				// Water usage and nitrogen uptake as a function of the remaining water content
				WATERCONT = new float[vector_length];
				NMIN = new float[vector_length];
				NMINE_F = new float[vector_length];
				NMINE_S = new float[vector_length];

				// Stored water scaled by the ratio of THETA to field capacity. It feeds the
				// moisture factor of mineralisation.
				for (h = 0; h < WATERCONT.length; h++) {
					WATERCONT[h] = THETA[h] / FIELDCAP[h] * (FIELDCAP[h] - PWP[h]);
				}

				// mineralisation estimation
				KFAST = 0;
				KSLOW = 0;

				for (h = 0; h < WATERCONT.length; h++) {
					NMIN[h] = (float) (-0.0125000000000001 + 0.0738928571428572 * WATERCONT[h]
							- 0.00132142857142857 * (WATERCONT[h] * WATERCONT[h]));
				}

				// Rate constants depend on soil temperature and the top layer's NMINTYPE. Any
				// other type leaves both at 0, and then 1 - exp(0) makes mineralisation 0.
				if (this.NMINTYPE[0] == 1) {
					KFAST = (float) (0.000125000000000004 + 0.0005125 * TSOIL - 6.24999999999999e-06 * (TSOIL * TSOIL));
					KSLOW = (float) (0.00000335703944355039 + 0.00000445732787131507 * TSOIL
							+ 0.00000109887570531177 * (TSOIL * TSOIL)
							+ 0.0000000125961196110042 * (TSOIL * TSOIL * TSOIL));
				} else if (this.NMINTYPE[0] == 2) {

					KFAST = (float) (0.000125000000000004 + 0.0005125 * TSOIL - 6.24999999999999e-06 * (TSOIL * TSOIL));
					KSLOW = (float) (0.0000168381858660395 - 0.00000103857938472216 * TSOIL
							+ 0.00000445258013179462 * (TSOIL * TSOIL)
							- 0.0000000619216208451555 * (TSOIL * TSOIL * TSOIL));
				} else if (this.NMINTYPE[0] == 3) {
					KFAST = (float) ((float) (0.0000845864661654027 + 0.000681390977443609 * TSOIL
							- 0.0000403195488721805 * (TSOIL * TSOIL))
							+ 0.00000171052631578947 * (TSOIL * TSOIL * TSOIL));
					KSLOW = (float) (1.4880952221574262e-05 + 0.0000053571428571429 * TSOIL
							+ 0.0000019047619047619 * (TSOIL * TSOIL)
							+ 1.3889202590075e-22 * (TSOIL * TSOIL * TSOIL));
				}

				// First-order release since the start of the field: with a rate of 0.01 on day
				// 100, the fraction is 1 - e^-1, about 0.63 of NMIN.
				for (h = 0; h < NMINE_S.length; h++) {
					NMINE_S[h] = (float) ((1.f - Math.exp(-KSLOW * NRDAYS)) * NMIN[h]);
					NMINE_F[h] = (float) ((1.f - Math.exp(-KFAST * NRDAYS)) * NMIN[h]);
				}

				// Root average for mineralization
				float NMINE_ROOT_S = ((NMINE_S[0] * RDENS[0] + NMINE_S[1] * RDENS[1] + NMINE_S[2] * RDENS[2]
						+ NMINE_S[3] * RDENS[3] + NMINE_S[4] * RDENS[4] + NMINE_S[5] * RDENS[5]
						+ NMINE_S[6] * RDENS[6] + NMINE_S[7] * RDENS[7] + NMINE_S[8] * RDENS[8]
						+ NMINE_S[9] * RDENS[9] + NMINE_S[10] * RDENS[10] + NMINE_S[11] * RDENS[11]
						+ NMINE_S[12] * RDENS[12] + NMINE_S[13] * RDENS[13] + NMINE_S[14] * RDENS[14]
						+ NMINE_S[15] * RDENS[15]) / NOROOTL);
				// Both pools are averaged over the rooted layers only, since RDENS is 0 elsewhere
				// and NOROOTL counts the rooted layers.
				float NMINE_ROOT_F = ((NMINE_F[0] * RDENS[0] + NMINE_F[1] * RDENS[1] + NMINE_F[2] * RDENS[2]
						+ NMINE_F[3] * RDENS[3] + NMINE_F[4] * RDENS[4] + NMINE_F[5] * RDENS[5]
						+ NMINE_F[6] * RDENS[6] + NMINE_F[7] * RDENS[7] + NMINE_F[8] * RDENS[8]
						+ NMINE_F[9] * RDENS[9] + NMINE_F[10] * RDENS[10] + NMINE_F[11] * RDENS[11]
						+ NMINE_F[12] * RDENS[12] + NMINE_F[13] * RDENS[13] + NMINE_F[14] * RDENS[14]
						+ NMINE_F[15] * RDENS[15]) / NOROOTL);

				// sum up the mineralisation
				NMINE_S_SUM = NMINE_S_SUM + NMINE_ROOT_S;
				// The sums compare against the pool sizes below, so each pool stops once its total
				// release reaches the pool.
				NMINE_F_SUM = NMINE_F_SUM + NMINE_ROOT_F;

				// Reducation of mineralistion based on mineralization potential
				NPOOL_S_MGKG = NPOOL_S / 10000f * 1000000f / 100f / 5f / 1.5f;
				// Converts pool size to mg/kg by dividing by 7.5; for example, 100 becomes about
				// 13.3. The factor in NAVAIL below multiplies by 7.5 to convert back.
				NPOOL_F_MGKG = NPOOL_F / 10000f * 1000000f / 100f / 5f / 1.5f;

				// stoping the slow mineralisation pool
				if (NMINE_S_SUM >= NPOOL_S_MGKG || (NMINE_ROOT_S <= 0.f)) {
					// The slow pool gives nothing on a day when it is exhausted or its release
					// would be negative; the fast pool below is handled the same way.
					NMINE_ROOT_S = 0.f;
				}

				// stoping the fast mineralisation pool
				if (NMINE_F_SUM >= NPOOL_F_MGKG || (NMINE_ROOT_F <= 0.f)) {
					NMINE_ROOT_F = 0.f;
				}

				// Nitrogen avabilability as sum from slow and fast mineralisation plus applied
				// amount
				NAVAIL = (NMINE_ROOT_S + NMINE_ROOT_F) * 5f * 100f * 1.5f / 1000000f * 10000f + NSOIL_0 + NSECOND
						+ NTHIRD;
				// NAVAIL adds converted mineralisation, yesterday's soil stock and any mid or end
				// dose applied today.
				NOUT = 0;
				NSOIL = 0;

				// Uptake is the smaller of supply and demand. The rest stays in the soil as
				// tomorrow's NSOIL_0.
				if (NAVAIL > NUPTAKE) {
					NOUT = NUPTAKE;
				} else {
					NOUT = NAVAIL;
				}
				NSOIL = NAVAIL - NOUT;

				NACTUAL = NCONTKG;

				// When the plants are below the minimum, you will not get any

				if (NACTUAL >= NCRITICAL) {
					NPSREDUCT = 1;
				} else if (NACTUAL < NCRITICAL && NACTUAL >= NMINIMUM) {
					// Between minimum and critical content the factor is linear: 30 with limits 20
					// and 40 gives 0.5. The first test catches equal limits, so this branch never
					// divides by zero.
					NPSREDUCT = (NACTUAL - NMINIMUM) / (NCRITICAL - NMINIMUM);
				} else if (NACTUAL < NMINIMUM) {
					NPSREDUCT = 0;
				} else
					NPSREDUCT = 0;

				// BAR, just above, averages PHEAD over the rooted layers and divides by 1000. The
				// stress windows below sum it.
				if (NSIM == false)
					NPSREDUCT = 1;

				// use the pressure potentials for the whole depth plus partitioning.
				BAR = (PHEAD[0] * RDENS[0] + PHEAD[1] * RDENS[1] + PHEAD[2] * RDENS[2] + PHEAD[3] * RDENS[3]
						+ PHEAD[4] * RDENS[4] + PHEAD[5] * RDENS[5] + PHEAD[6] * RDENS[6] + PHEAD[7] * RDENS[7]
						+ PHEAD[8] * RDENS[8] + PHEAD[9] * RDENS[9] + PHEAD[10] * RDENS[10] +
						PHEAD[11] * RDENS[11] + PHEAD[12] * RDENS[12] + PHEAD[13] * RDENS[13] + PHEAD[14] * RDENS[14] +
						PHEAD[15] * RDENS[15]) / NOROOTL / 1000.f;

				/*
				 * Rootrings for the water content estimation
				 */
				float[] RLDENS = new float[vector_length];
				// Each layer's share of root length weights its part of the day's water demand.
				float[] RSHARE = new float[vector_length];

				// Root length weights fall with depth and grow with the ratio RDEPTH / RDEPTH_MAX.
				// Unrooted layers get 0.
				RLDENS[0] = 9.375f * (RDEPTH / RDEPTH_MAX) * RDENS[0];
				RLDENS[1] = 8.125f * (RDEPTH / RDEPTH_MAX) * RDENS[1];
				RLDENS[2] = 6.875f * (RDEPTH / RDEPTH_MAX) * RDENS[2];
				RLDENS[3] = 5.625f * (RDEPTH / RDEPTH_MAX) * RDENS[3];
				RLDENS[4] = 4.375f * (RDEPTH / RDEPTH_MAX) * RDENS[4];
				RLDENS[5] = 3.125f * (RDEPTH / RDEPTH_MAX) * RDENS[5];
				RLDENS[6] = 1.750f * (RDEPTH / RDEPTH_MAX) * RDENS[6];
				RLDENS[7] = 1.750f * (RDEPTH / RDEPTH_MAX) * RDENS[7];
				RLDENS[8] = 1.750f * (RDEPTH / RDEPTH_MAX) * RDENS[8];
				RLDENS[9] = 1.750f * (RDEPTH / RDEPTH_MAX) * RDENS[9];
				RLDENS[10] = 0.775f * (RDEPTH / RDEPTH_MAX) * RDENS[10];
				RLDENS[11] = 0.775f * (RDEPTH / RDEPTH_MAX) * RDENS[11];
				RLDENS[12] = 0.775f * (RDEPTH / RDEPTH_MAX) * RDENS[12];
				RLDENS[13] = 0.775f * (RDEPTH / RDEPTH_MAX) * RDENS[13];
				RLDENS[14] = 0.775f * (RDEPTH / RDEPTH_MAX) * RDENS[14];
				RLDENS[15] = 0.775f * (RDEPTH / RDEPTH_MAX) * RDENS[15];

				// The small constant keeps the total positive when no layer is rooted, so each
				// RSHARE becomes 0 instead of NaN.
				RLDENS_TOT = RLDENS[0] + RLDENS[1] + RLDENS[2] + RLDENS[3] + RLDENS[4] + RLDENS[5] + RLDENS[6]
						+ RLDENS[7] + RLDENS[8] + RLDENS[9] + RLDENS[10] + RLDENS[11] + RLDENS[12] + RLDENS[13]
						+ RLDENS[14] + RLDENS[15] + 0.0001f;

				for (h = 0; h < RSHARE.length; h++) {
					RSHARE[h] = RLDENS[h] / RLDENS_TOT;
				}

				// *****Extraction function of Feddes *****

				float[] ROOTEX = new float[vector_length];

				// The extraction factor falls with head and is clipped to [0, 1]. A head of 10,000
				// gives 1 - 0.4 - 0.03 = 0.57.
				for (h = 0; h < PHEAD.length; h++) {
					ROOTEX[h] = (float) (-4e-09 * Math.pow(PHEAD[h], 2) - 3e-06 * (PHEAD[h]) + 1.0);
					ROOTEX[h] = (ROOTEX[h] < 0f) ? 0f : ROOTEX[h];
					ROOTEX[h] = (ROOTEX[h] > 1f) ? 1f : ROOTEX[h];
				}

				// FCEND_0 is seeded from FC on day 0 only. After that it holds yesterday's end
				// storage.
				for (h = 0; h < FCEND_0.length; h++) {
					FCEND_0[h] = (NRDAYS < 1) ? FC[h] : FCEND_0[h];
				}

				// Total storage of the rooted layers, kept only for the trace.
				FCEND_ALL = (FCEND_0[0] * RDENS[0] + FCEND_0[1] * RDENS[1] + FCEND_0[2] * RDENS[2] + FCEND_0[3] * RDENS[3]
						+ FCEND_0[4] * RDENS[4] + FCEND_0[5] * RDENS[5] + FCEND_0[6] * RDENS[6] + FCEND_0[7] * RDENS[7]
						+ FCEND_0[8] * RDENS[8] + FCEND_0[9] * RDENS[9] + FCEND_0[10] * RDENS[10]
						+ FCEND_0[11] * RDENS[11] + FCEND_0[12] * RDENS[12] + FCEND_0[13] * RDENS[13]
						+ FCEND_0[14] * RDENS[14] + FCEND_0[15] * RDENS[15]);

				REXSHARE = new float[vector_length];


				for (h = 0; h < REXSHARE.length; h++) {
					REXSHARE[h] = ROOTEX[h] * RSHARE[h];
				}

				MEAN_STRESS_1 = 0f;
				// Stress window 1 averages BAR on the day BBCH reaches its top. A mean of 3 or
				// more reduces biomass; 5 gives 1 - (0.35 - 0.2) = 0.85.
				if (BBCH >= STRESS_1_l && BBCH <= STRESS_1_u) {
					this.H2O_STRESS_1 = this.H2O_STRESS_1 + this.BAR;
					this.STRESS_DAYS_1 = this.STRESS_DAYS_1 + 1;

					if (BBCH == STRESS_1_u) {
						MEAN_STRESS_1 = this.H2O_STRESS_1 / this.STRESS_DAYS_1;
					} else {
						MEAN_STRESS_1 = 0;
					}

					if (MEAN_STRESS_1 < 3) {
						this.BM_REDUCT_1 = 1;
					} else {
						this.BM_REDUCT_1 = (float) (1. - (0.07 * MEAN_STRESS_1 - 0.2));
					}
				} else if (this.CUL.getStress_1() == 999) {
					this.BM_REDUCT_1 = 1;
				}

				MEAN_STRESS_2 = 0f;
				// Window 2 uses a flatter line: a mean of 5 gives 1 - (0.1355 - 0.0714), about
				// 0.94.
				if (BBCH >= STRESS_2_l && BBCH <= STRESS_2_u) {
					this.H2O_STRESS_2 = this.H2O_STRESS_2 + this.BAR;
					this.STRESS_DAYS_2 = this.STRESS_DAYS_2 + 1;

					if (BBCH == STRESS_2_u) {
						MEAN_STRESS_2 = this.H2O_STRESS_2 / this.STRESS_DAYS_2;
					} else {
						MEAN_STRESS_2 = 0;
					}

					if (MEAN_STRESS_2 < 3) {
						this.BM_REDUCT_2 = 1;
					} else {
						this.BM_REDUCT_2 = (float) (1 - (0.0271 * MEAN_STRESS_2 - 0.0714));
					}
				} else if (this.CUL.getStress_2() == 999) {
					this.BM_REDUCT_2 = 1;
				}

				// Target leaf area as a polynomial of DEVST scaled by FACTLAI. Willow and Poplar
				// get 0 outside DEVST 0.11 to 2.1.
				if (this.CUL.is("Willow") || this.CUL.is("Poplar")) {
					LAIOPT = (float) (1.3376 * (DEVST * DEVST * DEVST * DEVST * DEVST * DEVST)
							- 8.6225 * (DEVST * DEVST * DEVST * DEVST * DEVST)
							+ 20.985 * (DEVST * DEVST * DEVST * DEVST) - 23.893 * (DEVST * DEVST * DEVST)
							+ 11.757 * (DEVST * DEVST) - 0.5914 * DEVST + 0.0185) * FACTLAI;

					if (DEVST < .11f || DEVST > 2.1f) {
						LAIOPT = 0;
					}
				} else if (this.CUL.is("Silphium")) {
					F_Y_LAI = 0f;

					// Silphium reaches full leaf area only from its third year: a quarter in the
					// first 365 days and three quarters up to day 730.
					if (NRDAYS <= 365) {
						F_Y_LAI = 0.25f;
					} else {
						if (NRDAYS > 365 && NRDAYS <= 730) {
							F_Y_LAI = 0.75f;
						} else {
							if (NRDAYS > 730) {
								F_Y_LAI = 1f;
							}
						}
					}

					LAIOPT = (float) (-0.993 * (DEVST * DEVST * DEVST * DEVST * DEVST * DEVST)
							+ 6.2556 * (DEVST * DEVST * DEVST * DEVST * DEVST)
							- 13.764 * (DEVST * DEVST * DEVST * DEVST) + 11.828 * (DEVST * DEVST * DEVST)
							- 3.1211 * (DEVST * DEVST) + 0.7494 * DEVST + 0.031) * FACTLAI * F_Y_LAI;
				} else if (this.CUL.is("Beet")) {
					LAIOPT = (float) (-1.1929 * (DEVST * DEVST * DEVST) + 1.9312 * (DEVST * DEVST) + 3.1546 * DEVST
							- 0.0148) * FACTLAI;
				} else {
					LAIOPT = (float) (-0.993 * (DEVST * DEVST * DEVST * DEVST * DEVST * DEVST)
							+ 6.2556 * (DEVST * DEVST * DEVST * DEVST * DEVST)
							- 13.764 * (DEVST * DEVST * DEVST * DEVST) + 11.828 * (DEVST * DEVST * DEVST)
							- 3.1211 * (DEVST * DEVST) + 0.7494 * DEVST + 0.031) * FACTLAI;
				}

				// LAI follows changes in LAIOPT rather than its level, so a falling LAIOPT shrinks
				// it.
				LAINEW = LAIOPT - LAIOPT_0;
				LAI = LAI + LAINEW;
				if (this.DEV.getValue() == 0 || this.DEV.getValue() > 100) {
					LAI = 0;
					LAIOPT = 0;
				}

				// Canopy height is full from development 50 onward. The 0.001 floor keeps the
				// logarithms below finite.
				if (this.DEV.getValue() >= 50) {
					HIGHT = this.CUL.getMaxhight();
				} else {
					HIGHT = this.CUL.getMaxhight() * DEVST;
				}
				if (HIGHT <= 0) {
					HIGHT = .001f;
				}

				RESISTA = (float) (Math.log((2. - 0.66 * (HIGHT)) / (0.123 * (HIGHT)))
						* (Math.log((2. - 0.66 * (HIGHT)) / (0.0123 * (HIGHT))) / (0.41 * 0.41 * WIND)));
				// The fixed value above 2.5 m also covers heights past about 3 m, where 2 -
				// 0.66·HIGHT turns negative and the logarithm would give NaN.
				RESISTA = (HIGHT > 2.5f) ? .1f : RESISTA;

				// This is set after the zeroing above, so day 0 always starts with a small leaf
				// area for light interception.
				if (NRDAYS == 0) {
					LAI = 0.001f;
				}

				PPFD = (float) (RJ * 0.00639f / LDAY * 0.8);
				PPFDI = (float) (PPFD * (1 - Math.exp(-this.CUL.getK() * LAI)));
				EVAPLEAF = (1 - RESISTA / 250) * .025f + 1;
				if (BBCH <= 65) {
					PMAX = this.CUL.getPmax1() * T_CURVE;
				} else {
					PMAX = this.CUL.getPmax2() * T_CURVE;
				}
				// Light response saturating at PMAX. Values at or below 0.001 are floored at
				// 0.0001 and skip the nitrogen factor; larger ones are scaled by NPSREDUCT.
				PCO2BS = (float) (PMAX * (1. - Math.exp(-QE * PPFDI / PMAX)));
				PCO2BS = (PCO2BS <= 0.001) ? (float) 0.0001 : PCO2BS * (NPSREDUCT);
				PCO2BD = (float) ((PCO2BS <= 0.0) ? 0.0 : PCO2BS * 3.6 * LDAY);
				// Maintenance respiration doubles per 10 °C above 20: at 30 °C it is twice RM.
				RMD = (PCO2BD == 0) ? 0 : (float) ((RM) * (Math.pow(2, (TCEL - 20) / 10)));
				PCO2ND = (PCO2BD - RMD) * YG <= 0.f ? 0.001f : ((PCO2BD - RMD) * YG);
				// RESPIRE is the share of gross assimilation left after respiration. It scales
				// potential transpiration.
				RESPIRE = (PCO2BD == 0 || PCO2ND / PCO2BD < 0f) ? 1f : PCO2ND / PCO2BD;

				INTEXT = this.CUL.getIntext() * HAIRFR;

				// Air density from the ideal gas law at the ET temperature, times 1000.
				DAIR = (float) (101325. / (287.058 * (TCEL_ET + 273.1))) * 1000f;
				SATVP_K = (float) (.611 * Math.exp(17.62 * TCEL_ET / (243.12 + TCEL_ET)));
				SATDEF_K = SATVP_K * (1 - HAIRFR);

				// The floor keeps later terms that use the saturation deficit away from zero on
				// saturated days.
				if (SATDEF_K < .01) {
					SATDEF_K = .01f;
				}
				H2ODEM = (float) (SATVP_K * 10 * (1 - HAIRFR) * DAIR / 1000.);
				VOLAIR = 28.96f / DAIR;
				H2OGRAD = H2ODEM * VOLAIR / 18 * 1000;
				CO2GRAD = (CO2CON - CO2CON * INTEXT) / 1000;
				// Water-use coefficient from the ratio of the vapour gradient to the CO2 gradient,
				// floored at 50.
				USECOEF = H2OGRAD / CO2GRAD * 1.56f;
				if (USECOEF < 50) {
					USECOEF = 50f;
				}

				// Slope of the saturation vapour pressure curve in the form used by the FAO
				// Penman–Monteith equation, with a fixed psychrometric constant.
				DELTASAT_K = (float) (4098. * (.6108 * Math.exp(17.27 * TCEL_ET / (TCEL_ET + 237.3)))
						/ ((TCEL_ET + 237.3) * (TCEL_ET + 237.3)));
				float PSYCONST_K = .065f;

				// Turc's humidity correction applies only below 50 % relative humidity: 0.3 gives
				// 1 + 20/70, about 1.29.
				if (HAIRFR == 0 || (HAIRFR >= 0.5)) {
					CTURC = 1f;
				} else {
					CTURC = 1f + (50f - HAIRFR * 100f) / 70f;
				}

				FAO_ET0 = (float) ((0.408 * DELTASAT_K * RJ / 100 + PSYCONST_K * (900f / (TCEL_ET + 273)) * (WIND)
						* (SATDEF_K))
						/ (DELTASAT_K + PSYCONST_K * (1 + 0.34 * (WIND))));
				BC_ET0 = (float) ((LDAY / 4380) * 100 * (0.457 * TCEL_ET + 8.128));
				TURC_ET0 = (float) ((TCEL_ET <= 0)
						? 0.1
						: ((float) (0.0031 * CTURC * (RJ + 209) * ((TCEL_ET / (TCEL_ET + 15)))))); // l/m²/d

				// Potential transpiration from net assimilation, converted by USECOEF, the day
				// length and the leaf evaporation factor.
				TRANSPOT = RESPIRE * PCO2BS * 44 * 3.6f * LDAY / 1000 * USECOEF * EVAPLEAF;
				EVAPORATION = (float) Math.exp(-this.CUL.getK() * LAI) * TURC_ET0;
				// Interception grows with rain and leaf area and is clipped at 0. A dry day with
				// no leaves gives -0.42, which becomes 0.
				float INTERCEPT = (float) (-0.42 + 0.245 * PREC + 0.2 * LAI - 0.011 * (PREC * PREC)
						+ 0.0271 * PREC * LAI - 0.0109 * (LAI * LAI));
				INTERCEPT = (INTERCEPT < 0f) ? 0f : INTERCEPT;

				// Biomassenberechnung
				PREC_DM = 0f;

				// Rain under 1 mm gives 1, over 10 mm gives 0, and in between 1 - log10(PREC); 5
				// mm gives about 0.30.
				if (PREC < 1f) {
					PREC_DM = 1f;
				} else {
					if (PREC > 10f) {
						PREC_DM = 0f;
					} else {
						PREC_DM = (float) (1f - Math.log10(PREC));
					}
				}
				if (BBCH >= 65) // BBCH>=65
				{
					DRYMAT = DRYMAT
							+ (float) ((T_CURVE) + (PREC_DM) + ((0.0004 * RJ) * 2)
									+ ((-2 * HAIRFR) + 2)) / 4f * 0.3f;
				} else {
					DRYMAT = 0f;
				}
				// et0 picks the potential evapotranspiration method. An unknown name leaves 0,
				// which the floor then lifts to 0.1, and the floor also keeps TRANSREDUCT's
				// divisor positive.
				ETPOT_CHOICE = 0;
				if (et0.equals("Biostar")) {
					ETPOT_CHOICE = TRANSPOT + EVAPORATION - INTERCEPT;
				} else if (et0.equals("Blaney_Criddle")) {
					ETPOT_CHOICE = BC_ET0 - INTERCEPT;
				} else if (et0.equals("Turc")) {
					ETPOT_CHOICE = TURC_ET0 - INTERCEPT;
				} else if (et0.equals("Penman_Monteith")) {
					ETPOT_CHOICE = FAO_ET0 - INTERCEPT;
				} else if (et0.equals("Ensemble")) {
					ETPOT_CHOICE = (TURC_ET0 - INTERCEPT + (FAO_ET0 - INTERCEPT) + (BC_ET0 - INTERCEPT)
							+ (TRANSPOT + (BC_ET0 - INTERCEPT) + EVAPORATION - INTERCEPT)) / 4.f;
				}

				if (ETPOT_CHOICE <= 0) {
					ETPOT_CHOICE = 0.1f;
				}

				// Capillary rise is split by the number of rooted layers and added to every layer.
				GWATER = H2OCAPD / NOROOTL;

				// Each layer starts from yesterday's end storage, or from FC on day 0.
				for (h = 0; h < FCINI.length; h++) {
					FCINI[h] = (NRDAYS == 0) ? FC[h] : FCEND_0[h];
				}

				for (h = 0; h < FCEND.length; h++) {
					if (h == 17) {
						FCEND[h] = FCEND[16];
					}
				}

				for (h = 0; h < FULL_CAP.length; h++) {
					if (h == 17) {
						FULL_CAP[h] = FULL_CAP[16];
					}
				}

				// Layers are processed top-down. The top one gets rain minus interception plus
				// irrigation; each deeper one gets the LEACH its upper neighbour set earlier in
				// this pass.
				for (h = 0; h < WATBAL.length; h++) {
					if (h == 0) {
						WATBAL[h] = FCINI[h] - REXSHARE[h] * ETPOT_CHOICE + PREC - INTERCEPT + IRRIGATION + GWATER;
					} else {
						WATBAL[h] = FCINI[h] - REXSHARE[h] * ETPOT_CHOICE + LEACH[h - 1] + GWATER;
					}

					if ((WATBAL[h] >= FC[h])) {
						NUMBER = 1;
					} else if ((WATBAL[h] < FC[h] && WATBAL[h] >= 0)) {
						NUMBER = 2;
					} else if (WATBAL[h] < 0) {
						NUMBER = 3;
					}

					switch (NUMBER) {
					case 1:
						// A layer cannot leach if it is water, if the layer below is full, or if
						// the layer below is impermeable. For the deepest layer, FCEND[16] and
						// FULL_CAP[16] are both never written, so the second test is true and
						// HOR[16] is never read.
						if (HOR[h].equals("water") || (FCEND[h + 1] == FULL_CAP[h + 1])
								|| (HOR[h + 1].equals("imperm"))) {
							LEACH[h] = 0f;
							BACKLOG[h] = (((WATBAL[h] - FC[h]))
									> FULL_CAP[h]) ? (FULL_CAP[h])
									: (((WATBAL[h] - FC[h])));
							FCEND[h] = ((WATBAL[h] + BACKLOG[h] > FULL_CAP[h])) ? FULL_CAP[h]
									: (WATBAL[h] + BACKLOG[h]);
							// Storage above field capacity leaves as drainage. DRAIN_15 keeps the
							// value of the last layer that drains this way.
							if (FCEND[h] > FC[h]) {
								DRAIN_15 = WATBAL[h] - FC[h];
								FCEND[h] = FC[h];
							}
						} else {
							// The surplus moves to the next layer and this layer is left at field
							// capacity.
							LEACH[h] = WATBAL[h] - FC[h];
							BACKLOG[h] = 0f;
							FCEND[h] = FC[h];
						}

						TRANSACT[h] = REXSHARE[h] * ETPOT_CHOICE;

						if (FCEND[h] == FULL_CAP[h]) {
							LEACH[h] = BACKLOG[h] = 0f;
						}

						break;
					// Between empty and field capacity, the layer keeps its balance and transpires
					// its full share of demand.
					case 2:
						LEACH[h] = 0f;
						FCEND[h] = WATBAL[h];
						TRANSACT[h] = REXSHARE[h] * ETPOT_CHOICE;
						break;
					// A negative balance is replaced by giving up the layer's root share of its
					// starting storage. FCINI 20 with RSHARE 0.3 transpires 6 and leaves 14.
					case 3:
						LEACH[h] = 0f;
						TRANSACT[h] = RSHARE[h] * FCINI[h];
						FCEND[h] = FCINI[h] - TRANSACT[h];
					}
				}

				DRAIN_SUM = DRAIN_SUM + DRAIN_15;

				// Actual evapotranspiration is the sum of the layer withdrawals. With no root
				// share in the top layer it is replaced by that layer's extraction factor.
				ETACT = TRANSACT[0] + TRANSACT[1] + TRANSACT[2] + TRANSACT[3] + TRANSACT[4] + TRANSACT[5] + TRANSACT[6]
						+ TRANSACT[7] + TRANSACT[8] + TRANSACT[9] + TRANSACT[10] + TRANSACT[11] + TRANSACT[12]
						+ TRANSACT[13] + TRANSACT[14] + TRANSACT[15];

				if (RSHARE[0] == 0f) {
					ETACT = ROOTEX[0];
				}

				TRANSREDUCT = ETACT / ETPOT_CHOICE;

				// S_REACT picks a curve from the transpiration ratio to the photosynthesis factor.
				// With curve 1, a ratio of 1 gives about 0.997.
				if (this.CUL.isS_react(0)) {
					PSREDUCT = (float) (1.0251 * (TRANSREDUCT * TRANSREDUCT)
							- 3.0390 * (TRANSREDUCT * TRANSREDUCT * TRANSREDUCT * TRANSREDUCT)
							+ 4.6465 * (TRANSREDUCT * TRANSREDUCT * TRANSREDUCT)
							- 5.1736 * (TRANSREDUCT * TRANSREDUCT) + 3.5410 * TRANSREDUCT - 0.0000000004);
				}

				if (this.CUL.isS_react(1)) {
					PSREDUCT = (float) (-0.8113 * (TRANSREDUCT * TRANSREDUCT) + 1.7999 * TRANSREDUCT + 0.0087);
				}

				if (this.CUL.isS_react(2)) {
					PSREDUCT = TRANSREDUCT;
				}

				if (this.CUL.isS_react(3)) {
					PSREDUCT = (float) (0.7738 * (TRANSREDUCT * TRANSREDUCT) + 0.2271 * TRANSREDUCT - 0.0025);
				}

				// Actual evapotranspiration is split by canopy cover: with K 0.45 and LAI 2, about
				// 41 % goes to evaporation.
				float EVAP = (float) (ETACT * Math.exp(-this.CUL.getK() * LAI));
				float TRANS = (float) (ETACT * (1 - Math.exp(-this.CUL.getK() * LAI)));

				PRECIP_SUM = PRECIP_SUM + PREC;
				INTERCEPT_SUM = INTERCEPT_SUM + INTERCEPT;
				ETPOT_SUM = ETPOT_SUM + ETPOT_CHOICE;
				ETACT_SUM = ETACT_SUM + ETACT;
				EVAP_SUM = EVAP_SUM + EVAP;
				TRANS_SUM = TRANS_SUM + TRANS;
				TRANSREDUCT_SUM = TRANSREDUCT_SUM + TRANSREDUCT;

				if (NRDAYS < 20) {
					ETC = 0;
				} else {
					ETC = (ETACT_SUM + INTERCEPT_SUM) / (DM / 10.f);
				}

				// g_engine picks the increment formula. The CO2 engine applies nitrogen only
				// through PCO2BS, while RUE, BTR and WP multiply by NPSREDUCT directly.
				if (this.g_engine.equals("CO2")) {
					DMNSTEP = (float) (PSREDUCT * PCO2ND * 44 * 0.681818 * 0.90);
				} else if (this.g_engine.equals("RUE")) {
					DMNSTEP = ((float) (T_CURVE * (this.CUL.getFactor_Rue()) * (1 - Math.exp(-this.CUL.getK() * LAI)))
							* (PSREDUCT)) * RJ / 100 * 0.50f * NPSREDUCT;
				} else if (g_engine.equals("BTR")) {
					DMNSTEP = ((float) ((TCEL < DEGMIN) ? (float) (0.0)
							: (ETACT * (this.CUL.getFactor_Btr() * (Math.pow(SATDEF_K, (this.CUL.getFactor_sd()))))) / SATDEF_K) * NPSREDUCT) * PSREDUCT;
				} else if (this.g_engine.equals("WP")) {
					DMNSTEP = T_CURVE * this.CUL.getFactor_Wp() * PSREDUCT * NPSREDUCT;
				} else if (this.g_engine.equals("Ensemble")) {
					DMNSTEP = (float) ((PSREDUCT * PCO2ND * 44 * 0.681818 * 0.90)
							+ (T_CURVE * (this.CUL.getFactor_Rue()) * (1 - Math.exp(-this.CUL.getK() * LAI))
									* (PSREDUCT) * RJ / 100 * 0.50)
							+ T_CURVE * this.CUL.getFactor_Wp() * PSREDUCT
							+ ((ETACT * (this.CUL.getFactor_Btr() * (Math.pow(SATDEF_K, (this.CUL.getFactor_sd()))))) / SATDEF_K)
									* PSREDUCT) / 4f;
					// The Ensemble average is zeroed after the fact on days below DEGMIN, matching
					// the BTR branch.
					if (TCEL < DEGMIN) {
						DMNSTEP = 0;
					}
				}

				BMTOT = BMTOT + DMNSTEP;

				// Woody crops snapshot cumulative biomass every 365 days, starting at day 335.
				if (this.CUL.is("Willow") || this.CUL.is("Poplar")) {
					if (NRDAYS == 335) {
						this.BMTOT_Y1 = BMTOT;
					} else if (NRDAYS == 700) {
						this.BMTOT_Y2 = BMTOT;
					} else if (NRDAYS == 1065) {
						BMTOT_Y3 = BMTOT;
					} else if (NRDAYS == 1430) {
						BMTOT_Y4 = BMTOT;
					} else if (NRDAYS == 1795) {
						BMTOT_Y5 = BMTOT;
					} else if (NRDAYS == 2160) {
						BMTOT_Y6 = BMTOT;
					} else if (NRDAYS == 2525) {
						BMTOT_Y7 = BMTOT;
					} else if (NRDAYS == 2890) {
						BMTOT_Y8 = BMTOT;
					} else if (NRDAYS == 3255) {
						BMTOT_Y9 = BMTOT;
					} else if (NRDAYS == 3620) {
						BMTOT_Y10 = BMTOT;
					}
				}
				if (this.CUL.is("Silphium")) {
					// Silphium stores each year's increment on day of year 260, by subtracting the
					// earlier years' snapshots.
					if (cal.get(Calendar.DAY_OF_YEAR) == 260 && NRDAYS >= 1 && NRDAYS <= 260) {
						this.BMTOT_Y1 = BMTOT;
					} else if (cal.get(Calendar.DAY_OF_YEAR) == 260 && NRDAYS >= 261 && NRDAYS < 626) {
						BMTOT_Y2 = BMTOT - BMTOT_Y1;
					} else if (cal.get(Calendar.DAY_OF_YEAR) == 260 && NRDAYS >= 627 && NRDAYS < 992) {
						BMTOT_Y3 = BMTOT - BMTOT_Y2 - BMTOT_Y1;
					} else if (cal.get(Calendar.DAY_OF_YEAR) == 260 && NRDAYS >= 993 && NRDAYS < 1358) {
						BMTOT_Y4 = BMTOT - BMTOT_Y3 - BMTOT_Y2 - BMTOT_Y1;
					} else if (cal.get(Calendar.DAY_OF_YEAR) == 260 && NRDAYS >= 1359 && NRDAYS < 1724) {
						BMTOT_Y5 = BMTOT - BMTOT_Y4 - BMTOT_Y3 - BMTOT_Y2 - BMTOT_Y1;
					} else if (cal.get(Calendar.DAY_OF_YEAR) == 260 && NRDAYS >= 1725 && NRDAYS < 2090) {
						BMTOT_Y6 = BMTOT - BMTOT_Y5 - BMTOT_Y4 - BMTOT_Y3 - BMTOT_Y2 - BMTOT_Y1;
					}
				}

				// Woody DM weights year one by 0.4 and the growth in years two and three by 0.5
				// and 0.6. Silphium leaves out year one and weights year two by 0.95.
				if (this.CUL.is("Poplar") || this.CUL.is("Willow")) {
					DM = ((this.BMTOT_Y1 * 0.4f)
 + ((BMTOT_Y2 - BMTOT_Y1) * 0.5f)
							+ ((BMTOT_Y3 - BMTOT_Y2) * 0.6f)) / 100 * BM_REDUCT_1 * BM_REDUCT_2
							* this.CUL.getStubble();

				} else if (this.CUL.is("Silphium")) {
					DM = ((BMTOT_Y2 * .95f) + (BMTOT_Y3 * 1f) + (BMTOT_Y4 * 1f) + (BMTOT_Y5 * 1f)) / 100 * BM_REDUCT_1
							* BM_REDUCT_2 * this.CUL.getStubble();
				} else {
					DM = BMTOT / 100 * this.CUL.getStubble();
				}

				// YIELD is recomputed each day, so the field's value is that of the last simulated
				// day.
				YIELD = DM * this.STOREFRAC;
				printLine("NRDAYS:" + NRDAYS);

				// Update
				for (h = 0; h < FCEND_0.length; h++) {
					// This must run after every use of yesterday's values today. Tomorrow reads
					// them as FCEND_0 and the other _0 fields.
					FCEND_0[h] = FCEND[h];
				}

				BMTOT_0 = BMTOT;

				this.DEV.val_0 = this.DEV.getValue();

				RDEPTH_0 = RDEPTH;
				LAIOPT_0 = LAIOPT;
				LAI_0 = LAI;

				NSOIL_0 = NSOIL;
				NMAXKG_0 = NMAXKG;
				NOUT_0 = NOUT;

				NRDAYS++;

				if (MODE == 0) {
					logvariable.equals("None");
				}

				// Traces are recorded after the day's state is final, one entry per growing day.
				DEVTrace.add(this.DEV.getValue());
				DEVSTTrace.add(DEVST);
				DMTrace.add(this.DM);
				YIELDTrace.add(this.YIELD);
				ETPOT_CHOICETrace.add(ETPOT_CHOICE);
				ETACTTrace.add(ETACT);
				EVAPTrace.add(EVAP);
				TRANSTrace.add(TRANS);
				INTERCEPTTrace.add(INTERCEPT);
				DRAINTrace.add(DRAIN_15);
				PRECIPTrace.add(PREC);
				TCELTrace.add(TCEL);
				RJTrace.add(RJ);
				HAIRFRTrace.add(HAIRFR);
				ETCTrace.add(ETC);
				NPSREDUCTTrace.add(NPSREDUCT);
				TRANSREDUCTTrace.add(TRANSREDUCT);
				FCEND_ALLTrace.add(FCEND_ALL);

				// Type 1 and 2 crops stop once BBCH reaches the harvest stage from devst_harv;
				// with 92, the day BBCH hits 92 is the last. Type 3 crops never stop, and other
				// types keep the current flag.
				if (this.CUL.isType(1) || this.CUL.isType(2)) {
					growing = this.BBCH < this.DEV.getHarv();
				} else if (this.CUL.isType(3)) {
					growing = true;
				}
			}
		}
	}

	/**
	 * Runs only in GUI mode, after the INSERTs have been executed. It refreshes the results list
	 * and hands the traces to the trace panel under short keys.
	 */
	private void GUIEndprocess() {

		VerlaufLog flaechenverlaufdaten = new VerlaufLog();
		GUI.getDynamicMe().setLaufzeitVariablenWert(flaechenverlaufdaten);

		try {
			GUI.getDynamicMe().ResultsPanel.loadItems();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The keys become the selectable variable names in the trace panel. Each list holds the
		// days of every field simulated by this Process.
		HashMap<String, ArrayList<Float>> traceVars = new HashMap<String, ArrayList<Float>>();
		traceVars.put("DEV", this.DEVTrace);
		traceVars.put("DEVST", this.DEVSTTrace);
		traceVars.put("DM", this.DMTrace);
		traceVars.put("YIELD", this.YIELDTrace);
		traceVars.put("ETPOT_CHOICE", this.ETPOT_CHOICETrace);
		traceVars.put("ETACT", this.ETACTTrace);
		traceVars.put("EVAP", this.EVAPTrace);
		traceVars.put("TRANS", this.TRANSTrace);
		traceVars.put("INTERCEPT", this.INTERCEPTTrace);
		traceVars.put("DRAIN", this.DRAINTrace);
		traceVars.put("PRECIP", this.PRECIPTrace);
		traceVars.put("TCEL", this.TCELTrace);
		traceVars.put("RJ", this.RJTrace);
		traceVars.put("HAIRFR", this.HAIRFRTrace);
		traceVars.put("ETC", this.ETCTrace);
		traceVars.put("NPSREDUCT", this.NPSREDUCTTrace);
		traceVars.put("TRANSREDUCT", this.TRANSREDUCTTrace);
		traceVars.put("FCEND_ALL", this.FCEND_ALLTrace);

		GUI.getDynamicMe().TracePanel.loadData(traceVars);
		if (!GUI.getDynamicMe().TracePanel.jcbVariables.isEnabled())
			GUI.getDynamicMe().TracePanel.jcbVariables.setEnabled(true);
	}

	/**
	 * Sends a line to the GUI log panel or to standard output depending on MODE.
	 */
	private void printLine(String text) {

		if (MODE == 0) {
			GUI.getDynamicMe().ProcessLogPanel.textArea.append(text + "\n");
		} else if (MODE == 1) {
			System.out.println(text);
		}
	}

	/**
	 * Wraps a table name in square brackets, so "7_North" becomes "[7_North]". A ']' inside the
	 * name would close the bracket early, so such names are rejected with SQLException.
	 */
	private static String tableName(String name) throws SQLException {
		if (name.indexOf(']') >= 0)
			throw new SQLException("Invalid table name: " + name);
		return "[" + name + "]";
	}

	/**
	 * Doubling each single quote keeps the value inside one SQL string literal: it's becomes
	 * 'it''s'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Same routing as printLine, but in GUI mode it writes to the error panel.
	 */
	private void printError(String text) {

		if (MODE == 0) {
			GUI.getDynamicMe().ErrorLogPanel.textArea.append(text + "\n");
		} else if (MODE == 1) {
			System.out.println(text);
		}
	}

}
