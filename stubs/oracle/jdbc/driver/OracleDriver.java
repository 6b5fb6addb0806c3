// Stand-in for the Oracle JDBC driver: takes jdbc:oracle:thin:@HOST:[PORT:]DB and
// jdbc:oracle:oci8:@HOST:[PORT:]DB and hands it on to MariaDB through standin.HandOnDriver.
package oracle.jdbc.driver;

public class OracleDriver extends standin.HandOnDriver {
	static {
		register(new OracleDriver());
	}

	public OracleDriver() {
		super("jdbc:oracle:(?:thin|oci8):@([^:/]+):(?:(\\d+):)?(.+)");
	}
}
