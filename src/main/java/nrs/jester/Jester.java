/*
 * Builds a Swing window for testing database stored procedures, ad hoc queries and metadata
 * lookups, and runs each database request on a background thread. Actions such as callSP,
 * performQuery, getMetaData, showDetails and getStoredProcedures pack a method name and an
 * argument array into the one shared DBConnection and start it through startQuery. The
 * runningQuery flag blocks a second request until finishedQuery or cancelQuery clears it. Stored
 * procedure definitions are parsed from XML into spReader, which also serves as the model of the
 * procedure list. Date format, time format and timeout come from a config file under the home
 * directory at startup and are written back by exit.
 */
package nrs.jester;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *	The main jester class. This class creates the GUI and does
 *	most of its work, although the real work is done on a separate thread in 
 *	the DBConnection class.
 */
public class Jester extends JFrame implements Observer 
{
    /**
     * Printed in the console banner by main and shown in the About dialog.
     */
    public static final String version = "1.0";

    /**
     * Resolved against the user's home directory. readConfig reads this file and exit rewrites it.
     */
    private static final String CONFIG_FILE = ".jester/config.txt";
    
    /**
     * The current definitions file. When it is null, loadSPDefs asks for a file with a chooser.
     * saveSPDefs offers it as the default and writes to it.
     */
    private File spDoc = null;

    /**
     * Table model behind resultsTable. CopyMenu reads cell values from it, and the metadata
     * selection listener reads columns 0, 3 and 1 of the selected row.
     */
    Results results = null;

    /**
     * The procedure selected in the list, or null when none is selected. The list listener sets it
     * and contentsChanged clears it, and the Edit and Delete popup actions check it for null.
     */
    private StoredProcedure sp = null;

    /**
     * Receives the SAX events in loadSPDefs and is the JList model. getStoredProcedures also hands
     * it to the DBConnection.
     */
    private SPReader spReader = new SPReader();

    /**
     * Keyed by parameter description. A later addDefaultValue call for the same key replaces the
     * earlier value.
     */
    private Map defaultValues = new HashMap();

    /**
     * Worker thread for the current request. startQuery replaces it with a new thread for each
     * request.
     */
    private Thread queryThread = null;
    /**
     * Set just before a worker thread starts and cleared by finishedQuery or cancelQuery. While it
     * is true, startQuery refuses new requests.
     */
    private boolean runningQuery = false;

    /**
     * Rebuilt by setupInputs for each selected procedure. CopyMenu writes copied cell values into
     * it.
     */
    SPInputPanel inputs = null;
    /**
     * Query tab panel. CopyMenu appends copied values to its query text.
     */
    QueryPanel queryPanel = null;

    /**
     * Must equal the text of a Date menu item, because setDateFormat ignores any value that
     * matches no item.
     */
    private String dateFormat = "dd/MM/yyyy";
    /**
     * Kept in step with the Time menu by setTimeFormat, which likewise accepts only item texts.
     */
    private String timeFormat = "HH:mm";
    /**
     * Starts at 10, the item selected when the menu is built. Only a click on a timeout item, or a
     * config line that matches an item, changes it.
     */
    private int timeout = 10;

    /**
     * Created once in the constructor and reused for every connection and request. This frame
     * observes it.
     */
    private DBConnection dbc = null;
    /**
     * The last setting returned by the connection dialog, passed back in as the dialog's starting
     * value. update and getStoredProcedures read its dbName.
     */
    private ConnectionSetting currentConnection = null;

    private JTextArea status = null;

    PrintTable resultsTable = null;
    private JScrollPane resultsScroll = null;

    private JSplitPane spPanel = null;
    private JTextArea mdArea = null;

    private JScrollPane inputScroll = null;
    private JMenu dateMenu = null;
    private JMenu timeMenu = null;
    private JMenu timeoutMenu = null;
    private JMenuItem connectMI = null;
    private JMenuItem disconnectMI = null;
    private JMenuItem csvMI = null;
    private JMenuItem getSPMI = null;
    /**
     * Tab order matters: index 0 is Stored Procedures, 1 is Query and 2 is Metadata. CopyMenu and
     * the results selection listener test these indexes.
     */
    private JTabbedPane tabbedPane = null;

    private JDialog helpDialog = null;
    private JDialog fieldDialog = null;
    
    /**
     * Schema filter for metadata requests. connect fills it with the database name in upper case
     * and disconnect empties it.
     */
    private JTextField filter = null;
    /**
     * Shows the red icon when deselected and the green one when selected. connect and disconnect
     * set it to match the connection state.
     */
    private JRadioButton conRB = null;
    /**
     * Enabled by startQuery and disabled again by cancelQuery or finishedQuery.
     */
    private JButton cancelButton = null;
    

    /**
     * Resource paths for getImage, which looks on the classpath first and then under the working
     * directory.
     */
    public static final String APP_ICON = "/pics/jester.png";
    public static final String GO_ICON = "/pics/go.png";
    public static final String GREEN_ICON = "/pics/greendot.png";
    public static final String OPEN_ICON = "/pics/open.png";
    public static final String RED_ICON = "/pics/reddot.png";
    public static final String SAVE_ICON = "/pics/save.png";
    public static final String STOP_ICON = "/pics/stop.png";

