/*
 * Builds Oracle stored-function calls for DBCall. getConnection assembles the JDBC URL from the
 * _URL prefix that the subclass sets. prepareCall writes a call whose slot 1 is a returned cursor.
 * The setters and getObject add one to each argument index, so callers count from 1. getResultSet
 * reads the cursor back, so prepareCall must run first.
 */
package nrs.jester.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import nrs.jester.ConnectionSetting;

import oracle.jdbc.driver.OracleResultSet;

public abstract class OracleBaseCall extends DBCall {
	private static final String DRIVER = "oracle.jdbc.driver.OracleDriver";
	
	/**
	 * Driver URL prefix, which each subclass sets in its constructor before getConnection reads
	 * it.
	 */
	protected String _URL = null;
	
	private static final String[] connProps = { "defaultBatchValue", "defaultRowPrefetch", "includeSynonyms", "internal_logon", "remarksReporting" };
	
	public Connection getConnection(ConnectionSetting cs, int timeout) throws SQLException {
		try {
			// A missing driver jar surfaces here as an SQLException.
			Class.forName(DRIVER);
		} catch (ClassNotFoundException cnfe) {
			throw new SQLException("Oracle JDBC driver not in classpath");
		}
		
		StringBuffer sb = new StringBuffer(_URL);
		sb.append(":@");
		sb.append(cs.host).append(":");
		// The port is optional: host H, port 1521 and database D give jdbc:oracle:thin:@H:1521:D,
		// while port 0 gives jdbc:oracle:thin:@H:D.
		if(cs.port > 0) {
			sb.append(cs.port).append(":");
		}
		sb.append(cs.dbName);
		return makeConnection(sb.toString(), cs, timeout);
	}
	
	public String[] getConnectionProperties() {
		return connProps;
	}
	
	public ResultSet getResultSet() throws SQLException {
		// Reads slot 1 on the statement directly rather than through the shifted getObject below,
		// since the cursor sits at the unshifted index.
		return (OracleResultSet)call.getObject(1);
	}
	
	public void prepareCall(Connection conn, String sp, int nIn, int[] outArgs) throws SQLException {
		StringBuffer sb = new StringBuffer("{? = call ");
		sb.append(sp).append("(");
		for(int i = 0; i < nIn; i++) {
			sb.append("?,");
		}
		for(int i = 0; i < outArgs.length; i++) {
			sb.append("?,");
		}
		// Drops the trailing comma; with no arguments at all the text is {? = call sp()}.
		if(nIn > 0 || outArgs.length > 0) {
			sb.setLength(sb.length()-1);
		}
		sb.append(")}");
		
		call = conn.prepareCall(sb.toString());
		
		call.registerOutParameter(1, oracle.jdbc.driver.OracleTypes.CURSOR);
		
		for(int i = 0; i < outArgs.length; i++) {
			// Out parameters follow the cursor and inputs: nIn 2 with one out arg gives {? = call
			// sp(?,?,?)}, and the out slot is 4.
			call.registerOutParameter(nIn+i+2, outArgs[i]);
		}
	}
	
	/**
	 * Shifted past the cursor slot at index 1, as are the other setters and getObject below.
	 */
	public void setInt(int arg, int value) throws SQLException {
		call.setInt(arg+1, value);
	}

	public void setString(int arg, String value) throws SQLException {
		call.setString(arg+1, value);
	}

	public void setLong(int arg, long value) throws SQLException {
		super.setLong(arg+1, value);
	}

	public void setByte(int arg, byte value) throws SQLException {
		super.setByte(arg+1, value);
	}

	public void setBigDecimal(int arg, BigDecimal value) throws SQLException {
		super.setBigDecimal(arg+1, value);
	}

	public void setFloat(int arg, float value) throws SQLException {
		super.setFloat(arg+1, value);
	}

	public void setDouble(int arg, double value) throws SQLException {
		super.setDouble(arg+1, value);
	}

	public void setShort(int arg, short value) throws SQLException {
		super.setShort(arg+1, value);
	}

	public void setDate(int arg, Date value) throws SQLException {
		super.setDate(arg+1, value);
	}

	public void setTime(int arg, Time value) throws SQLException {
		super.setTime(arg+1, value);
	}

	public void setTimestamp(int arg, Timestamp value) throws SQLException {
		super.setTimestamp(arg+1, value);
	}

	public void setNull(int arg, int sqlType) throws SQLException {
		super.setNull(arg+1, sqlType);
	}

	public Object getObject(int arg) throws SQLException {
		return super.getObject(arg+1);
	}
}
