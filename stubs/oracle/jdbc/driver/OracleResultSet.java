// Stand-in for the Oracle JDBC driver's result set type, which no served jar offers as a public
// class. It adds nothing to java.sql.ResultSet; nrs.jester.db.OracleBaseCall only casts to it.
package oracle.jdbc.driver;

public interface OracleResultSet extends java.sql.ResultSet {
}
