// Stand-in for the Oracle JDBC driver: takes jdbc:oracle:thin:@HOST:[PORT:]DB and
// jdbc:oracle:oci8:@HOST:[PORT:]DB and hands it on to MariaDB through standin.HandOnDriver.
// MariaDB returns no cursor, so on the connection it gives "{? = call P(...)}" runs as
// "{call P(...)}": out parameter 1, registered as OracleTypes.CURSOR, gives P's first result set
// as an OracleResultSet, and every other parameter index moves down by one. As with Oracle, the
// statement itself gives no result set.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver extends standin.HandOnDriver {
	private static final Pattern CURSOR_CALL = Pattern.compile("\\{\\s*\\?\\s*=\\s*call\\s+(.*)\\}", Pattern.DOTALL);

	static {
		register(new OracleDriver());
	}

	public OracleDriver() {
		super("jdbc:oracle:(?:thin|oci8):@([^:/]+):(?:(\\d+):)?(.+)");
	}

	public Connection connect(String u, Properties info) throws SQLException {
		Connection con = super.connect(u, info);
		if (con == null) {
			return null;
		}
		return (Connection) new HandOn(con) {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				Matcher call = m.getName().equals("prepareCall") ? CURSOR_CALL.matcher((String) args[0]) : null;
				if (call == null || !call.matches()) {
					return super.invoke(proxy, m, args);
				}
				args[0] = "{call " + call.group(1) + "}";
				return new CursorCall(super.invoke(proxy, m, args)).proxy(CallableStatement.class);
			}
		}.proxy(Connection.class);
	}

	/** Hands every call on to its target. */
	private static class HandOn implements InvocationHandler {
		protected final Object target;

		HandOn(Object target) {
			this.target = target;
		}

		Object proxy(Class type) {
			return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type }, this);
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/** A "{call P(...)}" statement seen as "{? = call P(...)}". */
	private static class CursorCall extends HandOn {
		CursorCall(Object target) {
			super(target);
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			// The rows are the cursor's: the statement gives no result set of its own.
			if (m.getName().equals("executeQuery")) {
				throw new SQLException("No result set: the rows are in the cursor, out parameter 1");
			}
			if (m.getName().equals("getResultSet")) {
				return null;
			}
			// Parameter indexes come first in the methods of PreparedStatement and CallableStatement.
			if (m.getDeclaringClass() == Statement.class || args == null || m.getParameterTypes()[0] != int.class) {
				return super.invoke(proxy, m, args);
			}
			int index = ((Integer) args[0]).intValue();
			if (index > 1) {
				args[0] = Integer.valueOf(index - 1);
				return super.invoke(proxy, m, args);
			}
			if (!m.getName().equals("getObject")) {
				return null; // registering the cursor
			}
			ResultSet rs = ((Statement) target).getResultSet();
			return rs == null ? null : new HandOn(rs).proxy(OracleResultSet.class);
		}
	}
}
