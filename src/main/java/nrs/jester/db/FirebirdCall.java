/*
 * Connects to Firebird or InterBase through the InterClient driver and prepares calls in JDBC
 * escape syntax. Query timeouts are turned off: setQueryTimeout ignores its argument and
 * supportsTimeout returns false.
 */
package nrs.jester.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import nrs.jester.ConnectionSetting;

/**
 * Encapsulates a CallableStatement for easier access to Firebird/InterBase
 * callable statements using JDBC.
 * 
 * @see java.sql.CallableStatement
 */
public class FirebirdCall extends DBCall {
   protected String DRIVER = "interbase.interclient.Driver";
   protected String URL = "jdbc:interbase";
   private static final String[] connProps = new String[] {
      "charSet",
      "roleName",
      "suggestedCachePages",
      "sweepOnConnect" };
   
   /**
    * @see nrs.jester.db.DBCall#getConnection(ConnectionSetting, int)
    */
   public Connection getConnection(ConnectionSetting setting, int loginTimeOut)
         throws SQLException {
      try {
         Class.forName(DRIVER);
      } catch (ClassNotFoundException cnfe) {
         throw new SQLException("InterClient JDBC driver not in classpath");
      }
      StringBuffer url = new StringBuffer(URL);
      url.append("://").append(setting.host);
      if (setting.port > 0) {
         url.append(":").append(setting.port);
      }
      url.append("/").append(setting.dbName);
      // A login timeout of 0 is passed whatever the caller asked, so makeConnection leaves
      // DriverManager's timeout unchanged.
      return makeConnection(url.toString(), setting, 0);
   }
   
   public String[] getConnectionProperties() {
      return connProps;
   }
   
   /**
    * @see nrs.jester.db.DBCall#getResultSet()
    */
   public ResultSet getResultSet() throws SQLException {
      return spcall().getResultSet();
   }
   
   /**
    * @see nrs.jester.db.DBCall#prepareCall(Connection, String, int, int[])
    */
   public void prepareCall(Connection con, String spName, int numParams,
         int[] outParams) throws SQLException {
      // Uses the JDBC escape form, giving {call NAME (?,?)} for two parameters, or {call NAME}
      // with no parentheses when there are none; placeholders are made only for the input count.
      final StringBuffer callSyntax = new StringBuffer("{call ");
      callSyntax.append(spName);
      if (numParams > 0) {
         callSyntax.append(" (");
         for (int i = 0; i < numParams; i++) {
            callSyntax.append("?,");
         }
         if (numParams > 0) {
            callSyntax.setLength(callSyntax.length() - 1);
         }
         callSyntax.append(")");
      }
      callSyntax.append("}");
      call = con.prepareCall(callSyntax.toString());
   }
   
   /**
    * Ignores the timeout, so the statement runs with the driver's default.
    */
   public void setQueryTimeout(int seconds) throws SQLException {
      // no-op
   }
   
   /**
    * Returns false; a query timeout is not supported.
    */
   public boolean supportsTimeout() {
      return false;
   }
}
