// Stand-in for the AS/400 (IBM Toolbox) JDBC driver: takes jdbc:as400://HOST[:PORT]/DB and hands it on to
// MariaDB through standin.HandOnDriver.
package com.ibm.as400.access;

public class AS400JDBCDriver extends standin.HandOnDriver {
	static {
		register(new AS400JDBCDriver());
	}

	public AS400JDBCDriver() {
		super("jdbc:as400://([^:/]+)(?::(\\d+))?/(.+)");
	}
}
