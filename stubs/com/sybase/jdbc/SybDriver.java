// Stand-in for the Sybase jConnect 4.x JDBC driver: takes jdbc:sybase:Tds:HOST[:PORT]/DB and hands it on to
// MariaDB through standin.HandOnDriver.
package com.sybase.jdbc;

public class SybDriver extends standin.HandOnDriver {
	static {
		register(new SybDriver());
	}

	public SybDriver() {
		super("jdbc:sybase:Tds:([^:/]+)(?::(\\d+))?/(.+)");
	}
}