    /**
     * One instance serves all timeout menu items. It turns the item label into seconds, so each
     * label must be a number followed by exactly one unit character.
     */
    private class SecondListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    JMenuItem mi = (JMenuItem) e.getSource();
	    String time = mi.getText();
	    // Drops the last character and parses the rest, so "30s" gives 30 and "300s" gives 300.
	    timeout = Integer.parseInt(time.substring(0, time.length() - 1));
	}
    }

    // copy to clipboard context menu used on the results table
    static class CopyMenu extends MouseAdapter
    {
	/**
	 * Gives the listener access to the frame's results model, table, tabs, selected procedure and
	 * input panels.
	 */
	final Jester jester;

	private CopyMenu(Jester jester)
	{
	    this.jester = jester;
	}
	/**
	 * A new popup is built on each right-button press, so its items always match the current tab
	 * and the selected procedure.
	 */
	public void mousePressed(MouseEvent e)
	{
	    // Tests the right-button modifier bit. Other buttons show no menu.
	    if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
	    {
		JPopupMenu popup = new JPopupMenu();
		JMenuItem copy = new JMenuItem("Copy");
		copy.addActionListener(new ActionListener()
		    {
			public void actionPerformed(ActionEvent e)
			{
			    // Reads the single selected cell, since the table allows one cell at a time. The
			    // value is cast to String.
			    String val = 
			    (String) jester.results.getValueAt(jester.resultsTable.getSelectedRow(),
							   jester.resultsTable.getSelectedColumn());
			    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			    StringSelection contents = new StringSelection(val);
			    cb.setContents(contents, null);
			}
		    });
		popup.add(copy);
		int tabIndex = jester.tabbedPane.getSelectedIndex();
		JMenuItem mi;
		if (tabIndex == 0) // 0 is sp tab
		{
		    // Adds one item per input parameter, labelled "Copy to " plus the parameter
		    // description. With no procedure selected, only Copy is offered.
		    if (jester.sp != null)
		    {
			List spList = jester.sp.getInParameters();
			Iterator it = spList.iterator();
			while (it.hasNext())
			{
			    // Each item's text becomes its action command, which the listener uses to find the
			    // target field.
			    Parameter param = (Parameter) it.next();
			    mi = new JMenuItem("Copy to " + param.getDescription());
			    mi.addActionListener(new ActionListener()
				{
				    public void actionPerformed(ActionEvent e)
				    {
					String val = 
					(String) jester.results.getValueAt(jester.resultsTable.getSelectedRow(),
									   jester.resultsTable.getSelectedColumn());
					// Removes the 8-character prefix, so "Copy to Customer id" leaves "Customer
					// id" for setInputValue to match against a field.
					String paramDesc = e.getActionCommand().substring(8); // ignore "Copy to "
					jester.inputs.setInputValue(val, paramDesc);
				    }
				});
			    popup.add(mi);
			}
		    }
		}
		else if (tabIndex == 1) // 1 is queries
		{
		    mi = new JMenuItem("Copy to query");
		    mi.addActionListener(new ActionListener()
			{
			    public void actionPerformed(ActionEvent e)
			    {
				String val = 
				(String) jester.results.getValueAt(jester.resultsTable.getSelectedRow(),
								   jester.resultsTable.getSelectedColumn());
				jester.queryPanel.addToQuery(val);
			    }
			});
		    popup.add(mi);
		}
		// Opens the menu where the mouse was pressed, relative to the results table.
		popup.show(jester.resultsTable, e.getX(), e.getY());
	    }
	}
    }

    /**
     *	@param title title for the GUI
     *	@param filename the stored procedure definition file to load
    */
    public Jester(String title, String filename)
    {
	super(title);
	// Loaded at the end of the constructor, once the status area exists. saveSPDefs offers it as
	// the preselected file.
	if (filename != null) spDoc = new File(filename);

	// Closing the window goes through exit, which disconnects, saves settings and ends the JVM.
	addWindowListener(new WindowAdapter() 
	    {
		public void windowClosing(WindowEvent e) { exit(); }
	    });
	// Each icon is loaded through getImage.
	setIconImage(getImage(APP_ICON));

	// The connection holds a reference to this frame, and this frame, as its Observer, gets update
	// calls on connection changes.
	dbc = new DBConnection(this);
	dbc.addObserver(this);

	results = new Results();

	Container content = getContentPane();
	content.setLayout(new BorderLayout());
	// The menu bar is built before readConfig runs, because the setters it calls look up the Date,
	// Time and Timeout menu items by their text.
	setJMenuBar(createMenuBar());
	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	splitPane.setPreferredSize(new Dimension(800, 600));

	// the toolbar -- connect and cancel controls
	JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
	toolbar.setFloatable(false);

	// Starts deselected with the red icon. connect toggles it and sets its state from the result.
	conRB = new JRadioButton("Connection", new ImageIcon(getImage(RED_ICON)), false);
	conRB.setSelectedIcon(new ImageIcon(getImage(GREEN_ICON)));
	conRB.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    connect();
		}
	    });
	conRB.setToolTipText("Click to (dis)connect");
	toolbar.add(conRB);

	cancelButton = new JButton("Cancel", new ImageIcon(getImage(STOP_ICON)));
	// Stays disabled until startQuery launches a worker thread.
	cancelButton.setEnabled(false);
	cancelButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    cancelQuery();
		}
	    });
	cancelButton.setToolTipText("Click to cancel operation");
	toolbar.add(cancelButton);

	content.add(toolbar, BorderLayout.NORTH);

	// Tabbed pane on top: stored procedures, an ad hoc query 
	// window and some metadata
	tabbedPane = new JTabbedPane();
	// Tabs are added in the index order that CopyMenu and the selection listener rely on.
	tabbedPane.addTab("Stored Procedures", makeSPPanel());
	queryPanel = new QueryPanel(this);
	tabbedPane.addTab("Query", queryPanel);
	tabbedPane.addTab("Metadata", makeMDPanel());
	splitPane.setTopComponent(tabbedPane);

	// Results table along with text status window underneath
	results = new Results();
	resultsTable = new PrintTable(results); //  'new Results()' created dummy results table
	resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	TableColumnModel tcm = resultsTable.getColumnModel();
	// getColumn(0) needs at least one column in the initial model.
	tcm.getColumn(0).setPreferredWidth(200);
	resultsTable.setDoubleBuffered(true);
	// Single selection plus column selection means the selected row and column identify exactly
	// one cell, which the copy actions read.
	resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	resultsTable.setColumnSelectionAllowed(true);
	resultsTable.setToolTipText("Right click to copy");
	ListSelectionModel rowSM = resultsTable.getSelectionModel();
	rowSM.addListSelectionListener(new ListSelectionListener()
	    {
		public void valueChanged(ListSelectionEvent e)
		{
		    ListSelectionModel lsm = (ListSelectionModel)e.getSource();

		    if (!lsm.isSelectionEmpty())
		    {
			if (tabbedPane.getSelectedIndex() == 2) // metadata panel
			{
			    // Column 0 is passed as the type, column 3 as the schema and column 1 as the name,
			    // in that order, to showDetails.
			    int row = lsm.getMinSelectionIndex();
			    showDetails((String) results.getValueAt(row, 0), 
					(String) results.getValueAt(row, 3), 
					(String) results.getValueAt(row, 1));
			}
		    }
		}
	    });
	// Adds the right-click copy menu to the results table.
	resultsTable.addMouseListener(new CopyMenu(this));
	resultsScroll = new JScrollPane(resultsTable);

	JSplitPane resultsSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	resultsSplit.setTopComponent(resultsScroll);

	status = new JTextArea(5, 50);
	status.setText("Not connected");
	status.setEditable(false);
	JScrollPane statusScroll = new JScrollPane(status);
	Border b = BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
						    "Status messages");
	statusScroll.setBorder(b);

	resultsSplit.setBottomComponent(statusScroll);
	// Pixel position that gives the results table the upper part of the lower split. The status
	// area sits below it.
	resultsSplit.setDividerLocation(200);
	resultsSplit.setOneTouchExpandable(true);

	splitPane.setBottomComponent(resultsSplit);
	splitPane.setDividerLocation(250);
	content.add(splitPane, BorderLayout.CENTER);
	// Reads saved preferences before any definitions file is loaded.
	readConfig();
	if (spDoc != null) loadSPDefs();
    }

    public Jester(String title)
    {
	this(title, null);
    }

    // remember a default value for a parameter field
    void addDefaultValue(String field, String value)
    {
	// Keyed by the parameter description, the same key getDefaultParameterValue looks up.
	defaultValues.put(field, value);
    }

    // add to status text window
    void appendStatus(String message)
    {
	// Appends without a newline, so callers supply their own line breaks.
	status.append(message);
    }

    private void connect()
    {
	// Connect also acts as a toggle. When already connected, the radio button disconnects
	// instead; the menu item is disabled then.
	if (dbc.isConnected())
	{
	    // Used when the radio button is clicked while connected.
	    disconnect();
	    return;
	}

	// The wait cursor is restored at the end of the method on every path through it.
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	ConnectionDialog cd = new ConnectionDialog(this, currentConnection);
	// A null setting leaves the radio button deselected and skips the connect.
	currentConnection = cd.getConnectionSetting();
	cd.dispose();

	if (currentConnection != null)
	{
	    // Success is checked afterwards with isConnected, since connect itself returns nothing.
	    dbc.connect(currentConnection);
	    if (dbc.isConnected())
	    {
		conRB.setSelected(true);
		// Preloads the schema filter with the database name in upper case, for example "sales"
		// becomes "SALES".
		filter.setText(currentConnection.dbName.toUpperCase());
		// A definitions file named in the setting is loaded after a successful connect, replacing
		// the procedure list.
		if (currentConnection.spDefFile != null) loadSPDefs(currentConnection.spDefFile);
	    }
	    else conRB.setSelected(false);
	}
	else conRB.setSelected(false);
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    private JMenuBar createMenuBar()
    {
	// Builds the File, Database, Preferences and Help menus. Database item states are later
	// switched by update.
	JMenuBar mb = new JMenuBar();

	// File menu

	JMenu fileMenu = new JMenu("File");
	fileMenu.setMnemonic(KeyEvent.VK_F);
	JMenuItem loadMI = new JMenuItem("Load SP definitions...", KeyEvent.VK_L);
	loadMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
	loadMI.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Clearing spDoc makes loadSPDefs ask for a file instead of reloading the current one.
		    spDoc = null;
		    loadSPDefs();
		}
	    });
	fileMenu.add(loadMI);

	JMenuItem saveMI = new JMenuItem("Save SP definitions...", KeyEvent.VK_S);
	saveMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
	saveMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Passing true makes saveSPDefs show a chooser before writing.
		    saveSPDefs(true);
		}
	    });
	fileMenu.add(saveMI);

	fileMenu.addSeparator();

	csvMI = new JMenuItem("Save data as CSV...", KeyEvent.VK_V);
	csvMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
	csvMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    saveAsCSV();
		}
	    });
	fileMenu.add(csvMI);

	fileMenu.addSeparator();

	JMenuItem printMI = new JMenuItem("Print...", KeyEvent.VK_P);
	printMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
	printMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    printTable();
		}
	    });
	printMI.setToolTipText("Print the results table");
	fileMenu.add(printMI);

	fileMenu.addSeparator();

	JMenuItem exitMI = new JMenuItem("Exit", KeyEvent.VK_E);
	exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
	exitMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    exit();
		}
	    });
	exitMI.setToolTipText("Disconnect and exit the application");
	fileMenu.add(exitMI);

	mb.add(fileMenu);

	// Database menu

	JMenu dbMenu = new JMenu("Database");
	dbMenu.setMnemonic(KeyEvent.VK_D);

	connectMI = new JMenuItem("Connect...", KeyEvent.VK_C);
	connectMI.setToolTipText("Connect to the database");
	connectMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
	connectMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    connect();
		}
	    });
	dbMenu.add(connectMI);

	disconnectMI = new JMenuItem("Disconnect", KeyEvent.VK_D);
	disconnectMI.setToolTipText("Disconnect from the database");
	disconnectMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
	// Disconnect and Get stored procedures start disabled. update enables them when the connection
	// reports "C".
	disconnectMI.setEnabled(false);
	disconnectMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    disconnect();
		}
	    });
	dbMenu.add(disconnectMI);

	dbMenu.addSeparator();

	getSPMI = new JMenuItem("Get stored procedures", KeyEvent.VK_G);
	getSPMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
	getSPMI.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    getStoredProcedures();
		}
	    });
	getSPMI.setEnabled(false);
	dbMenu.add(getSPMI);

	mb.add(dbMenu);

	// Preference menu

	JMenu prefMenu = new JMenu("Preferences");
	prefMenu.setMnemonic(KeyEvent.VK_O);

	dateMenu = new JMenu("Date");
	dateMenu.setMnemonic(KeyEvent.VK_D);

	// Each Date item's label is the format pattern itself. setDateFormat matches labels, so a
	// label and its pattern must stay equal.
	JRadioButtonMenuItem ukDFMenu = new JRadioButtonMenuItem("dd/MM/yyyy", true);
	ukDFMenu.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setDateFormat("dd/MM/yyyy");
		}
	    });

	JRadioButtonMenuItem usDFMenu = new JRadioButtonMenuItem("MM/dd/yyyy");
	usDFMenu.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setDateFormat("MM/dd/yyyy");
		}
	    });

	JRadioButtonMenuItem spaceDFMenu = new JRadioButtonMenuItem("dd MMM yyyy");
	spaceDFMenu.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setDateFormat("dd MMM yyyy");
		}
	    });

	ButtonGroup dateBG = new ButtonGroup();
	dateBG.add(ukDFMenu);
	dateBG.add(usDFMenu);
	dateBG.add(spaceDFMenu);

	dateMenu.add(ukDFMenu);
	dateMenu.add(usDFMenu);
	dateMenu.add(spaceDFMenu);

	prefMenu.add(dateMenu);

	timeMenu = new JMenu("Time");
	timeMenu.setMnemonic(KeyEvent.VK_T);

	JRadioButtonMenuItem ukTDMenu = new JRadioButtonMenuItem("HH:mm", true);
	ukTDMenu.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setTimeFormat("HH:mm");
		}
	    });

	JRadioButtonMenuItem secTDMenu = new JRadioButtonMenuItem("HH:mm:ss");
	secTDMenu.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setTimeFormat("HH:mm:ss");
		}
	    });

	ButtonGroup timeFormatBG = new ButtonGroup();
	timeFormatBG.add(ukTDMenu);
	timeFormatBG.add(secTDMenu);

	timeMenu.add(ukTDMenu);
	timeMenu.add(secTDMenu);

	prefMenu.add(timeMenu);

	// All six timeout items share this listener. Their labels must be a number plus "s" for both
	// SecondListener and setTimeout to parse.
	SecondListener secListener = new SecondListener();
	timeoutMenu = new JMenu("Query timeout");
	timeoutMenu.setMnemonic(KeyEvent.VK_T);
	JRadioButtonMenuItem fivesMI = new JRadioButtonMenuItem("5s");
	fivesMI.addActionListener(secListener);

	JRadioButtonMenuItem tensMI = new JRadioButtonMenuItem("10s");
	// Preselected to match the field's starting value of 10.
	tensMI.setSelected(true);
	tensMI.addActionListener(secListener);

	JRadioButtonMenuItem thirtysMI = new JRadioButtonMenuItem("30s");
	thirtysMI.addActionListener(secListener);

	JRadioButtonMenuItem onemMI = new JRadioButtonMenuItem("60s");
	onemMI.addActionListener(secListener);

	JRadioButtonMenuItem twomMI = new JRadioButtonMenuItem("120s");
	twomMI.addActionListener(secListener);

	JRadioButtonMenuItem fivemMI = new JRadioButtonMenuItem("300s");
	fivemMI.addActionListener(secListener);

	ButtonGroup timeoutBG = new ButtonGroup();
	timeoutBG.add(fivesMI);
	timeoutBG.add(tensMI);
	timeoutBG.add(thirtysMI);
	timeoutBG.add(onemMI);
	timeoutBG.add(twomMI);
	timeoutBG.add(fivemMI);

	timeoutMenu.add(fivesMI);
	timeoutMenu.add(tensMI);
	timeoutMenu.add(thirtysMI);
	timeoutMenu.add(onemMI);
	timeoutMenu.add(twomMI);
	timeoutMenu.add(fivemMI);

	prefMenu.add(timeoutMenu);

	mb.add(prefMenu);

	// help menu

	JMenu helpMenu = new JMenu("Help");
	helpMenu.setMnemonic(KeyEvent.VK_H);

	JMenuItem helpMI = new JMenuItem("Help", KeyEvent.VK_H);
	helpMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
	helpMI.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    showHelp();
		}
	    });
	helpMenu.add(helpMI);

	JMenuItem aboutMI = new JMenuItem("About", KeyEvent.VK_A);
	aboutMI.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent ae)
		{
		    showAbout();
		}
	    });
	helpMenu.add(aboutMI);

	// The glue pushes the Help menu to the right end of the bar.
	mb.add(Box.createHorizontalGlue());
	mb.add(helpMenu);

	return mb;
    }

    private void disconnect()
    {
	// Also reached from the connect toggle and from exit.
	dbc.disconnect();
	conRB.setSelected(false);
	filter.setText(null); // remove filter as this refers to the database name
    }

    final void exit()
    {
	// The steps run in this order: disconnect, save connections, write preferences, then
	// terminate.
	disconnect();
	dbc.saveConnections();
	// write config file
	try
	{
	    // Written as key=value lines in the form readConfig parses. saveConnections has just
	    // created the .jester directory under the home directory. An exception is only printed
	    // and the application still exits.
	    File home = new File (System.getProperty("user.home"));
	    // Overwrites any earlier config file.
	    File configFile = new File(home, CONFIG_FILE);
	    PrintWriter cp = new PrintWriter(new BufferedWriter(new FileWriter(configFile)));
	    cp.print("dateFormat=");
	    cp.println(dateFormat);
	    cp.print("timeFormat=");
	    cp.println(timeFormat);
	    cp.print("timeout=");
	    cp.println(timeout);
	    cp.close();
	} catch (Exception ex) {ex.printStackTrace();}
	// Terminates with status 0 even when the config write failed.
	System.exit(0);
    }

    private void readConfig()
    {
	// read config file
	File home = new File (System.getProperty("user.home"));
	File configFile = new File(home, CONFIG_FILE);
	// With no file, the defaults set in the fields and menus stay in effect.
	if (configFile.exists())
	{
	    try
	    {
		BufferedReader reader = new BufferedReader(new FileReader(configFile));
		String s;
		while ( (s = reader.readLine()) != null)
		{
		    // Lines without '=' are skipped.
		    if (s.indexOf('=') > -1)
		    {
			// For "timeout=30", the first token is the key and the second, trimmed, is "30". A
			// line such as "timeout=" has no second token, so NoSuchElementException ends reading
			// and keeps the settings applied so far.
			StringTokenizer st = new StringTokenizer(s, "=");
			st.nextToken();
			String val = st.nextToken().trim();
			// Keys are matched by prefix. Each setter ignores a value that matches none of its
			// menu items.
			if (s.startsWith("dateFormat")) setDateFormat(val);
			else if (s.startsWith("timeFormat")) setTimeFormat(val);
			else if (s.startsWith("timeout")) 
			{
			    try
			    {
				int to = Integer.parseInt(val);
				setTimeout(to);
			    }
			    catch(NumberFormatException nfex)
			    {System.out.println("Invalid timeout value " + val);}
			}
		    }
		}
		reader.close();
	    }
	    catch (IOException ioe){System.out.println("Error reading configuration file " + CONFIG_FILE);}
	    catch (NoSuchElementException nsex){System.out.println("Invalid configuration file " + CONFIG_FILE);}
	}
    }

    protected void finalize() throws Throwable
    {
	super.finalize();
	disconnect();
    }

    public DBConnection getDBConnection() {return dbc;}

    public static void main(String[] args)
    {
	System.out.println("Jester version " + version + ", Copyright (C) 2002 Alex Example");
	System.out.println("Jester comes with ABSOLUTELY NO WARRANTY; for details see doc/GPL.txt.");
	System.out.println("This is free software, and you are welcome to redistribute it");
	System.out.println("under certain conditions.");
	Jester jester;
	if (args.length > 0) jester = new Jester("Java Stored Procedure Tester (Jester)", args[0]);
	else jester = new Jester("Java Stored Procedure Tester (Jester)");
	// pack fixes the frame size before it is centred.
	jester.pack();
	Toolkit tk = Toolkit.getDefaultToolkit();
	Dimension screen = tk.getScreenSize();
	// Centres the frame: with a 1280-pixel screen and an 800-pixel frame, x is (1280 - 800) / 2 =
	// 240.
	int sw = (int) (screen.getWidth() - jester.getWidth())/2;
	int sh = (int) (screen.getHeight() - jester.getHeight())/2;
	jester.setLocation(sw, sh);
	jester.setVisible(true);
    }

    static JLabel makeLabel(String name, GridBagLayout gridbag, GridBagConstraints gbc)
    {
	// Registers the constraints on the layout only. The caller must still add the label to a
	// container using that layout.
	JLabel label = new JLabel(name, SwingConstants.LEFT);
	gridbag.setConstraints(label, gbc);
	return label;
    }

    static JLabel makeLabel(String name, Font f, GridBagLayout gbl, GridBagConstraints gbc)
    {
	// Same as the three-argument form, with the given font applied.
	JLabel label = makeLabel(name, gbl, gbc);
	label.setFont(f);
	return label;
    }


    private JPanel makeMDPanel()
    {
	JPanel mdPanel = new JPanel();
	mdPanel.setLayout(new BorderLayout());
	mdArea = new JTextArea(5, 50);
	mdArea.setEditable(false);
	JScrollPane scrollMD = new JScrollPane(mdArea);
	mdPanel.add(scrollMD, BorderLayout.CENTER);

	JPanel optionPanel = new JPanel();
	final JRadioButton tables = new JRadioButton("Tables");
	tables.setSelected(true);
	optionPanel.add(tables);
	final JRadioButton procs = new JRadioButton("Procedures");
	optionPanel.add(procs);
	ButtonGroup bg = new ButtonGroup();
	bg.add(tables);
	bg.add(procs);

	JLabel filterLabel = new JLabel("Schema:");
	optionPanel.add(filterLabel);
	filter = new JTextField(10);
	filter.setToolTipText("Schema name to filter by. Ignored if not supported by database.");
	optionPanel.add(filter);
	
	JButton action = new JButton("Get Metadata", new ImageIcon(getImage(GO_ICON)));
	action.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // The text is set before the connection check and is replaced if there is no
		    // connection.
		    status.setText("Getting metadata");
		    if (dbc.isConnected()) 
		    {
			int options = 0;
			// Options are bit values added together. Tables contributes 2 and Procedures
			// contributes 1. Both buttons are in one group, so only one is added.
			if (tables.isSelected()) options += 2;
			if (procs.isSelected()) options += 1;
			// Wrapped as an Integer because startQuery takes an Object array.
			getMetaData(new Integer(options), filter.getText());
		    }
		    else status.setText("Please connect first");
		}
	    });

	optionPanel.add(action);
	mdPanel.add(optionPanel, BorderLayout.SOUTH);
	return mdPanel;
    }

    // builds the stored procedure panel
    private JSplitPane makeSPPanel()
    {
	// False turns off continuous layout, so the panes are redrawn after the divider is released.
	spPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);

	// Because spReader is the model, parsing or fetching into it changes the list directly.
	final JList spList = new JList(spReader);
	spList.setFont(new Font("SansSerif", Font.PLAIN, 12));
	spList.setToolTipText("Right click SP to see options");
	spList.addListSelectionListener(new ListSelectionListener()
	    {
		public void valueChanged(ListSelectionEvent e)
		{
		    // Selecting a procedure while disconnected only shows a status message. No input panel
		    // is built. A change that leaves nothing selected, such as a deletion, does nothing.
		    if (spList.isSelectionEmpty()) return;
		    if (dbc.isConnected())
		    {
			// The selected list index indexes spReader directly, since it is the list's model.
			sp = (StoredProcedure) spReader.getElementAt(spList.getSelectedIndex());
			setupInputs();
		    }
		    else status.setText("Please connect first!");		    
		}
	    });

	final JPopupMenu optMenu = new JPopupMenu("Options");
	JMenuItem edit = new JMenuItem("Edit parameter names", KeyEvent.VK_E);
	edit.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (sp != null) editSP();
		}
	    });

	JMenuItem del = new JMenuItem("Delete", KeyEvent.VK_D);
	del.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (sp != null) deleteSP();
		}
	    });

	optMenu.add(edit);
	optMenu.add(del);

	spList.addMouseListener(new MouseAdapter()
	    {
		public void mousePressed(MouseEvent e)
		{
		    // Only the right button opens the Edit and Delete menu.
		    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
			optMenu.show(spList, e.getX(), e.getY());
		}
	    });

	JScrollPane scroll = new JScrollPane(spList);
	JPanel panel = new JPanel(new BorderLayout());
	panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Stored Procedures"));
	panel.add(scroll, BorderLayout.CENTER);
	spPanel.setLeftComponent(panel);

	final JPanel inputPanel = new JPanel();
	inputPanel.add(new JLabel("Select a stored procedure"));
	inputScroll = new JScrollPane(inputPanel);
	inputScroll.setBorder(BorderFactory.createEtchedBorder());
	spPanel.setRightComponent(inputScroll);
	spPanel.setDividerLocation(150);

	// A loaded or fetched list replaces the whole list, so the selected procedure and its inputs
	// are no longer in it. Both are cleared, as at the start.
	spReader.addListDataListener(new ListDataListener()
	    {
		public void contentsChanged(ListDataEvent e)
		{
		    spList.clearSelection();
		    sp = null;
		    inputScroll.setBorder(BorderFactory.createEtchedBorder());
		    inputScroll.setViewportView(inputPanel);
		}

		public void intervalAdded(ListDataEvent e) {}

		public void intervalRemoved(ListDataEvent e) {}
	    });

	return spPanel;
    }

    void printSQLException(SQLException sex)
    {
	// Replaces the status text, then adds the error code and SQL state on lines of their own.
	status.setText("Stored procedure call failed: " + sex.getMessage());
	status.append("\nError code: " + sex.getErrorCode());
	status.append("\nSQL state: " + sex.getSQLState());
    }

    // print the results table
    private void printTable()
    {
	PrinterJob pj = PrinterJob.getPrinterJob();
	PageFormat pf = new PageFormat();
	// Landscape is the orientation offered first in the page dialog.
	pf.setOrientation(PageFormat.LANDSCAPE);
	Paper paper = new Paper();
	// 595 by 842 points is A4 paper at 72 points per inch.
	paper.setSize(595, 842);
	pf.setPaper(paper);
	PageFormat newpf = pj.pageDialog(pf);
	if (newpf != pf) // the same object is returned if the dialog was cancelled
	{
	    if (pj.printDialog())
	    {
		// The results table itself is printed with the format chosen in the page dialog.
		pj.setPrintable(resultsTable, newpf);
		try
		{
		    pj.print();
		    status.setText("Printed table");
		}
		catch(Exception pex)
		{
		    status.setText("Print exception: " + pex.toString());
		}
	    }
	}
    }

    void setMetadata(String metadatainfo)
    {
	mdArea.setText(metadatainfo);
    }

    // replace the text in the status window
    void setStatus(String message)
    {
	status.setText(message);
    }

    void setTableData(List colNames, List rows)
    {
	// revalidate lets the scroll pane adjust to the new table size.
	results.setData(colNames, rows);
	resultsScroll.revalidate();
    }

    void setupInputs()
    {
	inputScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							       "Inputs for " + sp.getName()));
	// sp must be non-null. Each call builds a fresh panel, so values typed for the previous
	// procedure are discarded.
	inputs = new SPInputPanel(this, sp);
	inputScroll.setViewportView(inputs);
	spPanel.revalidate();
    }

    private void saveAsCSV()
    {
	// The CSV is built before the chooser opens. A chosen existing file is overwritten and a final
	// newline is added.
	String csv = results.toCSV();
	JFileChooser fc = new JFileChooser();
	int resp = fc.showSaveDialog(this);
	if (resp == JFileChooser.APPROVE_OPTION)
	{
	    File csvFile = fc.getSelectedFile();
	    try
	    {
		BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile));
		writer.write(csv);
		writer.write("\n");
		writer.close();
		JOptionPane.showMessageDialog(this, "Saved to " + csvFile.getName(), 
					      "Saved", JOptionPane.INFORMATION_MESSAGE);
	    }
	    catch(IOException ioex)
	    {JOptionPane.showMessageDialog(this, ioex.getMessage(), 
					   "Cannot save to " + csvFile.getName(), 
					   JOptionPane.ERROR_MESSAGE);}
	}
    }

    private void showAbout()
    {
	JOptionPane.showMessageDialog(this, "Jester version " + version 
				      + "\nCopyright 2002 Alex Example <alex@mail.example>", "About Jester", 
				      JOptionPane.PLAIN_MESSAGE, 
				      new ImageIcon(getImage(APP_ICON)));
    }

    private void showHelp()
    {
	// The dialog is built once. Later calls show the same dialog again.
	if (helpDialog != null) {helpDialog.show(); return;} // already loaded
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	helpDialog = new JDialog(this, "Help");
	helpDialog.getContentPane().setLayout(new BorderLayout());

	try
	{
	    // Looks for the help page on the classpath first, then under the working directory's doc
	    // folder.
	    URL url = getClass().getResource("/doc/Jester_Help.html");
	    try
	    {
		if (url == null) url = new URL("file:///" + System.getProperty("user.dir") +
					       "/doc/Jester_Help.html");
	    }catch (MalformedURLException ex) {setStatus("Cannot load help.");}
	    JEditorPane helpText = new JEditorPane();
	    helpText.setEditable(false);
	    helpText.setContentType("text/html");
	    // An IOException from loading the page skips the rest of the setup and puts its text in
	    // the status area.
	    helpText.setPage(url);
	    JScrollPane helpScroll = new JScrollPane(helpText);
	    helpDialog.getContentPane().add(helpScroll, BorderLayout.CENTER);
	    helpDialog.setSize(550, 400);
	    helpDialog.setLocationRelativeTo(this);
	    helpDialog.show();
	}
	catch (IOException ioe) {status.setText(ioe.toString());}
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void update(Observable observable, Object obj)
    {
	String arg = (String) obj;
	boolean active;
	// obj must be a String. "C" means connected and any other string means disconnected. For
	// example, connected to "sales" gives the title "Jester: Connected to sales".
	if (arg.equals("C"))
	{
	    active = true;
	    setTitle("Jester: Connected to " + currentConnection.dbName);
	}
	else 
	{
	    active = false;
	    setTitle("Jester");
	}
	// Connect and Disconnect are enabled in turn, and Get stored procedures is enabled only while
	// connected.
	connectMI.setEnabled(!active);
	disconnectMI.setEnabled(active);
	getSPMI.setEnabled(active);
    }

    private void loadSPDefs(String fileName)
    {
	// Setting spDoc first means the no-argument form loads it without a chooser.
	spDoc = new File(fileName);
	loadSPDefs();
    }

    /**
     *	Parse the stored procedure XML definition file.
     *	The definition file is not validated.
     */
    private void loadSPDefs()
    {
	// Cancelling the chooser returns with spDoc still null and the list unchanged.
	if (spDoc == null)
	{
	    JFileChooser fc = new JFileChooser();
	    int returnVal = fc.showOpenDialog(this);
	    if (returnVal != JFileChooser.APPROVE_OPTION) return;
	    spDoc = fc.getSelectedFile();
	}
	try
	{
	    // Asks for the Xerces SAX parser by class name. If it cannot be created, the exception is
	    // caught below and reported in the status area.
	    XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
	    // do not resolve external entities
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // spReader receives the SAX events and builds the procedure list from them.
	    parser.setContentHandler(spReader);
	    parser.parse(spDoc.getAbsolutePath());
	    status.setText("Loaded stored procedure definitions from " + spDoc.getAbsolutePath());
	}
	catch(Exception ex) {status.setText("Error parsing SP definition: " + ex.getMessage());}
    }

    // show a dialog for the user to specify the file for the stored procedure's definitions
    // save those definitions in XML format
    boolean saveSPDefs(boolean showDialog)
    {
	// With an empty list, nothing is written and false is returned after a message.
	if (spReader.getSize() > 0)
	{
	    if (showDialog)
	    {
		JFileChooser saveFC = new JFileChooser();
		// Offers the current file, or "sp.xml" when there is none. A cancelled dialog returns
		// false.
		if (spDoc != null) saveFC.setSelectedFile(spDoc);
		else
		{
		    saveFC.setSelectedFile(new File("sp.xml"));
		}
		int resp = saveFC.showSaveDialog(this);
		if (resp != JFileChooser.APPROVE_OPTION) return false;
		spDoc = saveFC.getSelectedFile();
	    }
	    try
	    {
		// With no dialog, spDoc must already be set. Any failure while writing is caught, shown in
		// the status area and returns false.
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(spDoc)));
		writer.println("<StoredProcedures>");
		List spList = spReader.getStoredProcedures();
		Iterator it = spList.iterator();
		while (it.hasNext())
		{
		    StoredProcedure sp = (StoredProcedure) it.next();
		    writer.println(sp.getDetails());
		}
		writer.println("</StoredProcedures>");
		writer.close();
		JOptionPane.showMessageDialog(this, "Saved definitions to " + spDoc.getName(), 
					      "Saved", JOptionPane.INFORMATION_MESSAGE);
		return true;
	    }
	    catch(Exception fex)
	    {
		setStatus("Couldn't save definition file: " + fex.getMessage());
		return false;
	    }
	}
	JOptionPane.showMessageDialog(this, "No stored procedures to save", 
				      "No stored procedures", JOptionPane.INFORMATION_MESSAGE);
	return false;
    }

    public String getDateFormat() {return dateFormat;}

    private void setDateFormat(String newDateFormat)
    {
	// Searches the Date items for an exact text match. A value such as "yyyy-MM-dd" matches none
	// and leaves both field and selection unchanged.
	JMenuItem mi;
	for (int i=0;i<dateMenu.getItemCount();i++)
	{
	    mi = dateMenu.getItem(i);
	    // Selecting the matched item keeps the radio group in step when the value comes from the
	    // config file.
	    if (newDateFormat.equals(mi.getText()))
	    {
		dateFormat = newDateFormat;
		mi.setSelected(true);
		break;
	    }
	}
    }

    public String getTimeFormat() {return timeFormat;}

    private void setTimeFormat(String newTimeFormat)
    {
	JMenuItem mi;
	for (int i=0;i<timeMenu.getItemCount();i++)
	{
	    mi = timeMenu.getItem(i);
	    if (newTimeFormat.equals(mi.getText()))
	    {
		timeFormat = newTimeFormat;
		mi.setSelected(true);
		break;
	    }
	}
    }

    private void setTimeout(int newTimeout)
    {
	JMenuItem mi;
	for (int i=0;i<timeoutMenu.getItemCount();i++)
	{
	    mi = timeoutMenu.getItem(i);
	    String text = mi.getText();
	    // Strips the unit character as SecondListener does. A value of 45 matches no item, so the
	    // timeout stays as it was.
	    String timeVal = text.substring(0, text.length() - 1);
	    if (newTimeout == Integer.parseInt(timeVal))
	    {
		timeout = newTimeout;
		mi.setSelected(true);
		break;
	    }
	}
    }

    public int getTimeout() {return timeout;}

    void editSP()
    {
	inputScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							       "Editing inputs for " + sp.getName()));
	// Replaces the input view in the same scroll pane that setupInputs uses. Callers check that sp
	// is non-null first.
	JPanel paramNames = new ParameterNamesPanel(this, sp);
	inputScroll.setViewportView(paramNames);
	spPanel.revalidate();
    }

    void deleteSP()
    {
	int resp = JOptionPane.showConfirmDialog(this, "Really delete " + sp.getName() + "?", "Confirm delete", JOptionPane.YES_NO_OPTION);
	// No or closing the dialog keeps the procedure.
	if (resp == JOptionPane.YES_OPTION) spReader.removeStoredProcedure(sp);
    }

    public String getDefaultParameterValue(String paramDescription)
    {
	// Returns null when no default was stored for the description.
	return (String) defaultValues.get(paramDescription);
    }

    Image getImage(String fileName)
    {
	URL url = getClass().getResource(fileName);

	try
	{
	    // A malformed URL makes the method return null instead of an image.
	    if (url == null) url = new URL("file:///" + System.getProperty("user.dir") + "/" + fileName);
	}catch (MalformedURLException ex) {setStatus("Cannot load image " + fileName); return null;}

	return Toolkit.getDefaultToolkit().createImage(url);
    }


    /**
     *	Sets up and call the DBConnection method.
     *	@param sp the stored procedure being called
     *	@param values the input parameters to the stored procedure
     */
    void callSP(StoredProcedure sp, String[] values)
    {
	// The procedure and its input values are handed to the DBConnection under the name "callSP".
	Object[] args = {sp, values};
	startQuery("callSP", args);
    }

    /**
     *	Sets up and call the DBConnection method to get metadata.
     *	@param options Integer object composed of bits selecting the metadata to fetch
     *	@param schema the schema name to filter by
     */
    void getMetaData(Integer options, String schema)
    {
	Object[] args = {options, schema};
	startQuery("getMetaData", args);
    }

    /**
     *	Sets up and calls the DBConnection method.
     *	@param query the query to execute
     */
    void performQuery(String query)
    {
	if (dbc.isConnected())
	{
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    Object[] args = {query};
	    startQuery("performQuery", args);
	    // startQuery returns once the thread has started, so the wait cursor is restored before
	    // the query finishes.
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	else status.setText("Please connect first");
    }

    /**
     *	Sets up and call the DBConnection method to get detailed metadata for an object.
     */
    void showDetails(String type, String schema, String name)
    {
	Object[] args = {type, schema, name};
	startQuery("showDetails", args);
    }

    void getStoredProcedures()
    {
	// Needs currentConnection to be set. The menu item is enabled only while connected. spReader
	// is passed as the target, with the database name in upper case.
	Object[] args = {spReader, currentConnection.dbName.toUpperCase()};
	startQuery("getStoredProcedures", args);
    }

    private void startQuery(String methodName, Object[] args)
    {
	// Only one request runs at a time. The shared DBConnection holds a single set of run
	// parameters.
	if (runningQuery)
	{
	    setStatus("You are already running a query. Either cancel it or wait til it finishes.");
	    return;
	}
	// Parameters are stored on the DBConnection before the thread that runs it is created.
	dbc.setRunParameters(methodName, args);
	cancelButton.setEnabled(true);
	queryThread = new Thread(dbc);
	// The flag is set before start, so a click during start-up is refused.
	runningQuery = true;
	queryThread.start();
    }

    private void cancelQuery()
    {
	// Interrupting only signals the worker thread. The flags are cleared at once, so a new request
	// may start.
	queryThread.interrupt();
	cancelButton.setEnabled(false);
	runningQuery = false;
    }

    void finishedQuery()
    {
	// Clears the flag and disables Cancel so the next startQuery call can proceed.
	cancelButton.setEnabled(false);
	runningQuery = false;
    }
}
