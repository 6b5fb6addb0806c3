// Stand-in for the Oracle JDBC driver's type codes, which no served jar offers as a public class.
// It holds only what nrs.jester.db.OracleBaseCall uses.
package oracle.jdbc.driver;

public class OracleTypes {
	/** Type code of an out parameter that returns a cursor (a result set). */
	public static final int CURSOR = -10;
}
