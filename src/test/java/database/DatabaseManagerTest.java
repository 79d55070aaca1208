/*
 * Checks how DatabaseManager picks a free pooled connection after an AccessManager opens a
 * database: the first one not in use, and the first one again once a taken one is given back.
 */
package database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import biomass.Ui;
import database.access.AccessManager;

class DatabaseManagerTest {

	@TempDir
	Path dir;

	@Test
	void usableIndexSkipsAReservedConnectionAndTheCheckerGivesItBack() throws Exception {
		new AccessManager(Ui.copyDb(dir).toString(), AccessManager.driverstring[0]);
		// The pool holds 30 connections once the AccessManager is built.
		assertEquals(30, DatabaseManager.reusableconnectionList.size());
		assertEquals(0, DatabaseManager.getUsableConnectionIndex());
		ReusableConnection first = DatabaseManager.reusableconnectionList.get(0);
		first.setInUse(true);
		assertEquals(1, DatabaseManager.getUsableConnectionIndex());
		first.setInUse(false);
		Ui.settle();
		assertEquals(0, DatabaseManager.getUsableConnectionIndex());

		// every connection taken and given back within one checker period: the next caller waits for it
		for (ReusableConnection c : DatabaseManager.reusableconnectionList) {
			c.setInUse(true);
			c.setInUse(false);
		}
		// Only a valid index is required here, not which one.
		assertTrue(DatabaseManager.getUsableConnectionIndex() >= 0);
	}
}
