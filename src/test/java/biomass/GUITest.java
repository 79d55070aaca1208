package biomass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class GUITest {

	@Test
	void startsWithoutDatabaseAndKeepsControlsDisabled() throws Exception {
		Ui.prefs(null);
		GUI gui = Ui.start("The file doesn't exist!");
		assertEquals(6, Ui.onEdt(() -> GUI.TabbedPanel.getTabCount()));
		assertFalse(Ui.onEdt(() -> gui.ProcessPanel.btStartSimulation.isEnabled()));
		Ui.onEdt(() -> { gui.dispose(); return null; });
	}
}
