package biomass;

import database.access.AccessManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

/**
 * Runs one Process without the window, using positional command-line arguments: DB TERRAIN CROP
 * WEATHERSET WEATHER_ID DEVST_HARV NSTART NMID NEND CO2 IRRISTART IRRIMID IRRIEND PLANT_MS
 * HARVEST_MS NMID_MS NEND_MS G_ENGINE ET0 NSIM. args[0] is the database file.
 */
public class biostar {
 
    /**
     * Needs at least 20 arguments, otherwise an ArrayIndexOutOfBoundsException is thrown. A
     * non-numeric date argument throws NumberFormatException. Exits once the run has ended.
     */
    public static void main(String[] args) throws SQLException, InterruptedException {
    	for(int i= 0; i< args.length; i++) {
    	System.out.println(args[i]);
    	}
    	
    	loader.dbm = new AccessManager(args[0], AccessManager.driverstring[0]);
    	
    	HashMap<String, String> vars = new HashMap<String, String>();
    	vars.put("terrain", args[1]);
    	vars.put("culture",args[2]);
    	vars.put("weatherset",args[3]);
    	vars.put("weather_id",args[4]);
    	
    	HashMap<String, String> crop_vars = new HashMap<String,String>();
    	crop_vars.put("devst_harv", args[5]);
    	crop_vars.put("co2con", args[9]);
    	crop_vars.put("irristart",args[10]);
    	crop_vars.put("irrimid",args[11]);
    	crop_vars.put("irriend", args[12]);
    	crop_vars.put("nstart", args[6]);
    	crop_vars.put("nmid", args[7]);
    	crop_vars.put("nend", args[8]);
    	
    	HashMap<String, String> growth_vars = new HashMap<String,String>();
    	growth_vars.put("g_engine", args[17]);
    	growth_vars.put("et0", args[18]);
    	boolean nsim = false;
    	if(args[19].equals("true")) {
    	nsim = true;
    	}
    	 
    	// Date arguments are milliseconds since the epoch.
    	Date plant_date = new Date(Long.parseLong(args[13]));
    	Date harve_date = new Date(Long.parseLong(args[14]));
    	Date nmid_date = new Date(Long.parseLong(args[15]));
    	Date nend_date = new Date(Long.parseLong(args[16]));
    	
    	
    	
    	Process pr = new Process(vars, crop_vars, growth_vars,nsim,plant_date,
    			harve_date,nmid_date,nend_date,1);
    	pr.start();
    	pr.join();
    	System.exit(0);
    }
    
}
