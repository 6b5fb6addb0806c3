// Stand-in for the DB2 app JDBC driver: takes jdbc:db2:HOST[:PORT]:DB and hands it on to
// MariaDB through standin.HandOnDriver.
package COM.ibm.db2.jdbc.app;

public class DB2Driver extends standin.HandOnDriver {
	static {
		register(new DB2Driver());
	}

	public DB2Driver() {
		super("jdbc:db2:([^:/]+)(?::(\\d+))?:(.+)");
	}
}
