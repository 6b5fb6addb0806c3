/*
 * Tests of the main window that need no database. Each test gets a fresh temporary home folder,
 * starts a window through Gui and drives menus, dialogs and file choosers as a user would, and the
 * window is disposed afterwards. Definition files are loaded and saved through the file chooser
 * and checked by reloading them in a second window or by reading the file written. Connection
 * profiles and preferences are written under the home folder and read back by a new DBConnection,
 * a new window or a separate JVM that ends through the Exit menu item. One test prints the results
 * table into an off-screen image to count its pages.
 */
package nrs.jester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What Jester does without a database, through the main window. */
class JesterTest {
    private File home;
    private Jester jester;

    @BeforeEach
    void newHome() throws Exception {
        // Runs before each test, so any window the test starts reads and writes profiles and
        // preferences only in this empty folder.
        home = Gui.newHome();
    }

    @AfterEach
    void close() {
        // jester stays null in a test that starts no window here, such as the one run in a child
        // process.
        if (jester != null) Gui.edt(jester::dispose);
    }

    private SPReader procedures(Jester j) {
        // The private list model holding the loaded procedures.
        return (SPReader) Gui.field(j, "spReader");
    }

    private void load(Jester j, File definitions) {
        // The menu item opens a modal file chooser, so it is clicked later and the chooser
        // answered here; loading has ended once the status starts with Loaded.
        Gui.clickLater(Gui.menuItem(j, "Load SP definitions..."));
        Gui.choose(definitions);
        Gui.await("definitions loaded", () -> Gui.status(j).startsWith("Loaded"));
    }

    private String details(Jester j) {
        // Each procedure's details joined in list order, so two loads compare equal only when
        // their procedures, parameters and order all match.
        StringBuffer all = new StringBuffer();
        for (Object sp : procedures(j).getStoredProcedures()) {
            all.append(((StoredProcedure) sp).getDetails());
        }
        return all.toString();
    }

