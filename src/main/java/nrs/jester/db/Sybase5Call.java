/*
 * Sybase call that loads the jdbc2 SybDriver class instead.
 */
package nrs.jester.db;

public class Sybase5Call extends SybaseBaseCall {
	public static final String DRIVER = "com.sybase.jdbc2.jdbc.SybDriver";

	public Sybase5Call() {
		super();
		_DRIVER = DRIVER;
	}

}
