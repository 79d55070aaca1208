package biomass;

import database.access.AccessManager;

/*
 * Holds the shared Access database manager.
 */
public class loader {
	/**
	 * Static and shared by every reader. It is null until assigned.
	 */
	public static AccessManager dbm;
	
	
}
