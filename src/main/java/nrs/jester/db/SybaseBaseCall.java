/*
 * Builds Sybase stored-procedure calls for DBCall. getConnection loads the driver class that the
 * subclass names in _DRIVER and builds a Tds URL. prepareCall writes a plain call with one
 * placeholder per argument. There is no return slot, so argument indexes reach DBCall unshifted,
 * and results come from the statement's own result set.
 */
package nrs.jester.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import nrs.jester.ConnectionSetting;

public abstract class SybaseBaseCall extends DBCall { 
	private static final String URL = "jdbc:sybase:Tds";
	
	protected String _DRIVER = null;

	private String[] connProps = { "applicationname", "autogen_cursor_name",
		"cancel_all", "charset", "charset_converter", "charset_converter_class",
		"dynamic_prepare", "expirestring", "hostproc", "jconnect_version",
		"language", "language_cursor", "literal_params", "packetsize",
		"protocol_capture", "proxy", "remotepwd", "repeat_read",
		"servicename", "session_id", "session_timeout", "sqlinitstring",
		"stream_cache_size" 
	};
	
	public SybaseBaseCall() {
		super();
	}
	
	public Connection getConnection(ConnectionSetting cs, int timeout) throws SQLException {
		try {
			Class.forName(_DRIVER);
		} catch (ClassNotFoundException cnfe) {
			throw new SQLException("Sybase JDBC driver not in classpath");
		}
		
		StringBuffer sb = new StringBuffer(URL);
		sb.append(":").append(cs.host);
		// Host H, port 5000 and database D give jdbc:sybase:Tds:H:5000/D; port 0 leaves out the
		// :5000 part.
		if(cs.port > 0) {
			sb.append(":").append(cs.port);
		}
		sb.append("/").append(cs.dbName);
		return makeConnection(sb.toString(), cs, timeout);
	}
	
	public String[] getConnectionProperties() {
		return connProps;
	}

	public ResultSet getResultSet() throws SQLException {
		return call.getResultSet();
	}
	
	public void prepareCall(Connection conn, String sp, int nArgs, int[] outargs) throws SQLException {
		StringBuffer sb = new StringBuffer("{call ");
		sb.append(sp);
		// nArgs 2 gives {call sp (?,?)}, and nArgs 0 gives {call sp} with no parentheses.
		if(nArgs > 0) {
			sb.append(" (");
			for(int i = 0; i < nArgs; i++) {
				sb.append("?,");
			}
			if(nArgs > 0) {
				sb.setLength(sb.length()-1);
			}
			sb.append(")");
		}
		sb.append("}");
		
		call = conn.prepareCall(sb.toString());
	}
}
