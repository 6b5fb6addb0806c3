// Stand-in for the Sybase jConnect 5.x JDBC driver: takes jdbc:sybase:Tds:HOST[:PORT]/DB and hands it on to
// MariaDB through standin.HandOnDriver.
package com.sybase.jdbc2.jdbc;

public class SybDriver extends standin.HandOnDriver {
	static {
		register(new SybDriver());
	}

	public SybDriver() {
		super("jdbc:sybase:Tds:([^:/]+)(?::(\\d+))?/(.+)");
	}
}
