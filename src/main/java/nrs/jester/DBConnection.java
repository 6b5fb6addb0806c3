/*
 * Runs the JDBC work behind a Jester window. It connects and disconnects, runs ad hoc queries,
 * calls stored procedures, and lists tables, procedures and their column details, handing results
 * to Jester as header lists, rows of strings and status text. Connection profiles are loaded from
 * a name=value file under the user's home directory when the object is built, and saveConnections
 * writes them back. A caller picks an operation by name with setRunParameters, then executes run,
 * usually on a worker thread; run finds the matching private method by reflection and ends by
 * telling Jester the query finished. connect must succeed first, because the other operations use
 * the Connection and DBCall it stores, and observers hear "C" on connect and "D" on disconnect.
 */
package nrs.jester;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import nrs.jester.db.CallFactory;
import nrs.jester.db.DBCall;

/**
 * Extends Observable so observers can react to connection changes, and implements Runnable so one
 * selected operation can run off the calling thread.
 */
public class DBConnection extends Observable implements Runnable {

    /**
     * Open connection from the last successful connect; null means not connected, and isConnected
     * tests only this field.
     */
    private Connection conn = null;

    /**
     * Database-specific helper made by CallFactory from the profile's dbType on each connect; it
     * opens the connection, prepares procedure calls and reports whether statement timeouts are
     * supported.
     */
    private DBCall call = null;

    private Jester jester = null;

    /**
     * Path relative to the user's home directory, used both when reading and when saving profiles.
     */
    private static final String CONNECT_FILE = ".jester/connections.txt";

    /**
     * Profile name to ConnectionSetting, kept in name order by the TreeMap; readConnections fills
     * it and saveConnections writes it in that order, and a repeated profile name in the file
     * keeps only the last one.
     */
    private Map profiles = new TreeMap();

    /**
     * Set by setDBType on connect, and also by each dbType line read while loading profiles.
     */
    private int dbType = 0;

    /**
     * Arguments for the method named by methodName; run derives the reflective lookup types from
     * their runtime classes.
     */
    private Object[] methodArgs;

    private String methodName = null;

    /**
     * Profiles are loaded here, so getProfiles is filled as soon as the object exists; a missing
     * file leaves it empty.
     */
    public DBConnection(Jester jester) {

        this.jester = jester;
        readConnections();

    }

