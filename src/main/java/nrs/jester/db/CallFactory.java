package nrs.jester.db;

/**
 * Generates a DBCall based on one of several database types.
 * 
 * @see nrs.jester.db.DBCall
 */
public class CallFactory {
   /**
    * These values index both connTypes and connImpls, so all three must stay in the same order.
    */
   public static final int AS400 = 0;
   public static final int DB2 = 1;
   public static final int FIREBIRD = 2;
   public static final int ORACLE_OCI = 3;
   public static final int ORACLE_THIN = 4;
   public static final int SYBASE_4 = 5;
   public static final int SYBASE_5 = 6;
   public static final String PROP_DRIVER = "driver";
   public static final String PROP_URL = "url";
   private static final String[] connTypes = { "AS/400",
      "DB2",
      "Firebird/Interbase InterClient",
      "Oracle OCI",
      "Oracle Thin",
      "Sybase jConnect 4.x",
      "Sybase jConnect 5.x" };
   private static final String[] connImpls = {
      "nrs.jester.db.AS400Call",
      "nrs.jester.db.DB2Call",
      "nrs.jester.db.FirebirdCall",
      "nrs.jester.db.OracleOCICall",
      "nrs.jester.db.OracleThinCall",
      "nrs.jester.db.Sybase4Call",
      "nrs.jester.db.Sybase5Call"
   };

   /**
    * Creates a DBCall implementation for database type.
    *
    * @param type  Type of DBCall to create
    * @return A DBCall or <code>null</code> if an error occurs.
    */
   public static DBCall createCall(int type) {
      try {
         // Loads the class by reflection. An index out of range or any load or construction
         // failure returns null, so callers must check.
         return (DBCall)(Class.forName(connImpls[type]).newInstance());
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * @return The database-specific connection properties for this type of
    *         call.
    */
   public static String[] getConnectionProperties(int type) {
      try {
         // Creates a throwaway instance only to read its property names. Any failure gives an
         // empty array.
         return ((DBCall)(Class.forName(connImpls[type]).newInstance()))
               .getConnectionProperties();
      } catch (Exception e) {
         return new String[0];
      }
   }

   public static String[] getConnectionTypes() {
      return connTypes;
   }
}
