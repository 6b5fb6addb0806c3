/*
 * Wraps one JDBC CallableStatement behind a database-neutral API. Subclasses build a
 * driver-specific URL and hand it to makeConnection, and their prepareCall creates the statement
 * in the protected call field. After that the setters bind inputs, execute or executeQuery runs
 * it, the getters read outputs, and close releases it. Every delegating method in this class
 * except close dereferences call, so prepareCall must run first. Null dates and strings become SQL
 * nulls, and supportsTimeout lets callers check whether setQueryTimeout has any effect.
 */
package nrs.jester.db;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;

import nrs.jester.ConnectionSetting;

/**
 * Encapsulates a CallableStatement for easier access to callable database
 * statements using JDBC.
 * 
 * @see java.sql.CallableStatement
 */
public abstract class DBCall {
   /**
    * Set by a subclass's prepareCall; null before that and after close.
    */
   protected CallableStatement call = null;
   
   public void close() throws SQLException {
      if (call != null)
         call.close();
      // Cleared after closing so a second close, or the finalizer, does nothing.
      call = null;
   }
   
   /**
    * Returns true when the first result is a ResultSet, as JDBC defines for execute.
    */
   public boolean execute() throws SQLException {
      return call.execute();
   }
   
   public ResultSet executeQuery() throws SQLException {
      return call.executeQuery();
   }
   
   /**
    * Closes the statement when the object is collected, if it was not closed already; a failure to
    * close is ignored.
    */
   protected void finalize() {
      try {
         this.close();
      } catch (SQLException sqle) {
         // never mind if we cannot close.
      }
   }
   
   public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
      return call.getBigDecimal(parameterIndex);
   }
   
   public byte getByte(int parameterIndex) throws SQLException {
      return call.getByte(parameterIndex);
   }
   
   /**
    * @return A Connection to the database suitable to this type of call. 
    *         If a connection is not possible, then an SQLException is thrown.
    * @param settings        The connection settings.
    * @param loginTimeOut    Login timeout in seconds (drivers that do not
    *                        support timeout cannot set a timeout on the
    *                        connection).
    */
   public abstract Connection getConnection(ConnectionSetting settings,
         int loginTimeOut) throws SQLException;
   
   /**
    * Names of extra driver properties for this call type; an empty array when there are none.
    */
   public abstract String[] getConnectionProperties();
   
   public double getDouble(int parameterIndex) throws SQLException {
      return call.getDouble(parameterIndex);
   }
   
   public float getFloat(int parameterIndex) throws SQLException {
      return call.getFloat(parameterIndex);
   }
   
   public int getInt(int parameterIndex) throws SQLException {
      return call.getInt(parameterIndex);
   }
   
   public long getLong(int parameterIndex) throws SQLException {
      return call.getLong(parameterIndex);
   }
   
   public Object getObject(int parameterIndex) throws SQLException {
      return call.getObject(parameterIndex);
   }
   
   public abstract ResultSet getResultSet() throws SQLException;
   
   public short getShort(int parameterIndex) throws SQLException {
      return call.getShort(parameterIndex);
   }
   
   public String getString(int parameterIndex) throws SQLException {
      return call.getString(parameterIndex);
   }
   
   public Time getTime(int parameterIndex) throws SQLException {
      return call.getTime(parameterIndex);
   }
   
   public Timestamp getTimestamp(int parameterIndex) throws SQLException {
      return call.getTimestamp(parameterIndex);
   }
   
   protected Connection makeConnection(String url, ConnectionSetting settings,
         int loginTimeOut) throws SQLException {
      final Properties props = new Properties();
      // Driver properties are copied first, so the user and password set below replace any entries
      // with those keys; for example, a driverProperties user of a and a settings.user of b send
      // b.
      if (settings.driverProperties != null) {
         final Enumeration en = settings.driverProperties.keys();
         String k;
         while (en.hasMoreElements()) {
            k = (String) en.nextElement();
            props.put(k, settings.driverProperties.getProperty(k));
         }
      }
      if (settings.user != null) {
         props.put("user", settings.user);
      }
      if (settings.password != null) {
         props.put("password", settings.password);
      }
      // DriverManager's login timeout applies across the JVM and stays set for later connections;
      // a value of 0 or less leaves whatever was set before.
      if (loginTimeOut > 0) {
         DriverManager.setLoginTimeout(loginTimeOut);
      }
      return DriverManager.getConnection(url, props);
   }
   
   public abstract void prepareCall(Connection con, String spName,
         int numInParams, int[] outParams) throws SQLException;
   
   public void registerOutParameter(int parameterIndex, int sqlType)
         throws SQLException {
      call.registerOutParameter(parameterIndex, sqlType);
   }
   
   public void setBigDecimal(int parameterIndex, BigDecimal x)
         throws SQLException {
      call.setBigDecimal(parameterIndex, x);
   }
   
   public void setByte(int parameterIndex, byte x) throws SQLException {
      call.setByte(parameterIndex, x);
   }
   
   public void setDate(int parameterIndex, Date x) throws SQLException {
      // A null date is bound as a SQL NULL of type DATE instead of being passed to the driver.
      if (x != null) {
         call.setDate(parameterIndex, x);
      } else {
         call.setNull(parameterIndex, Types.DATE);
      }
   }
   
   public void setDouble(int parameterIndex, double x) throws SQLException {
      call.setDouble(parameterIndex, x);
   }
   
   public void setFloat(int parameterIndex, float x) throws SQLException {
      call.setFloat(parameterIndex, x);
   }
   
   public void setInt(int parameterIndex, int x) throws SQLException {
      call.setInt(parameterIndex, x);
   }
   
   public void setLong(int parameterIndex, long x) throws SQLException {
      call.setLong(parameterIndex, x);
   }
   
   public void setNull(int parameterIndex, int sqlType) throws SQLException {
      call.setNull(parameterIndex, sqlType);
   }
   
   public void setQueryTimeout(int seconds) throws SQLException {
      call.setQueryTimeout(seconds);
   }
   
   public void setShort(int parameterIndex, short x) throws SQLException {
      call.setShort(parameterIndex, x);
   }
   
   public void setString(int parameterIndex, String x) throws SQLException {
      // A null string is bound as a SQL NULL of type CHAR.
      if (x == null) {
         call.setNull(parameterIndex, Types.CHAR);
      } else {
         call.setString(parameterIndex, x);
      }
   }
   
   public void setTime(int parameterIndex, Time x) throws SQLException {
      call.setTime(parameterIndex, x);
   }
   
   public void setTimestamp(int parameterIndex, Timestamp x)
         throws SQLException {
      call.setTimestamp(parameterIndex, x);
   }
   
   /**
    * Gives subclasses the current statement, which is null when none is prepared.
    */
   protected CallableStatement spcall() {
      return call;
   }
   
   /**
    * Returns true if the database/driver supports a query timeout.
    */
   public boolean supportsTimeout() {
      // Defaults to true; a subclass that ignores setQueryTimeout overrides this.
      return true;
   }
}