    @Test
    void startShowsTabsResultsTableAndStatus() {
        jester = Gui.start(null);
        // The first tabbed pane found depth first is taken as the main one.
        JTabbedPane tabs = Gui.edt(() -> Gui.find(jester.getContentPane(), JTabbedPane.class, t -> true));
        assertEquals(Arrays.asList("Stored Procedures", "Query", "Metadata"),
                Gui.edt(() -> Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2))));
        JTable table = Gui.edt(() -> Gui.find(jester.getContentPane(), JTable.class, JTable::isShowing));
        // Before any connection the results table shows a single placeholder column.
        assertEquals("No connection", Gui.edt(() -> table.getColumnName(0)));
        assertEquals("Not connected", Gui.status(jester));
        assertTrue(Gui.edt(() -> Gui.button(jester.getContentPane(), "Connection").isEnabled()));
    }

    @Test
    void startWithDefinitionFileListsItsProcedures() {
        jester = Gui.start(Gui.resource("procedures.xml").getPath());
        // A definition file given at start is loaded while the window is built, with no chooser.
        assertEquals(2, procedures(jester).getSize());
        assertTrue(Gui.status(jester).startsWith("Loaded stored procedure definitions from "));
    }

    @Test
    void definitionsLoadAndSaveBackTheSame() throws Exception {
        jester = Gui.start(null);
        load(jester, Gui.resource("procedures.xml"));
        assertEquals(2, procedures(jester).getSize());
        assertEquals("jt_log", procedures(jester).getElementAt(0).toString());

        File saved = new File(home, "saved.xml");
        Gui.clickLater(Gui.menuItem(jester, "Save SP definitions..."));
        Gui.choose(saved);
        // The message names only the file, not its folder.
        assertEquals("Saved definitions to saved.xml", Gui.answer("OK"));

        // A second window loads what was saved, so the written file is compared with what the
        // first window read.
        Jester other = Gui.start(null);
        try {
            load(other, saved);
            assertEquals(details(jester), details(other));
        } finally {
            // Disposed here in finally, because close only disposes jester.
            Gui.edt(other::dispose);
        }
    }

    @Test
    void badDefinitionFileIsReported() throws Exception {
        jester = Gui.start(null);
        File bad = new File(home, "bad.xml");
        // A procedure element with no name, which loading must refuse and report in the status.
        Files.write(bad.toPath(), "<StoredProcedures><StoredProcedure/></StoredProcedures>".getBytes());
        Gui.clickLater(Gui.menuItem(jester, "Load SP definitions..."));
        Gui.choose(bad);
        Gui.await("error", () -> Gui.status(jester).startsWith("Error parsing SP definition: No name"));
    }

    /** Loads a copy of the test definitions and selects one, as a click in the list does. */
    private StoredProcedure select(int index) throws Exception {
        // Copied into the home folder so that a save made from the edit panel overwrites the copy
        // and not the test resource.
        File copy = new File(home, "procedures.xml");
        Files.copy(Gui.resource("procedures.xml").toPath(), copy.toPath());
        load(jester, copy);
        StoredProcedure sp = (StoredProcedure) procedures(jester).getElementAt(index);
        // A click in the list selects only while connected; this sets what it sets.
        Gui.edt(() -> {
            try {
                java.lang.reflect.Field f = Jester.class.getDeclaredField("sp");
                f.setAccessible(true);
                f.set(jester, sp);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            // setupInputs builds the input panel from sp, so it runs after sp is set and in the
            // same event-thread task.
            jester.setupInputs();
        });
        return sp;
    }

    @Test
    void editParameterNamesRefusesBlankThenUpdatesAndSaves() throws Exception {
        jester = Gui.start(null);
        StoredProcedure sp = select(0);
        // Edit swaps the input form for a ParameterNamesPanel, found below once it shows.
        Gui.edt(() -> Gui.button(jester.inputs, "Edit").doClick());
        ParameterNamesPanel panel = Gui.awaitShowing(ParameterNamesPanel.class, p -> true);
        List<JTextField> fields = Gui.textFields(panel);
        // The fields: the description, then each IN parameter's name and tip, then each OUT name.
        Gui.edt(() -> {
            fields.get(0).setText("Visits");
            // Index 3 is the second IN parameter's name, by the order given above; left blank,
            // Update refuses and the status names parameter 2.
            fields.get(3).setText("");
            // Update opens no dialog when it refuses, so this click can run on the event thread
            // directly.
            Gui.button(panel, "Update").doClick();
        });
        assertEquals("Input parameter 2 descripton cannot be blank", Gui.status(jester));

        Gui.edt(() -> {
            fields.get(1).setText("Guest");
            fields.get(2).setText("Name");
            fields.get(3).setText("Date");
        });
        // Valid names lead to a modal Yes/No question about saving, so this click is queued and
        // both dialogs are answered in turn.
        Gui.clickLater(Gui.button(panel, "Update"));
        assertEquals("Save changes to file?", Gui.answer("Yes"));
        assertEquals("Saved definitions to procedures.xml", Gui.answer("OK"));
        // The edits reach the StoredProcedure itself: the first IN parameter's description and its
        // tip.
        assertEquals("Guest", sp.getInParameters().get(0).getDescription());
        assertEquals("Name", sp.getInParameters().get(0).getTip());
        String file = new String(Files.readAllBytes(new File(home, "procedures.xml").toPath()));
        assertTrue(file.contains("<description>Visits</description>"), file);
        assertTrue(file.contains("tip='Name'>Guest</in>"), file);
        // The input form comes back and labels the second parameter with its new name.
        SPInputPanel form = Gui.awaitShowing(SPInputPanel.class, p -> true);
        assertTrue(Gui.edt(() -> Gui.find(form, JLabel.class, l -> "Date".equals(l.getText())) != null));
    }

    @Test
    void editCancelLeavesNames() throws Exception {
        jester = Gui.start(null);
        StoredProcedure sp = select(1);
        Gui.edt(() -> Gui.button(jester.inputs, "Edit").doClick());
        ParameterNamesPanel panel = Gui.awaitShowing(ParameterNamesPanel.class, p -> true);
        Gui.edt(() -> {
            // The field is found by its current text, Minimum, the first IN description of the
            // second procedure.
            Gui.find(panel, JTextField.class, f -> "Minimum".equals(f.getText())).setText("Changed");
            Gui.button(panel, "Cancel").doClick();
        });
        Gui.awaitShowing(SPInputPanel.class, p -> true);
        // Cancel drops what was typed, leaving the description as loaded.
        assertEquals("Minimum", sp.getInParameters().get(0).getDescription());
    }

    @Test
    void resultsSavedAsCsv() throws Exception {
        jester = Gui.start(null);
        // Fills the results table directly, without any query, with two columns and two rows.
        Gui.edt(() -> jester.setTableData(Arrays.asList("id", "name"),
                Arrays.asList(Arrays.asList("1", "Ann"), Arrays.asList("2", "Bob"))));
        File csv = new File(home, "out.csv");
        Gui.clickLater(Gui.menuItem(jester, "Save data as CSV..."));
        Gui.choose(csv);
        assertEquals("Saved to out.csv", Gui.answer("OK"));
        // Each row ends with a newline, and one more newline follows the last row.
        assertEquals("id,name\n1,Ann\n2,Bob\n\n", new String(Files.readAllBytes(csv.toPath())));
    }

    @Test
    void helpOpensItsPage() {
        jester = Gui.start(null);
        Gui.clickLater(Gui.menuItem(jester, "Help"));
        // The Help window's editor pane is found once its page is set; its text loads after that,
        // so it is awaited on its own.
        JEditorPane page = Gui.awaitShowing(JEditorPane.class, p -> p.getPage() != null);
        assertTrue(Gui.edt(() -> page.getPage().toString()).endsWith("/doc/Jester_Help.html"));
        Gui.await("help text", () -> page.getText().contains("Connecting and profiles"));
        // Opening help leaves the status unchanged.
        assertEquals("Not connected", Gui.status(jester));
    }

    @Test
    void profileWithPortReadBackAtNextStart() {
        jester = Gui.start(null);
        // A profile with a non-default port and one driver property, to see both survive the file.
        ConnectionSetting cs = new ConnectionSetting();
        cs.profileName = "Local";
        cs.dbType = 1;
        cs.host = "db.example";
        cs.port = 3307;
        cs.dbName = "jester";
        cs.driverProperties = new Properties();
        cs.driverProperties.setProperty("naming", "sql");
        jester.getDBConnection().getProfiles().put(cs.profileName, cs);
        jester.getDBConnection().saveConnections();

        // A new DBConnection reads the profiles from the home folder, so matching toString, port
        // and properties show the round trip through the file.
        ConnectionSetting back = (ConnectionSetting) new DBConnection(jester).getProfiles().get("Local");
        assertEquals(cs.toString(), back.toString());
        assertEquals(3307, back.port);
        assertEquals("{naming=sql}", back.driverProperties.toString());

        // A second profile with no fields set, used to see the dialog clear the port.
        ConnectionSetting other = new ConnectionSetting();
        other.profileName = "Other";
        jester.getDBConnection().getProfiles().put(other.profileName, other);
        Gui.clickLater(Gui.menuItem(jester, "Connect..."));
        JDialog dialog = Gui.awaitDialog("Connection Properties");
        JComboBox<?> profile = Gui.edt(() -> Gui.find(dialog, JComboBox.class, JComboBox::isEditable));
        // The second text field of the Connection dialog is the port; it shows the selected
        // profile's value, and switching to a profile that has none leaves it blank.
        JTextField port = Gui.textFields(dialog).get(1);
        assertEquals("3307", Gui.edt(() -> port.getText()));
        Gui.edt(() -> profile.setSelectedItem("Other"));
        assertEquals("", Gui.edt(() -> port.getText()));
        // Cancel opens no further dialog, so it is clicked on the event thread directly.
        Gui.edt(() -> Gui.button(dialog, "Cancel").doClick());

        File file = new File(home, ".jester/connections.txt");
        file.delete();
        // The profile file's path becomes a folder with content, so writing the file must fail.
        new File(file, "in-the-way").mkdirs();
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // saveConnections reports the failure on standard output, so output is captured and put
        // back in finally even if saving throws.
        System.setOut(new PrintStream(console, true));
        try {
            jester.getDBConnection().saveConnections();
        } finally {
            System.setOut(out);
        }
        assertTrue(console.toString().startsWith("Error saving connections: "), console.toString());
    }

    @Test
    void preferencesReadAtStartAndTimeoutStartsAsShown() throws Exception {
        jester = Gui.start(null);
        // With no config file the timeout starts at 10 seconds and its menu item is the selected
        // one.
        assertTrue(Gui.menuItem(jester, "10s").isSelected());
        assertEquals(10, jester.getTimeout());
        Gui.edt(() -> Gui.menuItem(jester, "30s").doClick());
        assertEquals(30, jester.getTimeout());

        new File(home, ".jester").mkdirs();
        // Preferences as key=value lines, read by the next window while it is built.
        Files.write(new File(home, ".jester/config.txt").toPath(),
                "dateFormat=MM/dd/yyyy\ntimeFormat=HH:mm:ss\ntimeout=120\n".getBytes());
        Jester other = Gui.start(null);
        try {
            assertEquals("MM/dd/yyyy", other.getDateFormat());
            assertEquals("HH:mm:ss", other.getTimeFormat());
            assertEquals(120, other.getTimeout());
            // The menu shows the timeout read from the file.
            assertTrue(Gui.menuItem(other, "120s").isSelected());
        } finally {
            Gui.edt(other::dispose);
        }
    }

    @Test
    void longTableIsPrintedOnSeveralPages() throws Exception {
        jester = Gui.start(null);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < 200; i++) rows.add(Arrays.asList("row " + i));
        Gui.edt(() -> jester.setTableData(Arrays.asList("name"), rows));
        // An off-screen image only supplies a Graphics2D to print into; the default PageFormat
        // sets the page size.
        Graphics2D g = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB).createGraphics();
        PageFormat pf = new PageFormat();
        int pages = Gui.edt(() -> {
            int page = 0;
            while (jester.resultsTable.print(g, pf, page) == Printable.PAGE_EXISTS) page++;
            return page;
        });
        // 200 rows must need more than one page but far fewer than one page per ten rows.
        assertTrue(pages > 1 && pages < 20, pages + " pages");
        // An index past the last page also answers NO_SUCH_PAGE.
        assertEquals(Printable.NO_SUCH_PAGE, jester.resultsTable.print(g, pf, pages + 1));
    }

    /** Run in a process of its own by the test below, since Exit ends the process. */
    public static void main(String[] args) {
        Jester jester = Gui.start(null);
        // A profile whose fields the parent test expects at the top of connections.txt.
        ConnectionSetting cs = new ConnectionSetting();
        cs.profileName = "Saved";
        cs.host = "localhost";
        cs.port = 1234;
        cs.dbName = "jester";
        jester.getDBConnection().getProfiles().put(cs.profileName, cs);
        // A date format chosen from its menu, so Exit has a non-default preference to save.
        Gui.edt(() -> Gui.menuItem(jester, "dd MMM yyyy").doClick());
        // Exit saves profiles and preferences and then ends the JVM, so nothing after it would
        // run.
        Gui.edt(() -> Gui.menuItem(jester, "Exit").doClick());
    }

    @Test
    void exitSavesProfilesAndPreferencesAndEnds() throws Exception {
        // Runs this class's main in a new JVM with the same class path and home folder, writing
        // its output to a file in that folder.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), JesterTest.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        // The child must end within 60 seconds and with status 0 for Exit to count as a normal
        // end.
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // The chosen date format, followed by the default time format and timeout.
        assertEquals(Arrays.asList("dateFormat=dd MMM yyyy", "timeFormat=HH:mm", "timeout=10"),
                Files.readAllLines(new File(home, ".jester/config.txt").toPath()));
        // The profile starts with its bracketed name and then its fields in this order; dbType is
        // 0 as the child never set it.
        assertTrue(new String(Files.readAllBytes(new File(home, ".jester/connections.txt").toPath()))
                .startsWith("[Saved]\ndbType=0\nhost=localhost\nport=1234\ndbName=jester\n"));
    }
}
