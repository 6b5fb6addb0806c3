/*
 * Connects to DB2 through its JDBC app driver and prepares stored procedure calls with
 * placeholders for inputs then outputs; it offers no extra connection properties.
 */
package nrs.jester.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import nrs.jester.ConnectionSetting;

/**
 * Encapsulates a CallableStatement for easier access to DB2 callable
 * statements using JDBC.
 * 
 * @see java.sql.CallableStatement
 */
public class DB2Call extends DBCall {
   private String DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
   private String URL = "jdbc:db2";
   private static final String[] connProps = new String[] {};
   
   /**
    * @see nrs.jester.db.DBCall#getConnection(ConnectionSetting, int)
    */
   public Connection getConnection(ConnectionSetting setting, int loginTimeOut)
         throws SQLException {
      try {
         Class.forName(DRIVER);
      } catch (ClassNotFoundException cnfe) {
         throw new SQLException("DB2 JDBC driver not in classpath");
      }
      StringBuffer url = new StringBuffer(URL);
      // The URL uses colons throughout, jdbc:db2:host[:port]:dbName. For example, host h, port
      // 50000 and database SAMPLE give jdbc:db2:h:50000:SAMPLE, and a port of 0 drops the middle
      // part.
      url.append(":").append(setting.host);
      if (setting.port > 0) {
         url.append(":").append(setting.port);
      }
      url.append(":").append(setting.dbName);
      return makeConnection(url.toString(), setting, loginTimeOut);
   }
   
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
   public void prepareCall(Connection con, String spName, int numInParams,
         int[] outParams) throws SQLException {
      final StringBuffer callSyntax = new StringBuffer("call ");
      // Unlike the AS/400 form there is a space before the parenthesis, giving call NAME (?,?) for
      // two parameters.
      callSyntax.append(spName).append(" (");
      for (int i = 0; i < numInParams; i++) {
         callSyntax.append("?,");
      }
      for (int i = 0; i < outParams.length; i++) {
         callSyntax.append("?,");
      }
      // The last comma is removed only if a placeholder exists, so no parameters yields call NAME
      // ().
      if (numInParams > 0 || outParams.length > 0) {
         callSyntax.setLength(callSyntax.length() - 1);
      }
      callSyntax.append(")");
      call = con.prepareCall(callSyntax.toString());
      // register out parameters
      for (int i = 0; i < outParams.length; i++) {
         // Outputs are numbered after the inputs, starting at numInParams + 1 because JDBC indexes
         // begin at 1.
         call.registerOutParameter(numInParams + i + 1, outParams[i]);
      }
   }
}
