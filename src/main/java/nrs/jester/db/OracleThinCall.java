/*
 * Oracle call that uses the thin driver URL prefix.
 */
package nrs.jester.db;

public class OracleThinCall extends OracleBaseCall {
	private static final String URL = "jdbc:oracle:thin";

	public OracleThinCall() {
		super();
		_URL = URL;
	}

}
