// Stand-in for the InterClient JDBC driver: takes jdbc:interbase://HOST[:PORT]/DB and hands it on to
// MariaDB through standin.HandOnDriver.
package interbase.interclient;

public class Driver extends standin.HandOnDriver {
	static {
		register(new Driver());
	}

	public Driver() {
		super("jdbc:interbase://([^:/]+)(?::(\\d+))?/(.+)");
	}
}
