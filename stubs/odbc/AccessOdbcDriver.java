/*
 * Stand-in, not the real thing: the JDBC-ODBC bridge with the Microsoft Access ODBC driver, which
 * no current JDK or Linux has. It accepts the "jdbc:odbc:Driver={Microsoft Access Driver ...};
 * Dbq=FILE" URLs that AccessManager builds and hands every call on to UCanAccess
 * ("jdbc:ucanaccess://FILE"), changing only what the two drivers do differently for this program:
 * table names that start with a digit in CREATE/ALTER TABLE, the Jet type words of AccessColumn,
 * and the DATA_TYPE that DatabaseMetaData.getColumns reports.
 */
package odbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessOdbcDriver implements Driver {

	private static final Pattern URL = Pattern.compile(
			"jdbc:odbc:Driver=\\{Microsoft Access Driver \\(\\*\\.mdb(, \\*\\.accdb)?\\)\\};\\s*Dbq=(.+)");
	private static final Pattern DDL_TABLE = Pattern.compile("(?is)^(\\s*(create|alter)\\s+table\\s+)([^\\s(]+)");
	private static final Pattern CREATE_TYPE = Pattern.compile("([(,]\\s*[^\\s,()]+\\s+)(\\w+)");
	private static final Pattern ADD_TYPE = Pattern.compile("(?is)(\\sadd\\s+column\\s+\\S+\\s+)(\\w+)\\s*(;?\\s*)$");

	/** Jet type words UCanAccess reads otherwise in CREATE TABLE, and in ALTER TABLE ... ADD COLUMN. */
	private static final Map<String, String> CREATE_WORDS = Map.of("integer", "long", "short", "smallint");
	private static final Map<String, String> ADD_WORDS = Map.of("short", "smallint",
			"single", "real", "memo", "longvarchar", "yesno", "boolean", "text", "text(255)");

	/** The Access type in getColumns' ORIGINAL_TYPE and the java.sql.Types code the ODBC driver reports for it. */
	private static final Map<String, Integer> DATA_TYPES = Map.of("LONG", Types.INTEGER, "COUNTER", Types.INTEGER,
			"INT", Types.SMALLINT, "FLOAT", Types.REAL, "DOUBLE", Types.DOUBLE, "TEXT", Types.VARCHAR,
			"MEMO", Types.LONGVARCHAR, "BOOLEAN", Types.BIT, "SHORT_DATE_TIME", Types.TIMESTAMP);

	static {
		try {
			DriverManager.registerDriver(new AccessOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && URL.matcher(url).matches();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		Matcher m = URL.matcher(url);
		if (!m.matches())
			return null;
		File file = new File(m.group(2).trim());
		if (!file.isFile())
			throw new SQLException("Database file not found: " + file);
		Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + file.getAbsolutePath());
		return wrap(conn, Connection.class, null);
	}

	static String translate(String sql) {
		Matcher table = DDL_TABLE.matcher(sql);
		if (!table.find())
			return sql;
		String name = table.group(3);
		sql = table.group(1) + (Character.isDigit(name.charAt(0)) ? "[" + name + "]" : name) + sql.substring(table.end());
		boolean create = table.group(2).equalsIgnoreCase("create");
		return replaceWords((create ? CREATE_TYPE : ADD_TYPE).matcher(sql), create ? CREATE_WORDS : ADD_WORDS);
	}

	private static String replaceWords(Matcher m, Map<String, String> words) {
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, Matcher.quoteReplacement(
					m.group(1) + words.getOrDefault(m.group(2).toLowerCase(), m.group(2)) + (m.groupCount() > 2 ? m.group(3) : "")));
		return m.appendTail(out).toString();
	}

	@SuppressWarnings("unchecked")
	static <T> T wrap(T target, Class<T> type, Connection owner) {
		return (T) Proxy.newProxyInstance(AccessOdbcDriver.class.getClassLoader(), new Class<?>[] { type },
				new Handler(target, owner));
	}

	/** Hands each call on to the UCanAccess object, translating SQL and wrapping what leads back to this driver. */
	private static class Handler implements InvocationHandler {
		private final Object target;
		private final Connection owner;

		Handler(Object target, Connection owner) {
			this.target = target;
			this.owner = owner;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (target instanceof Connection && owner == null)
				return connection((Connection) proxy, name, method, args);
			if (name.equals("getConnection"))
				return owner;
			if (target instanceof Statement && args != null && args.length > 0 && args[0] instanceof String)
				args[0] = translate((String) args[0]);
			if (target instanceof ResultSet && name.equals("getInt") && "DATA_TYPE".equals(args[0])) {
				Integer type = DATA_TYPES.get(((ResultSet) target).getString("ORIGINAL_TYPE"));
				if (type != null)
					return type;
			}
			Object result = call(method, args);
			if (target instanceof DatabaseMetaData && name.equals("getColumns"))
				return wrap((ResultSet) result, ResultSet.class, owner);
			return result;
		}

		private Object connection(Connection self, String name, Method method, Object[] args) throws Throwable {
			if (name.startsWith("prepare") && args != null && args[0] instanceof String)
				args[0] = translate((String) args[0]);
			Object result = call(method, args);
			if (name.equals("createStatement"))
				return wrap((Statement) result, Statement.class, self);
			if (name.equals("getMetaData"))
				return wrap((DatabaseMetaData) result, DatabaseMetaData.class, self);
			return result;
		}

		private Object call(Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