    /* Call a stored procedure with parameter values */
    private void callSP(StoredProcedure sp, String params[]) {

        // Patterns come from Jester's settings; the timestamp pattern is the date pattern, a
        // space, then the time pattern, so timestamp input must use that combined layout.
        DateFormat dateFmt = new SimpleDateFormat(jester.getDateFormat());
        DateFormat timeFmt = new SimpleDateFormat(jester.getTimeFormat());
        DateFormat tsFmt = new SimpleDateFormat(jester.getDateFormat() + " " + jester.getTimeFormat());

        // Only the SQL types of OUT parameters go to prepareCall, in declared order, together with
        // the count of IN parameters.
        List outList = sp.getOutParameters();

        int types[] = new int[outList.size()];
        for (int i = 0; i < outList.size(); i++) {
            Parameter param = (Parameter) outList.get(i);
            types[i] = param.getDataType();
        }

        try {
            // IN placeholders come first and OUT ones after them, which is why
            // parseOutputParameters starts reading at the IN count plus one.
            call.prepareCall(conn, sp.getName(), sp.getInParameters().size(), types);
            call.setQueryTimeout(jester.getTimeout());
            List inList = sp.getInParameters();
            // params must hold at least one entry per IN parameter in the same order; entry i
            // binds to JDBC index i+1 because JDBC positions start at 1, and a null entry binds
            // SQL NULL for the numeric types.
            for (int i = 0; i < inList.size(); i++) {
                Parameter param = (Parameter) inList.get(i);
                String value = params[i];
                switch (param.getDataType()) {
                // Numeric text is parsed by the wrapper class; malformed text throws
                // NumberFormatException, which is not caught in this method and reaches run's
                // catch wrapped by the reflective invoke.
                case Types.BIGINT:
                    if (value != null)
                        call.setLong(i + 1, Long.parseLong(value));
                    else
                        call.setNull(i + 1, Types.BIGINT);
                    break;
                case Types.TINYINT:
                    if (value != null)
                        call.setByte(i + 1, Byte.parseByte(value));
                    else
                        call.setNull(i + 1, Types.SMALLINT);
                    break;
                // The text is parsed as a decimal number, so "12.5" binds 12.5.
                case Types.NUMERIC:
                case Types.DECIMAL:
                    if (value != null)
                        call.setBigDecimal(i + 1, new BigDecimal(value));
                    else
                        call.setNull(i + 1, Types.NUMERIC);
                    break;
                case Types.INTEGER:
                    if (value != null)
                        call.setInt(i + 1, Integer.parseInt(value));
                    else
                        call.setNull(i + 1, Types.INTEGER);
                    break;
                case Types.FLOAT:
                    if (value != null)
                        call.setFloat(i + 1, Float.parseFloat(value));
                    else
                        call.setNull(i + 1, Types.FLOAT);
                    break;
                case Types.DOUBLE:
                    if (value != null)
                        call.setDouble(i + 1, Double.parseDouble(value));
                    else
                        call.setNull(i + 1, Types.DOUBLE);
                    break;
                case Types.SMALLINT:
                    if (value != null)
                        call.setShort(i + 1, Short.parseShort(value));
                    else
                        call.setNull(i + 1, Types.SMALLINT);
                    break;
                // Character types pass the text through unchanged, null included.
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    call.setString(i + 1, value);
                    break;
                // Date, time and timestamp text that fails to parse stops the call before execute
                // with a status message; parameters bound before it stay bound and already
                // recorded.
                case Types.DATE:
                    java.sql.Date d = null;
                    if (value != null) {
                        try {
                            java.util.Date fd = dateFmt.parse(value);
                            d = new java.sql.Date(fd.getTime());
                        } catch (ParseException pe) {
                            jester.appendStatus("\nInvalid date:" + value);
                            return;
                        }
                    }
                    call.setDate(i + 1, d);
                    break;
                case Types.TIME:
                    java.util.Date ftime = null;
                    if (value != null) {
                        try {
                            ftime = timeFmt.parse(value);
                        } catch (ParseException pe) {
                            jester.appendStatus("\nInvalid time: " + value);
                            return;
                        }
                    }
                    java.sql.Time t = null;
                    if (ftime != null)
                        t = new java.sql.Time(ftime.getTime());
                    call.setTime(i + 1, t);
                    break;
                case Types.TIMESTAMP:
                    java.util.Date fts = null;
                    if (value != null) {
                        try {
                            fts = tsFmt.parse(value);
                        } catch (ParseException pe) {
                            jester.appendStatus("\nInvalid timestamp: " + value);
                            return;
                        }
                    }
                    java.sql.Timestamp ts = null;
                    if (fts != null)
                        ts = new java.sql.Timestamp(fts.getTime());
                    call.setTimestamp(i + 1, ts);
                    break;
                }
                // Each value is handed to Jester under the parameter's description; a SQL type
                // matched by no case binds nothing but is still recorded here.
                jester.addDefaultValue(param.getDescription(), value);
            }
            // Each call class knows where its rows are, such as the cursor of an Oracle call.
            call.execute();
            ResultSet rs = call.getResultSet();
            jester.setStatus("Called " + sp.getName());
            // parseResultSet needs rs already on its first row, hence next() here; output
            // parameters are read only when at least one row came back, so with no result set or
            // an empty one only the no-data status appears.
            if (rs != null && rs.next()) {
                parseResultSet(rs);
                parseOutputParameters(sp);
            } else {
                jester.setStatus("No data returned");
            }
            if (rs != null)
                rs.close();

        } catch (SQLException sql) {
            // SQL failures are reported to Jester instead of being thrown; run still signals
            // completion afterwards.
            jester.printSQLException(sql);
        }

    }

