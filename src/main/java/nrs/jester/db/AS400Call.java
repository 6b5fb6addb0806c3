/*
 * Connects to an AS/400 through its JDBC driver and prepares stored procedure calls with one
 * positional placeholder per input followed by one per output.
 */
package nrs.jester.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import nrs.jester.ConnectionSetting;

/**
 * Encapsulates a CallableStatement for easier access to as/400 callable
 * statements using JDBC.
 * 
 * @see java.sql.CallableStatement
 */
public class AS400Call extends DBCall {
   private static final String DRIVER = "com.ibm.as400.access.AS400JDBCDriver";
   private static final String URL = "jdbc:as400";
   /**
    * Property names returned by getConnectionProperties for this connection type.
    */
   private static final String[] connProps = { "access", "big decimal",
         "block criteria", "block size", "cursor hold", "data compression",
         "data truncation", "date format", "date separator",
         "decimal separator", "driver", "errors", "extended dynamic",
         "lazy close", "libraries", "naming", "package library", "package",
         "prefetch", "prompt", "proxy server", "secondary URL",
         "sort language", "sort table", "sort weight", "sort", "thread used",
         "time format", "time separator", "trace", "transaction isolation",
         "translate binary" };
   
   /**
    * @see nrs.jester.db.DBCall#getConnection(ConnectionSetting, int)
    */
   public Connection getConnection(ConnectionSetting setting, int loginTimeout)
         throws SQLException {
      try {
         // Loading the driver class registers it with DriverManager; if the class is not on the
         // classpath, a SQLException is raised instead.
         Class.forName(DRIVER);
      } catch (ClassNotFoundException cnfe) {
         throw new SQLException("AS400 JDBC driver not in classpath");
      }
      StringBuffer url = new StringBuffer(URL);
      url.append("://").append(setting.host);
      if (setting.port > 0) {
         url.append(":").append(setting.port);
      }
      url.append("/").append(setting.dbName);
      return makeConnection(url.toString(), setting, loginTimeout);
   }
   
   /**
    * @see nrs.jester.db.DBCall#getConnectionProperties()
    */
   public String[] getConnectionProperties() {
      return connProps;
   }
   
   /**
    * @see nrs.jester.db.DBCall#getResultSet()
    */
   public ResultSet getResultSet() throws SQLException {
      return call.getResultSet();
   }
   
   /**
    * @see nrs.jester.db.DBCall#prepareCall(Connection, String, int, int[])
    */
   public void prepareCall(Connection con, String spName, int numParams,
         int[] outTypes) throws SQLException {
      StringBuffer callSyntax = new StringBuffer("call ");
      callSyntax.append(spName).append("(");
      // Every input and output gets a placeholder; with 2 inputs and 1 output the text becomes
      // call NAME(?,?,?) once the trailing comma is cut.
      for (int i = 0; i < numParams; i++) {
         callSyntax.append("?,");
      }
      for (int i = 0; i < outTypes.length; i++) {
         callSyntax.append("?,");
      }
      if (numParams > 0 || outTypes.length > 0) {
         // The trailing comma is cut only when at least one placeholder was added, so a call with
         // no parameters stays call NAME().
         callSyntax.setLength(callSyntax.length() - 1);
      }
      callSyntax.append(")");
      call = con.prepareCall(callSyntax.toString());
      // register out parameters
      for (int i = 0; i < outTypes.length; i++) {
         // JDBC indexes are 1-based and outputs follow the inputs, so with 2 inputs the first
         // output is index 3.
         call.registerOutParameter(numParams + i + 1, outTypes[i]);
      }
   }
}
