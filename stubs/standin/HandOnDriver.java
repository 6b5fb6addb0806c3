// Stand-in: the shared part of the vendor JDBC driver stand-ins in stubs/. Each accepts only its
// vendor's URL form and hands the connection on to the MariaDB server that stubs/start-mariadb.sh
// makes ready, at jdbc:mariadb://HOST[:PORT]/DB, with the same properties.
package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HandOnDriver implements Driver {
	private final Pattern url;

	/**
	 * @param urlPattern the vendor's URL form, with the host, the port (optional) and the database
	 *                   as its three groups
	 */
	protected HandOnDriver(String urlPattern) {
		url = Pattern.compile(urlPattern);
	}

	protected static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String u) {
		return u != null && url.matcher(u).matches();
	}

	public Connection connect(String u, Properties info) throws SQLException {
		Matcher m = u == null ? null : url.matcher(u);
		if (m == null || !m.matches()) {
			return null;
		}
		StringBuffer target = new StringBuffer("jdbc:mariadb://").append(m.group(1));
		if (m.group(2) != null) {
			target.append(":").append(m.group(2));
		}
		target.append("/").append(m.group(3));
		return DriverManager.getConnection(target.toString(), info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String u, Properties info) {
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