    /* Connect to the database */
    void connect(ConnectionSetting cs) {

        // Order matters: the dbType is stored and a matching DBCall created before that DBCall
        // opens the connection with Jester's timeout.
        try {

            jester.setStatus("Loading driver and getting connection");
            setDBType(cs.dbType);
            call = CallFactory.createCall(cs.dbType);
            conn = call.getConnection(cs, jester.getTimeout());
            jester.setStatus("Connected");
            // A one-cell placeholder table replaces any previous results so the grid reflects the
            // new connection.
            List headers = new ArrayList();
            headers.add("Connected");
            List rows = new ArrayList();
            List newRow = new ArrayList();
            newRow.add("No data");
            rows.add(newRow);
            jester.setTableData(headers, rows);
            // Observable delivers notifications only after setChanged, so without it the "C" event
            // would not reach observers.
            setChanged();
            notifyObservers("C");
        } catch (SQLException sql) {
            // On failure no notification is sent and the exception text is appended to the status.
            jester.appendStatus("\nCouldn't connect.\n");
            jester.appendStatus(sql.toString());
        }

    }

    /* Close database connection */
    void disconnect() {

        // Close errors are ignored and conn is cleared either way, so isConnected reports false
        // afterwards.
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException sql) {
            }
            conn = null;
            jester.setStatus("Disconnected");
        } else {
            jester.setStatus("Not connected");
        }

        // Observers receive "D" even when there was no connection to close.
        setChanged();
        notifyObservers("D");
    }

    /* Get metadata */
    private void getMetaData(Integer what, String schema) {

        // what is a bit mask: 1 lists procedures, 2 lists tables, 3 lists both, with table rows
        // placed before procedure rows in one grid.
        List rows = new ArrayList();
        List headers = new ArrayList();
        int typeInt = what.intValue();

        // An empty schema becomes null, which JDBC metadata calls treat as no schema filter,
        // whereas an empty string would match only objects without a schema.
        if (schema != null && schema.length() == 0)
            schema = null;
        headers.add("Type");
        headers.add("Name");
        headers.add("Catalogue");
        headers.add("Schema");
        headers.add("Remarks");

        try {
            // The database summary goes to Jester's metadata area first, whichever bits are set.
            DatabaseMetaData dm = conn.getMetaData();
            StringBuffer buffer = new StringBuffer();

            buffer.append("Database: ");
            buffer.append(dm.getDatabaseProductName() + " " + dm.getDatabaseProductVersion());
            buffer.append("\nJDBC: ");
            buffer.append(dm.getDriverName() + " " + dm.getDriverVersion());
            buffer.append("\nMax connections: ");
            buffer.append(dm.getMaxConnections());
            buffer.append("\nSupports transactions: ");
            buffer.append(dm.supportsTransactions());
            buffer.append("\nRead-only: ");
            buffer.append(dm.isReadOnly());
            buffer.append("\nANSI91 entry level support: ");
            buffer.append(dm.supportsANSI92EntryLevelSQL());
            buffer.append("\nANSI92 intermediate support: ");
            buffer.append(dm.supportsANSI92IntermediateSQL());
            buffer.append("\nANSI92 full support: ");
            buffer.append(dm.supportsANSI92FullSQL());
            jester.setMetadata(buffer.toString());
            jester.setStatus("");

            // Bit 2: list tables
            if ((typeInt & 2) == 2) {

                // Only the TABLE type is requested, so views and system tables are not listed.
                String types[] = {"TABLE"};
                ResultSet rs;

                // The schema filter is passed only when the driver supports schema names in that
                // context; otherwise every schema is listed.
                if (dm.supportsSchemasInTableDefinitions()) {
                    rs = dm.getTables(null, schema, null, types);
                } else {
                    rs = dm.getTables(null, null, null, types);
                }

                // getTables gives table name at 3, catalog at 1, schema at 2 and remarks at 5;
                // they are reordered to match the headers.
                while (rs.next()) {
                    List row = new ArrayList();
                    row.add("Table");
                    row.add(rs.getString(3));
                    row.add(rs.getString(1));
                    row.add(rs.getString(2));
                    row.add(rs.getString(5));
                    rows.add(row);
                }
                rs.close();

                jester.appendStatus("Select a table to see its definition\n");

            }

            // Bit 1: list stored procedures
            if ((typeInt & 1) == 1) {

                ResultSet rs;

                if (dm.supportsSchemasInProcedureCalls())
                    rs = dm.getProcedures(null, schema, null);
                else
                    rs = dm.getProcedures(null, null, null);

                // getProcedures gives name at 3, catalog at 1, schema at 2 and remarks at 7; the
                // "Procedure" type cell is the value showDetails later matches on.
                while (rs.next()) {
                    List row = new ArrayList();
                    row.add("Procedure");
                    row.add(rs.getString(3));
                    row.add(rs.getString(1));
                    row.add(rs.getString(2));
                    row.add(rs.getString(7));
                    rows.add(row);
                }
                rs.close();

                jester.appendStatus("Select a stored procedure to see its definition");

            }

            // The grid is set only after all requested lists are read, so a SQL error part way
            // leaves the grid as it was.
            jester.setTableData(headers, rows);

        } catch (SQLException sql) {
            jester.printSQLException(sql);
            jester.finishedQuery();
        }
    }

    /**
     * Returns the live map, not a copy, so profiles added or removed through it are what
     * saveConnections writes.
     */
    public Map getProfiles() {
        return profiles;
    }

    /* Get stored procedures */
    private void getStoredProcedures(SPReader reader, String schema) {

        // Builds StoredProcedure objects with typed IN and OUT parameters and hands the list to
        // the reader; on a SQL error the reader receives nothing.
        DatabaseMetaData dm = null;
        List procs = new ArrayList();

        try {

            // Get the data types supported by the database
            Map types = new HashMap();
            // getTypeInfo column 2 is the JDBC type code and column 1 the database's type name;
            // keys are Short, so lookups must use Short as well.
            dm = conn.getMetaData();
            ResultSet typeRs = dm.getTypeInfo();
            while (typeRs.next()) {
                String typeName = typeRs.getString(1);
                types.put(new Short(typeRs.getShort(2)), typeName);
            }
            typeRs.close();

            // Get stored procedures
            String sc = schema;
            // The schema is dropped when the driver can't use it in procedure calls, and the same
            // value filters the parameter queries below.
            if (dm.supportsSchemasInProcedureCalls()==false)
                sc = null;
            ResultSet rs = dm.getProcedures(null, sc, null);
            while (rs.next()) {
                String procName = rs.getString(3);
                StoredProcedure sp = new StoredProcedure(procName);
                sp.setDescription(rs.getString(7));
                procs.add(sp);
            }
            rs.close();

            // Get the parameters for each procedure
            Iterator iter = procs.iterator();
            while (iter.hasNext()) {
                StoredProcedure sp = (StoredProcedure) iter.next();
                ResultSet rs2 = dm.getProcedureColumns(null, sc, sp.getName(), null);
                while (rs2.next()) {
                    String procDesc = rs2.getString(4);
                    // Column 5 is the parameter kind, column 6 the JDBC type code narrowed to
                    // short, column 9 the length.
                    short colType = rs2.getShort(5);
                    short colDataType = (short) rs2.getInt(6);
                    int colLength = rs2.getInt(9);
                    String colTypeName = rs2.getString(13);
                    if (colTypeName==null || colTypeName.length()==0) {
                        colTypeName = (String) types.get(new Short(colDataType));
                    }
                    boolean nulls = false;
                    // Only an explicit procedureNullable counts as nullable; unknown nullability
                    // is treated as not nullable.
                    if (rs2.getShort(12)==DatabaseMetaData.procedureNullable)
                        nulls = true;
                    // Only IN and OUT kinds are kept; IN/OUT, return and result columns are not
                    // added, so callSP gives them no placeholder.
                    if (colType == DatabaseMetaData.procedureColumnIn) {
                        Parameter param = sp.addInParameter(colDataType, colTypeName, procDesc);
                        param.setLength(colLength);
                        param.setNullable(nulls);
                    } else if (colType == DatabaseMetaData.procedureColumnOut) {
                        Parameter param = sp.addOutParameter(colDataType,
                                procDesc);
                        param.setLength(colLength);
                        param.setNullable(nulls);
                    }
                }
                rs2.close();
            }
            reader.setStoredProcedures(procs);

        } catch (SQLException sql) {
            jester.printSQLException(sql);
            jester.finishedQuery();
        }

    }

    /**
     * Reflects only whether a Connection object is held, not whether the connection is still
     * usable.
     */
    public boolean isConnected() {

        if (conn != null)
            return true;

        return false;

    }

    /* Get out/inout parameters after executing a procedure */
    private void parseOutputParameters(StoredProcedure sp) throws SQLException {

        List inParams = sp.getInParameters();
        List outParams = sp.getOutParameters();
        // With two IN parameters, for example, the first OUT value is read from index 3 and the
        // next from 4, matching callSP's placeholder order.
        int index = inParams.size() + 1;

        if (outParams.size() > 0) {
            jester.appendStatus("\nOutput parameters");
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                String paramName = param.getDescription();
                // Unnamed parameters are labelled by position, such as "Out 3".
                if (paramName == null || paramName.length() == 0) {
                    paramName = "Out " + Integer.toString(index);
                }
                jester.appendStatus("\n" + paramName + " = ");
                // A null value prints only the name and the equals sign.
                Object value = call.getObject(index);
                if (value != null)
                    jester.appendStatus(value.toString());
                index++;
            }
        }
    }

    /* Parse query result set */
    private void parseResultSet(ResultSet rs) throws SQLException {

        // Precondition: rs is already on its first row, because the do-while reads before
        // advancing; callers call next() first and skip this method when it returns false.
        int rows = 0;
        ResultSetMetaData rsMeta = rs.getMetaData();
        int columns = rsMeta.getColumnCount();
        jester.appendStatus("\nGot " + columns + " columns");
        List data = new ArrayList(columns);
        List headers = new ArrayList(columns);

        for (int i = 1; i <= columns; ++i)
            headers.add(rsMeta.getColumnName(i));

        do {
            List row = new ArrayList(columns);
            for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                String value = "";
                // Every cell becomes a trimmed string and SQL NULL becomes an empty string, so
                // "ab" padded with spaces shows as "ab", and NULL and an empty value look the
                // same.
                Object valObj = rs.getObject(i);
                if (valObj != null)
                    value = valObj.toString().trim();
                row.add(value);
            }
            data.add(row);
            rows++;
        } while (rs.next());

        jester.appendStatus("\nGot " + rows + " rows");
        jester.setTableData(headers, data);
    }

    /* Perform SQL query */
    private void performQuery(String query) {

        try {

            // The timeout is applied only when the DBCall reports that the driver supports it.
            Statement stmt = conn.createStatement();
            if (call.supportsTimeout())
                stmt.setQueryTimeout(jester.getTimeout());
            // Perform query
            ResultSet rs = stmt.executeQuery(query);
            jester.appendStatus("\nGot ResultSet");
            // An empty result sets the no-data status and leaves the grid as it was.
            if (rs.next())
                parseResultSet(rs);
            else
                jester.setStatus("No data returned");

            if (rs != null)
                rs.close();
            stmt.close();

        } catch (SQLException sql) {
            jester.printSQLException(sql);
        }

    }

    /* Read connections */
    private void readConnections() {

        // File format: a line such as "[prod]" starts profile "prod" (first and last characters
        // removed), and the name=value lines after it fill that profile.
        ConnectionSetting cs = null;
        BufferedReader br = null;

        try {

            // Get and open connections file
            File homeDir = new File(System.getProperty("user.home"));
            File inFile = new File(homeDir, CONNECT_FILE);
            if (inFile.exists() == false)
                return;

            br = new BufferedReader(new FileReader(inFile));
            String inStr = null;

            // Read profile headers and their settings line by line
            while ((inStr = br.readLine()) != null) {
                if (inStr.startsWith("[")) {
                    // Save current profile and start a new one
                    if (cs != null) {
                        profiles.put(cs.profileName, cs);
                    }
                    cs = new ConnectionSetting();
                    // Each new profile gets an empty Properties so unknown keys can be stored
                    // without a null check.
                    cs.profileName = inStr.substring(1, inStr.length() - 1);
                    cs.driverProperties = new Properties();
                } else {
                    // StringTokenizer drops empty tokens, so only lines with exactly two non-empty
                    // parts count; "port=" or "a=b=c" are skipped silently, as are blank lines.
                    StringTokenizer st = new StringTokenizer(inStr, "=");
                    if (st.countTokens() == 2) {
                        // A name=value line before any header stops reading, leaving no profiles
                        // loaded.
                        if (cs == null) {
                            System.out.println("Invalid connections file " + CONNECT_FILE);
                            break;
                        }
                        String name = st.nextToken().trim();
                        String value = st.nextToken().trim();
                        // Keys match regardless of case; any other key becomes a driver property
                        // of the profile.
                        if (name.equalsIgnoreCase("host"))
                            cs.host = value;
                        else if (name.equalsIgnoreCase("dbName"))
                            cs.dbName = value;
                        else if (name.equalsIgnoreCase("dbType")) {
                            try {
                                // A non-numeric dbType or port is ignored, leaving the previous
                                // value; a valid dbType also overwrites this object's dbType
                                // field.
                                dbType = Integer.parseInt(value);
                                cs.dbType = dbType;
                            } catch (NumberFormatException nfe) {

                            }
                        } else if (name.equalsIgnoreCase("port")) {
                            try {
                                cs.port = Integer.parseInt(value);
                            } catch (NumberFormatException nfe) {

                            }
                        } else if (name.equalsIgnoreCase("user"))
                            cs.user = value;
                        else if (name.equalsIgnoreCase("password")) {
                            // Only a password line sets savePassword; profiles without one keep
                            // the default.
                            cs.password = value;
                            cs.savePassword = true;
                        } else if (name.equalsIgnoreCase("spDefFile"))
                            cs.spDefFile = value;
                        else
                            cs.driverProperties.setProperty(name, value);
                    }
                }
            }

            // The last profile has no header after it, so it is stored once the loop ends.
            if (cs != null)
                profiles.put(cs.profileName, cs);
            br.close();

        } catch (Exception ex) {
            // Any read error is printed and leaves whatever profiles were stored before it.
            System.out.println("Error reading connections: " + ex.getMessage());
        }
    }

    /* Call database operation as a thread's runnable */
    public void run() {

        // setRunParameters must have been called first, or methodArgs is null here; lookup types
        // are the arguments' runtime classes with null taken as String, and getDeclaredMethod
        // matches exactly, so getMetaData needs an Integer object and a null argument only fits a
        // String parameter.
        Class cl[] = new Class[methodArgs.length];
        for (int i=0; i<methodArgs.length; i++) {
            Object arg = methodArgs[i];
            if (arg==null)
                cl[i] = String.class;
            else
                cl[i] = arg.getClass();
        }
        try {
            // getDeclaredMethod also finds this class's private methods, which is what lets run
            // reach them.
            Method m = getClass().getDeclaredMethod(methodName, cl);
            m.invoke(this, methodArgs);
        } catch (Exception ex) {
            // Lookup failures and exceptions thrown inside the called method both land here, the
            // latter wrapped by invoke.
            jester.setStatus("Couldn't call method " + methodName);
            jester.appendStatus("\n" + ex.getMessage());
        }

        // Jester is told the query finished after every attempt, whether it succeeded or not.
        jester.finishedQuery();

    }

    /* Save connections */
    void saveConnections() {

        try {

            // Open connection file
            File homeDir = new File(System.getProperty("user.home"));
            // The file is deleted and rewritten in full from profiles, so entries removed from the
            // map disappear from the file.
            File outFile = new File(homeDir, CONNECT_FILE);
            if (outFile.exists() == true)
                outFile.delete();
            // The .jester folder may not exist yet; exit writes the config file there after this.
            outFile.getParentFile().mkdirs();
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));

            // Write connections
            Iterator iter = profiles.values().iterator();
            while (iter.hasNext()) {
                ConnectionSetting cs = (ConnectionSetting) iter.next();
                // Each profile is a "[name]" header followed by its ConnectionSetting text, which
                // readConnections can load back only if it consists of name=value lines.
                pw.println("[" + cs.profileName + "]");
                pw.println(cs.toString());
            }

            pw.close();

        } catch (Exception ex) {
            System.out.println("Error saving connections: " + ex.getMessage());
        }
    }

    /* Database type */
    private void setDBType(int dbType) {
        this.dbType = dbType;
    }

    /* Set parameters of the method to be called by run() */
    void setRunParameters(String method, Object[] args) {
        // Stores what run will invoke; both must be set before run starts, and a later call
        // replaces them.
        methodName = method;
        methodArgs = args;
    }

    /* Show details of a stored procedure or table */
    private void showDetails(String type, String schema, String name) {

        // type is the first cell of a getMetaData row, "Procedure" or "Table"; any other value
        // changes nothing.
        List rows = new ArrayList();
        List cols = new ArrayList();
        DatabaseMetaData dm = null;
        String sc = null;

        try {
            if (type.equals("Procedure")) {
                dm = conn.getMetaData();
                // The schema filter is used only when supported, as in getMetaData.
                if (dm.supportsSchemasInProcedureCalls())
                    sc = schema;
                ResultSet rs = dm.getProcedureColumns(null, sc, name, null);
                while (rs.next()) {
                    List row = new ArrayList();
                    row.add(name);
                    row.add(rs.getString(4));  // column name
                    String colType = null;
                    // Parameter kind codes become short labels, and unrecognised codes show "?".
                    switch (rs.getShort(5)) {
                        case DatabaseMetaData.procedureColumnIn:
                            colType = "IN";
                            break;
                        case DatabaseMetaData.procedureColumnInOut:
                            colType = "IN/OUT";
                            break;
                        case DatabaseMetaData.procedureColumnReturn:
                            colType = "Return";
                            break;
                        case DatabaseMetaData.procedureColumnOut:
                            colType = "OUT";
                            break;
                        case DatabaseMetaData.procedureColumnResult:
                            colType = "Result";
                            break;
                        default:
                            colType = "?";
                    }
                    row.add(colType);               // col type
                    row.add(rs.getString(7));       // data type
                    row.add(rs.getString(9));       // length
                    row.add(rs.getString(8));       // precision
                    row.add(rs.getString(13));      // remarks
                    rows.add(row);
                }
                rs.close();

                cols.add("Procedure");
                cols.add("Column name");
                cols.add("Column type");
                cols.add("Data type");

                cols.add("Length");
                cols.add("Precision");
                cols.add("Remarks");
                jester.setTableData(cols, rows);
            } else if (type.equals("Table")) {
                dm = conn.getMetaData();
                if (dm.supportsSchemasInTableDefinitions())
                    sc = schema;

                // Get primary keys of the table
                ResultSet rs = dm.getPrimaryKeys(null, sc, name);
                List keys = new ArrayList();
                while (rs.next()) {
                    keys.add(rs.getString(4));
                }
                rs.close();

                // No column pattern is given, so every column of the table is listed in the
                // driver's order.
                rs = dm.getColumns(null, sc, name, null);
                while (rs.next()) {
                    List row = new ArrayList();
                    row.add(name);
                    String colName = rs.getString(4);
                    // Primary key columns get a trailing "*", so a key column ID shows as "ID*".
                    if (keys.contains(colName))
                        colName += "*";
                    row.add(colName);               // column name
                    row.add(rs.getString(6));       // data type
                    row.add(rs.getString(7));       // length/precision
                    row.add(rs.getString(13));      // default
                    row.add(rs.getString(18));      // is nullable
                    row.add(rs.getString(12));      // remarks
                    rows.add(row);
                }
                rs.close();

                cols.add("Table");
                cols.add("Column");
                cols.add("Type");
                cols.add("Size");
                cols.add("Default");
                cols.add("Nullable");
                cols.add("Remarks");
                jester.setTableData(cols, rows);
            }

        } catch (SQLException sql) {
            jester.printSQLException(sql);
        }
    }

}
