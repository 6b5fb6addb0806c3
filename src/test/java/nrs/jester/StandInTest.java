/*
 * Tests that connect Jester to a local MariaDB server, with database, user and password all
 * jester. Before all tests the tables and procedures are rebuilt through plain JDBC; each test
 * then gets a fresh home folder and main window, and afterwards disconnects and disposes it. Tests
 * fill in the Connection dialog and connect through it, then drive the Query, Metadata and Stored
 * Procedures tabs and the results table's popup menu. Queries, calls and metadata requests run in
 * a worker thread, so after each such click the tests wait for the private runningQuery flag to
 * clear before reading the results model or the status.
 */
package nrs.jester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nrs.jester.db.CallFactory;

/** What Jester does with a database, against the stand-in server of stubs/start-mariadb.sh. */
class StandInTest {
    private File home;
    private Jester jester;

    @BeforeAll
    static void makeTablesAndProcedures() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost/jester", "jester", "jester");
                Statement st = c.createStatement()) {
            // jt_orders counts a customer's orders placed since a date, or all of them when that
            // date is null, into its OUT parameter and also returns all that customer's orders;
            // jt_quiet returns no result set; jt_mark takes a GEOMETRY; jt_half returns half its
            // DECIMAL input; jt_log stores a visit and returns every visit.
            for (String sql : new String[] {
                    "DROP TABLE IF EXISTS jt_order",
                    "CREATE TABLE jt_order (id INT PRIMARY KEY, customer VARCHAR(10), placed DATE)",
                    "INSERT INTO jt_order VALUES (1, 'ann', '2024-01-02'), (2, 'ann', '2024-03-04'), (3, 'bob', '2024-01-01')",
                    "DROP TABLE IF EXISTS jt_visit",
                    "CREATE TABLE jt_visit (name VARCHAR(5), day DATE)",
                    "DROP PROCEDURE IF EXISTS jt_orders",
                    "CREATE PROCEDURE jt_orders(IN p_customer VARCHAR(10), IN p_since DATE, OUT p_count INT) BEGIN"
                            + " SELECT COUNT(*) INTO p_count FROM jt_order WHERE customer = p_customer"
                            + " AND (p_since IS NULL OR placed >= p_since);"
                            + " SELECT id, customer, placed FROM jt_order WHERE customer = p_customer ORDER BY id; END",
                    "DROP PROCEDURE IF EXISTS jt_quiet",
                    "CREATE PROCEDURE jt_quiet(IN p_id INT) UPDATE jt_order SET placed = placed WHERE id = p_id",
                    "DROP TABLE IF EXISTS jt_place",
                    "CREATE TABLE jt_place (spot GEOMETRY)",
                    "DROP PROCEDURE IF EXISTS jt_mark",
                    "CREATE PROCEDURE jt_mark(IN p_spot GEOMETRY) INSERT INTO jt_place VALUES (p_spot)",
                    "DROP PROCEDURE IF EXISTS jt_half",
                    "CREATE PROCEDURE jt_half(IN p_amount DECIMAL(6,2)) SELECT p_amount / 2 AS half",
                    "DROP PROCEDURE IF EXISTS jt_log",
                    "CREATE PROCEDURE jt_log(IN p_name VARCHAR(5), IN p_day DATE) BEGIN"
                            + " INSERT INTO jt_visit VALUES (p_name, p_day); SELECT name, day FROM jt_visit; END" }) {
                st.execute(sql);
            }
        }
    }

    @BeforeEach
    void start() throws Exception {
        // A new home per test keeps profiles saved in one test out of the next.
        home = Gui.newHome();
        jester = Gui.start(null);
    }

    @AfterEach
    void close() {
        Gui.edt(() -> {
            // Disconnects first, only when a connection is open.
            if (jester.getDBConnection().isConnected()) jester.getDBConnection().disconnect();
            jester.dispose();
        });
    }

    /** Opens the Connection dialog with this button and fills it in for the stand-in server. */
    private JDialog openDialog(AbstractButton opener, int type) {
        // The dialog is modal, so its opener is clicked later and the dialog then found by its
        // title.
        Gui.clickLater(opener);
        JDialog dialog = Gui.awaitDialog("Connection Properties");
        // host, port, database, user, password, SP definition file
        List<JTextField> fields = Gui.textFields(dialog);
        Gui.edt(() -> {
            // Of the two combo boxes, the editable one holds the profile name and the other takes
            // the database type as an index; the callers pass CallFactory's type numbers. The
            // port, field 1, stays empty.
            Gui.find(dialog, JComboBox.class, JComboBox::isEditable).setSelectedItem("stand-in");
            Gui.find(dialog, JComboBox.class, c -> !c.isEditable()).setSelectedIndex(type);
            fields.get(0).setText("localhost");
            fields.get(2).setText("jester");
            fields.get(3).setText("jester");
            fields.get(4).setText("jester");
        });
        return dialog;
    }

    private void pressConnect(JDialog dialog) {
        // Connect is clicked directly on the event thread; the window title naming the database
        // shows that the connection is made.
        Gui.edt(() -> Gui.button(dialog, "Connect").doClick());
        Gui.await("connection", () -> "Jester: Connected to jester".equals(jester.getTitle()));
    }

    private void connect(int type) {
        pressConnect(openDialog(Gui.menuItem(jester, "Connect..."), type));
    }

    /** Waits until the worker thread of a call, query or metadata request has finished. */
    private void idle() {
        // The flag is a Boolean read by reflection; the probe turns true once it is false.
        Gui.await("the worker to finish", () -> !(Boolean) Gui.field(jester, "runningQuery"));
    }

    private JTabbedPane tabs() {
        return Gui.edt(() -> Gui.find(jester.getContentPane(), JTabbedPane.class, t -> true));
    }

    private JTextArea queryText() {
        // The first text area in the query panel is the SQL editor.
        return Gui.edt(() -> Gui.find(jester.queryPanel, JTextArea.class, a -> true));
    }

    private void execute(String sql) {
        Gui.edt(() -> {
            // Tab 1 is Query; the text is set and Execute clicked in the same event-thread task,
            // so the query run is this text.
            tabs().setSelectedIndex(1);
            queryText().setText(sql);
            Gui.button(jester.queryPanel, "Execute").doClick();
        });
        idle();
    }

    private List<Object> column(int col) {
        return Gui.edt(() -> {
            // Values are read from the results model row by row and compared with their own
            // equals, here strings.
            Object[] values = new Object[jester.results.getRowCount()];
            for (int row = 0; row < values.length; row++) values[row] = jester.results.getValueAt(row, col);
            return Arrays.asList(values);
        });
    }

    private void getStoredProcedures() {
        // Reading the procedures runs in the worker, hence the wait.
        Gui.edt(() -> Gui.menuItem(jester, "Get stored procedures").doClick());
        idle();
    }

    /** Selects a procedure in the list and returns the fields of its input form. */
    private List<JTextField> select(String name) {
        Gui.edt(() -> {
            tabs().setSelectedIndex(0);
            JList<?> list = Gui.find(jester.getContentPane(), JList.class, l -> true);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Every entry with this name is selected in turn, so the last such entry wins;
                // selecting an entry is what shows its input form.
                if (name.equals(list.getModel().getElementAt(i).toString())) list.setSelectedIndex(i);
            }
        });
        // The text fields of the form that shows, in their order, used as one per IN parameter.
        return Gui.textFields(Gui.awaitShowing(SPInputPanel.class, p -> true));
    }

    private void call(List<JTextField> form, String... values) {
        Gui.edt(() -> {
            // Only as many fields as values given are filled; later fields keep their text.
            for (int i = 0; i < values.length; i++) form.get(i).setText(values[i]);
            Gui.button(jester.inputs, "Call").doClick();
        });
        idle();
    }

    /** Right clicks the first cell of the results and picks an item of the menu that opens. */
    private void copyMenu(String item) {
        Gui.edt(() -> {
            JTable table = jester.resultsTable;
            // Selects the first cell, then sends a right-button press at (5,5) inside it, flagged
            // as a popup trigger, which opens the popup menu.
            table.changeSelection(0, 0, false, false);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    5, 5, 1, true, MouseEvent.BUTTON3));
        });
        // The item is found by its text in whatever window shows the popup.
        JMenuItem mi = Gui.awaitShowing(JMenuItem.class, m -> item.equals(m.getText()));
        Gui.edt(() -> mi.doClick());
    }

    @Test
    void everyDatabaseTypeConnectsAndDisconnects() {
        // Connects and disconnects once per type CallFactory lists, opening the dialog from the
        // menu item for even indexes and from the toolbar button for odd ones.
        for (int type = 0; type < CallFactory.getConnectionTypes().length; type++) {
            String name = CallFactory.getConnectionTypes()[type];
            assertTrue(Gui.menuItem(jester, "Connect...").isEnabled(), name);
            AbstractButton toolbar = Gui.button(jester.getContentPane(), "Connection");
            pressConnect(openDialog(type % 2 == 0 ? Gui.menuItem(jester, "Connect...") : toolbar, type));
            assertEquals("Connected", Gui.status(jester), name);
            // The connection's private call object must be of the class CallFactory builds for
            // this type.
            assertEquals(CallFactory.createCall(type).getClass(), Gui.field(jester.getDBConnection(), "call").getClass());
            // The toolbar button reflects the connection through its selected state.
            assertTrue(toolbar.isSelected());
            assertFalse(Gui.menuItem(jester, "Connect...").isEnabled(), name);
            assertTrue(Gui.menuItem(jester, "Disconnect").isEnabled(), name);
            assertTrue(Gui.menuItem(jester, "Get stored procedures").isEnabled(), name);

            // Disconnect opens no dialog, so it is clicked directly and the title, status and
            // menus checked at once.
            Gui.edt(() -> Gui.menuItem(jester, "Disconnect").doClick());
            assertEquals("Jester", jester.getTitle());
            assertEquals("Disconnected", Gui.status(jester));
            assertFalse(toolbar.isSelected());
            assertFalse(Gui.menuItem(jester, "Disconnect").isEnabled(), name);
            assertFalse(Gui.menuItem(jester, "Get stored procedures").isEnabled(), name);
        }
    }

    @Test
    void connectionDialogRefusesIncompleteSettingsAndReportsAFailedConnection() {
        JDialog dialog = openDialog(Gui.menuItem(jester, "Connect..."), CallFactory.DB2);
        JComboBox<?> profile = Gui.edt(() -> Gui.find(dialog, JComboBox.class, JComboBox::isEditable));
        Gui.edt(() -> profile.setSelectedItem("<none>"));
        AbstractButton connect = Gui.button(dialog, "Connect");
        // Each refusal shows a modal message, so Connect is clicked later and the message answered
        // with OK; the checks come in this order: profile name, database, host, port.
        Gui.clickLater(connect);
        assertEquals("Please enter a profile name", Gui.answer("OK"));

        List<JTextField> fields = Gui.textFields(dialog);
        Gui.edt(() -> profile.setSelectedItem("stand-in"));
        Gui.clickLater(connect);
        assertEquals("Please enter a database name", Gui.answer("OK"));
        Gui.edt(() -> fields.get(2).setText("jester"));
        Gui.clickLater(connect);
        assertEquals("Please enter a host", Gui.answer("OK"));
        Gui.edt(() -> {
            fields.get(0).setText("localhost");
            // A letter o in place of a zero makes the port invalid.
            fields.get(1).setText("33o6");
        });
        Gui.clickLater(connect);
        assertEquals("Invalid port number 33o6", Gui.answer("OK"));

        Gui.edt(() -> {
            // An empty port is accepted, so the wrong password lets the settings through and makes
            // the connection itself fail.
            fields.get(1).setText("");
            fields.get(3).setText("jester");
            fields.get(4).setText("wrong");
            connect.doClick();
        });
        // The failure is reported in the status text and not in a dialog, and the Connection
        // dialog has closed.
        Gui.await("the failure", () -> Gui.status(jester).contains("\nCouldn't connect.\n"));
        assertFalse(dialog.isShowing());
        assertFalse(jester.getDBConnection().isConnected());
        assertFalse(Gui.button(jester.getContentPane(), "Connection").isSelected());
    }

    @Test
    void driverPropertiesReachTheConnection() {
        JDialog dialog = openDialog(Gui.menuItem(jester, "Connect..."), CallFactory.AS400);
        Gui.clickLater(Gui.button(dialog, "Properties..."));
        // Properties... opens a modal Driver properties dialog, so it is clicked later.
        JDialog properties = Gui.awaitDialog("Driver properties");
        JTable table = Gui.edt(() -> Gui.find(properties, JTable.class, t -> true));
        Gui.edt(() -> {
            table.setRowSelectionInterval(0, 0);
            // A right-button press on the selected first row opens a popup of property names, of
            // which 32 are expected.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    5, 5, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem naming = Gui.awaitShowing(JMenuItem.class, m -> "naming".equals(m.getText()));
        assertEquals(32, Gui.edt(() -> ((JPopupMenu) naming.getParent()).getComponentCount()));
        Gui.edt(() -> {
            // Choosing naming puts that name in the selected row, whose value is then set.
            naming.doClick();
            table.setValueAt("sql", 0, 1);
            Gui.button(properties, "Add").doClick();
            // Each Add appends a row, so the rows added are at index 1 and then 2.
            table.setValueAt("sessionVariables", 1, 0);
            Gui.button(properties, "Add").doClick();
            table.setValueAt("unwanted", 2, 0);
            table.setRowSelectionInterval(2, 2);
            // The selected third row is deleted, leaving two properties.
            Gui.button(properties, "Delete").doClick();
            // Typed into its cell and not confirmed before OK.
            table.editCellAt(1, 1);
            ((JTextField) table.getEditorComponent()).setText("wait_timeout=77");
            // OK keeps the value still in the open cell editor, so that pending edit is saved too.
            Gui.button(properties, "OK").doClick();
        });
        pressConnect(dialog);
        ConnectionSetting cs = (ConnectionSetting) jester.getDBConnection().getProfiles().get("stand-in");
        // A TreeMap sorts the properties, so the text does not hang on hash order.
        assertEquals("{naming=sql, sessionVariables=wait_timeout=77}", new java.util.TreeMap<>(cs.driverProperties).toString());

        // The server reports the session variable set through a driver property, showing that the
        // properties reached the connection.
        execute("SELECT @@wait_timeout AS t");
        assertEquals(Arrays.asList("77"), column(0));
    }

    @Test
    void queryShowsRowsKeepsFifteenInHistoryAndLoadsAndSavesSql() throws Exception {
        connect(CallFactory.AS400);
        execute("SELECT id, customer FROM jt_order ORDER BY id");
        assertEquals("customer", jester.results.getColumnName(1));
        assertEquals(Arrays.asList("ann", "ann", "bob"), column(1));

        // Fifteen more queries push the first out: the history keeps fifteen, oldest first, so
        // index 0 is SELECT 1 and index 4 is SELECT 5.
        for (int i = 1; i <= 15; i++) execute("SELECT " + i);
        JComboBox<?> history = Gui.edt(() -> Gui.find(jester.queryPanel, JComboBox.class, c -> true));
        assertEquals(15, history.getItemCount());
        assertEquals("SELECT 1", history.getItemAt(0));
        Gui.edt(() -> history.setSelectedIndex(4));
        // Choosing a history entry puts its SQL in the editor.
        assertEquals("SELECT 5", queryText().getText());

        File folder = new File(home, "sql");
        folder.mkdir();
        File sql = new File(folder, "five.sql");
        // Save SQL opens a modal chooser; the status message shows that saving has ended.
        Gui.clickLater(Gui.button(jester.queryPanel, "Save SQL"));
        Gui.choose(sql);
        Gui.await("saving", () -> Gui.status(jester).startsWith("Saved SQL to "));
        // The file holds the SQL exactly, with no newline added.
        assertEquals("SELECT 5", new String(Files.readAllBytes(sql.toPath())));

        Gui.edt(() -> queryText().setText(""));
        Gui.clickLater(Gui.button(jester.queryPanel, "Load SQL"));
        JFileChooser chooser = Gui.awaitShowing(JFileChooser.class, c -> true);
        // The Load chooser opens in the folder last saved to.
        assertEquals(folder, Gui.edt(chooser::getCurrentDirectory));
        Gui.choose(sql);
        // The loaded text ends with a newline the file did not have.
        Gui.await("loading", () -> "SELECT 5\n".equals(queryText().getText()));
    }

    /** Lists tables or procedures on the Metadata tab and selects the row of one of them. */
    private void details(String kind, String name) {
        // Tab 2 is Metadata; its panel holds the kind buttons, Get Metadata and a text area.
        Container panel = Gui.edt(() -> (Container) tabs().getComponentAt(2));
        Gui.edt(() -> {
            tabs().setSelectedIndex(2);
            Gui.button(panel, kind).doClick();
            Gui.button(panel, "Get Metadata").doClick();
        });
        idle();
        // The text area describes the database, starting with its product name.
        assertTrue(Gui.edt(() -> Gui.find(panel, JTextArea.class, a -> true).getText()).startsWith("Database: MariaDB"));
        // The names of the listed tables or procedures are in column 1; the row is found by exact
        // name.
        int row = column(1).indexOf(name);
        assertTrue(row >= 0, name + " in " + column(1));
        // Selecting a row starts another worker that replaces the results with that object's
        // columns or parameters, so the wait is repeated.
        Gui.edt(() -> jester.resultsTable.setRowSelectionInterval(row, row));
        idle();
    }

    @Test
    void metadataListsTablesAndProceduresWithTheirDetails() {
        connect(CallFactory.DB2);
        details("Tables", "jt_order");
        // An asterisk marks the primary key column.
        assertEquals(Arrays.asList("id*", "customer", "placed"), column(1));
        assertEquals(Arrays.asList("INT", "VARCHAR", "DATE"), column(2));
        details("Procedures", "jt_orders");
        assertEquals(Arrays.asList("p_customer", "p_since", "p_count"), column(1));
        assertEquals(Arrays.asList("IN", "IN", "OUT"), column(2));
        // MariaDB gives a GEOMETRY column no size, length or precision.
        details("Tables", "jt_place");
        assertEquals(Arrays.asList("spot"), column(1));
        details("Procedures", "jt_mark");
        assertEquals(Arrays.asList("p_spot"), column(1));
    }

    @Test
    void storedProceduresAreReadWithTheirParameters() {
        connect(CallFactory.AS400);
        getStoredProcedures();
        // The procedures read from the database, as list entries.
        SPReader list = (SPReader) Gui.field(jester, "spReader");
        StoredProcedure sp = null;
        for (Object each : list.getStoredProcedures()) {
            if ("jt_orders".equals(each.toString())) sp = (StoredProcedure) each;
        }
        List<Parameter> in = sp.getInParameters();
        assertEquals(2, in.size());
        assertEquals("p_customer", in.get(0).getDescription());
        assertEquals(Types.VARCHAR, in.get(0).getDataType());
        assertEquals(10, in.get(0).getLength());
        // p_customer is reported not nullable, with the length of its VARCHAR(10).
        assertFalse(in.get(0).isNullable());
        assertEquals("p_since", in.get(1).getDescription());
        // For a DATE parameter the tip holds the type name.
        assertEquals("DATE", in.get(1).getTip());
        assertEquals("p_count", sp.getOutParameters().get(0).getDescription());
        assertEquals(Types.INTEGER, sp.getOutParameters().get(0).getDataType());
    }

    @Test
    void callFillsResultsShowsOutValueAndRemembersInputs() {
        connect(CallFactory.AS400);
        getStoredProcedures();
        List<JTextField> form = select("jt_orders");
        assertEquals("DATE", form.get(1).getToolTipText());
        // The result set lists all the customer's orders whatever the date, while p_count counts
        // only those placed on or after it, hence 1.
        call(form, "ann", "01/02/2024");
        assertEquals(Arrays.asList("1", "2"), column(0));
        assertTrue(Gui.status(jester).endsWith("\nOutput parameters\np_count = 1"), Gui.status(jester));

        // The rebuilt form keeps the values of the last call.
        Gui.edt(jester::setupInputs);
        List<JTextField> again = Gui.textFields(jester.inputs);
        assertEquals("ann", again.get(0).getText());
        assertEquals("01/02/2024", again.get(1).getText());

        call(select("jt_half"), "12.5");
        // The DECIMAL input 12.5 halves to 6.25, which comes back with six decimals.
        assertEquals(Arrays.asList("6.250000"), column(0));
    }

    @Test
    void oracleCallShowsTheCursorsRowsAndOutValue() throws Exception {
        File orders = new File(home, "orders.xml");
        // Definitions given directly: datatype holds java.sql.Types codes, 12 for VARCHAR, 91 for
        // DATE and 4 for INTEGER, and the parameters are named Customer, Since and Count, names
        // the status then uses.
        Files.write(orders.toPath(), ("<StoredProcedures><StoredProcedure name='jt_orders'>"
                + "<in datatype='12' length='10'>Customer</in><in datatype='91' length='10' nullable='true'>Since</in>"
                + "<out datatype='4' length='10'>Count</out></StoredProcedure></StoredProcedures>").getBytes());
        JDialog dialog = openDialog(Gui.menuItem(jester, "Connect..."), CallFactory.ORACLE_THIN);
        // Field 5 is the SP definition file, loaded on connecting, so no Get stored procedures is
        // needed.
        Gui.edt(() -> Gui.textFields(dialog).get(5).setText(orders.getPath()));
        pressConnect(dialog);
        // An empty Since is sent as null, so every order of the customer is counted, 2.
        call(select("jt_orders"), "ann", "");
        assertEquals(Arrays.asList("1", "2"), column(0));
        assertTrue(Gui.status(jester).endsWith("\nOutput parameters\nCount = 2"), Gui.status(jester));
    }

    @Test
    void callWithoutResultSetAnswersNoData() {
        connect(CallFactory.AS400);
        getStoredProcedures();
        call(select("jt_quiet"), "1");
        assertEquals("No data returned", Gui.status(jester));
    }

    @Test
    void callEscapeTypeRefusesBadValuesThenCalls() {
        JDialog dialog = openDialog(Gui.menuItem(jester, "Connect..."), CallFactory.SYBASE_5);
        // The test resource's definitions, whose jt_log calls its first parameter Visitor and
        // allows it five characters.
        Gui.edt(() -> Gui.textFields(dialog).get(5).setText(Gui.resource("procedures.xml").getPath()));
        pressConnect(dialog);
        List<JTextField> form = select("jt_log");

        // The checks run before anything is sent: empty is refused as null, seven characters
        // exceed five and a year-first date is refused; only the last call reaches the database.
        call(form, "", "02/01/2024");
        assertEquals("Input parameter Visitor cannot be null.", Gui.status(jester));
        call(form, "annabel", "02/01/2024");
        assertEquals("Input parameter Visitor is too large! Maximum number of characters is 5", Gui.status(jester));
        call(form, "ann", "2024-01-02");
        assertTrue(Gui.status(jester).endsWith("\nInvalid date:2024-01-02"), Gui.status(jester));
        call(form, "ann", "02/01/2024");
        assertEquals(Arrays.asList("ann"), column(0));
        // The date is typed in one format and shown in another.
        assertEquals(Arrays.asList("2024-01-02"), column(1));
    }

    @Test
    void deleteRemovesFromTheListOnlyAfterYes() {
        connect(CallFactory.AS400);
        getStoredProcedures();
        // Got again, the list holds new procedures, so the one selected before is let go.
        select("jt_log");
        getStoredProcedures();
        JList<?> list = Gui.edt(() -> Gui.find(jester.getContentPane(), JList.class, l -> true));
        // Getting the procedures again clears the selection.
        assertTrue(Gui.edt(list::isSelectionEmpty));
        select("jt_log");
        int size = list.getModel().getSize();
        Gui.clickLater(Gui.button(jester.inputs, "Delete"));
        // Delete asks first, and No keeps the list as it was.
        assertEquals("Really delete jt_log?", Gui.answer("No"));
        assertEquals(size, list.getModel().getSize());

        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        // An exception on the event thread during the deletion would not fail the test by itself,
        // so a default handler collects any such exception and the list must stay empty; the
        // handler is reset in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            Gui.clickLater(Gui.button(jester.inputs, "Delete"));
            Gui.answer("Yes");
            Gui.await("deletion", () -> list.getModel().getSize() == size - 1);
            assertEquals(Arrays.asList(), thrown);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // The procedure is gone from the reader's list too.
        assertFalse(((SPReader) Gui.field(jester, "spReader")).getStoredProcedures().toString().contains("jt_log"));
    }

    @Test
    void copyMenuCopiesToClipboardQueryAndParameter() throws Exception {
        connect(CallFactory.DB2);
        execute("SELECT 'bob' AS who");
        Gui.edt(() -> queryText().setText("SELECT * FROM jt_order WHERE customer = ''"));
        // The caret sits between the two quotes, so the copied value is put in there.
        Gui.edt(() -> queryText().setCaretPosition(queryText().getText().length() - 1));
        copyMenu("Copy to query");
        assertEquals("SELECT * FROM jt_order WHERE customer = 'bob'", queryText().getText());
        copyMenu("Copy");
        // Copy puts the cell text on the system clipboard as a string.
        assertEquals("bob", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        getStoredProcedures();
        List<JTextField> form = select("jt_orders");
        // With a procedure selected, the popup offers copying into each input by its name; only
        // that field is filled.
        copyMenu("Copy to p_customer");
        assertEquals("bob", form.get(0).getText());
        assertEquals("", form.get(1).getText());
    }

    @Test
    void cancelLetsAnotherQueryStart() {
        connect(CallFactory.AS400);
        // Cancel is a button of the main window, enabled only while a worker runs.
        JComponent cancel = Gui.button(jester.getContentPane(), "Cancel");
        Gui.edt(() -> {
            tabs().setSelectedIndex(1);
            // Two seconds long, and no rows, so that only the next query fills the table.
            queryText().setText("SELECT s FROM (SELECT SLEEP(2) AS s) AS t WHERE s = 1");
            Gui.button(jester.queryPanel, "Execute").doClick();
        });
        assertTrue(cancel.isEnabled());
        // Cancel is clicked while the slow query still runs, and disables at once.
        Gui.edt(() -> ((AbstractButton) cancel).doClick());
        assertFalse(cancel.isEnabled());
        execute("SELECT 7 AS n");
        // Both workers share the connection, so the second runs once the first is answered.
        Gui.await("the second query's rows", () -> "n".equals(jester.results.getColumnName(0)));
        assertEquals(Arrays.asList("7"), column(0));
    }
}
