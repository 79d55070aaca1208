/*
 * Checks devST's stepping: each value range uses its own rate, and a step crossing a bound takes
 * the next range's rate.
 */
package biomass;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class devSTTest {

	static float step(float value, float rate) {
		devST dev = new devST();
		dev.val_1 = rate;
		dev.val_2 = rate * 2;
		dev.val_3 = rate * 3;
		dev.val_4 = rate * 4;
		dev.val_5 = rate * 5;
		dev.val_6 = rate * 6;
		dev.setValue(value);
		// The update reads val_0 as the current value.
		dev.val_0 = value;
		dev.update();
		return dev.getValue();
	}

	@Test
	void eachRangeTakesItsOwnRate() {
		float[] values = { 5, 12, 20, 30, 65, 80 };
		for (int range = 0; range < values.length; range++)
			assertEquals(values[range] + 0.1f * (range + 1), step(values[range], 0.1f), 1e-5);
	}

	@Test
	void aStepAcrossABoundTakesTheNextRangesRate() {
		assertEquals(9.5f + 2 * 0.8f, step(9.5f, 0.8f), 1e-5);
	}
}
