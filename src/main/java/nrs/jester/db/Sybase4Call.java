/*
 * Sybase call that loads the com.sybase.jdbc.SybDriver class.
 */
package nrs.jester.db;

public class Sybase4Call extends SybaseBaseCall {
	public static final String DRIVER = "com.sybase.jdbc.SybDriver";

	public Sybase4Call() {
		super();
		_DRIVER = DRIVER;
	}

}
