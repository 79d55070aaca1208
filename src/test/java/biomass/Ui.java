package biomass;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Test helpers: a copy of the shipped database, fresh preferences, and the window's modal messages. */
public final class Ui {

	public static Path copyDb(Path dir) throws Exception {
		Path copy = dir.resolve("biostar.accdb");
		Files.copy(Paths.get("data/biostar.accdb"), copy);
		return copy;
	}

	/** Empties the window's preferences; the tests' userRoot is a folder under target/. */
	public static Preferences prefs(String database) throws Exception {
		Preferences prefs = Preferences.userRoot().node(GUI.class.getName());
		prefs.clear();
		if (database != null)
			prefs.put("database", database);
		return prefs;
	}

	/** Starts the window as the program does and waits until it shows, closing the messages named. */
	public static GUI start(String... messages) throws Exception {
		GUI.me = null;
		GUI.main(new String[0]);
		for (String message : messages)
			closeMessage(message);
		long end = System.currentTimeMillis() + 60000;
		while (GUI.getDynamicMe() == null || !onEdt(() -> GUI.getDynamicMe().isShowing())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("window did not open");
			Thread.sleep(50);
		}
		return GUI.getDynamicMe();
	}

	/** Waits for a message dialog whose text contains the given part, closes it and returns its text. */
	public static String closeMessage(String part) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			JOptionPane pane = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						if (String.valueOf(p.getMessage()).contains(part))
							return p;
					}
				return null;
			});
			if (pane != null) {
				EventQueue.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
				return String.valueOf(pane.getMessage());
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message containing: " + part);
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}
}
