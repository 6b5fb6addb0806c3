/*
 * Oracle call that uses the OCI driver URL prefix.
 */
package nrs.jester.db;

public class OracleOCICall extends OracleBaseCall {
	private static final String URL = "jdbc:oracle:oci8";

	public OracleOCICall() {
		super();
		_URL = URL;
	}

}
