package biomass;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import database.DatabaseManager;
import database.ReusableConnection;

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

	/** Starts the window with the given database remembered. */
	public static GUI open(Path db) throws Exception {
		prefs(db.toString());
		return start();
	}

	/** Clicks later on the event thread, so that a modal dialog the click opens does not block the test. */
	public static void click(AbstractButton button) {
		EventQueue.invokeLater(button::doClick);
	}

	/** The first component under root, depth first, of the given type that passes the test. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static <T extends Window> T waitWindow(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			T window = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						return type.cast(w);
				return null;
			});
			if (window != null)
				return window;
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	/** Runs SQL with the given values on a connection of the pool; a query's rows are in getResultSet(). */
	public static java.sql.PreparedStatement sql(String sql, Object... values) throws Exception {
		java.sql.PreparedStatement p = DatabaseManager.reusableconnectionList.get(DatabaseManager.getUsableConnectionIndex())
				.getStatement().getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			p.setObject(i + 1, values[i]);
		p.execute();
		return p;
	}

	/** Waits until the pool's checker has given back every released connection. */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < end && DatabaseManager.reusableconnectionList.stream()
				.anyMatch((ReusableConnection c) -> c != null && !c.isInUse() && !c.isReusable()))
			Thread.sleep(100);
	}

	/** True when no connection of the pool is marked in use. */
	public static boolean idle() {
		return DatabaseManager.reusableconnectionList.stream().noneMatch(ReusableConnection::isInUse);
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
