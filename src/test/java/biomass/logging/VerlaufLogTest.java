/*
 * Checks VerlaufLog, which keeps one float per field and day: values read back, field and entry
 * counts, and a rewritten field and day pair.
 */
package biomass.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class VerlaufLogTest {

	@Test
	void recordsAValuePerFieldAndDayAndGivesItBack() {
		VerlaufLog log = new VerlaufLog();
		// Two fields, three entries: field 1 has days 10 and 11, field 2 has day 10.
		log.addValue(1, 10, 2f);
		log.addValue(1, 11, 3f);
		log.addValue(2, 10, 4f);
		assertEquals(2, log.getFieldSize());
		assertEquals(3, log.getEntryCount());
		assertEquals(3f, log.getDayHashMap(1).get(11));
		Iterator<Integer> days = log.getDayKeyIterator(2);
		assertEquals(10, days.next());
		int fields = 0;
		for (Iterator<Integer> it = log.getFlaechenKeyIterator(); it.hasNext(); it.next())
			fields++;
		assertEquals(2, fields);
	}

	@Test
	void writingTheSameFieldAndDayAgainKeepsTheCounts() {
		VerlaufLog log = new VerlaufLog();
		log.addValue(1, 10, 2f);
		// Replaces 2 with 5 without adding an entry.
		log.addValue(1, 10, 5f);
		assertEquals(1, log.getFieldSize());
		assertEquals(1, log.getEntryCount());
		assertEquals(5f, log.getDayHashMap(1).get(10));
	}
}
