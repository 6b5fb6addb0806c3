/*
 * Shows a modal dialog in which the user edits driver properties as key/value rows in a table. The
 * constructor copies the given Properties into a DefaultTableModel and wires the Add and Delete
 * buttons to that model. It also fills a right-click popup whose items write their text into the
 * key column of the selected row. The constructor ends by showing the modal dialog, so it only
 * returns once the dialog is hidden. The caller then checks getReturnStatus and, on OK, calls
 * getDriverProperties to rebuild a Properties from the rows.
 */
package nrs.jester;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DriverPropertiesDialog extends JDialog implements ActionListener {

    JTable              propertyTable           = null;
    private DefaultTableModel dtm               = null;
    
    /**
     * Starts as CANCEL, so closing the window without pressing a button leaves the dialog
     * cancelled; only the OK button sets OK.
     */
    private int         returnStatus            = CANCEL;
    JPopupMenu          connMenu                = null;
    
    public static final int CANCEL              = -1;
    public static final int OK                  = 0;
    
    public DriverPropertiesDialog(JDialog parent, Properties properties, String menuItems[]) {
        super (parent, "Driver properties", true);

        // With no properties given, this one-row array of nulls stays in use, so the table opens
        // with a single empty row to type into.
        String[][] data         = new String[1][2];
        String[] columnNames    = new String[2];
        
        if (properties != null && properties.size() > 0) {
            data                = new String[properties.size()][2];
            // Rows follow the keySet order of Properties, which is a hash table, so they are not
            // sorted by key.
            Iterator i          = properties.keySet().iterator();
            int row             = 0;
            String key          = null;
            String value        = null;

            while (i.hasNext()) {
                key             = (String) i.next();
                value           = properties.getProperty(key);
            
                data[row][0]    = key;
                data[row++][1]  = value;
            }
        }
        
        columnNames[0]          = "Property";
        columnNames[1]          = "Value";
        
        dtm                     = new DefaultTableModel(data, columnNames);
        
        // Build the properties table
        propertyTable           = new JTable(dtm);
        propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        propertyTable.setToolTipText("Right click to see connection properties");
        
        connMenu                = new JPopupMenu();
        JMenuItem menuItem      = null;

        // Add popup menu options
        for (int i = 0; i < menuItems.length; i++) {
            menuItem            = new JMenuItem(menuItems[i]);
            menuItem.addActionListener(this);
            connMenu.add(menuItem);
        }
        
        propertyTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                // Only the right button opens the popup.
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
                    connMenu.show(propertyTable, e.getX(), e.getY());
                }
            }
        }); 
        
        JScrollPane scrollPane  = new JScrollPane(propertyTable);
        Container c             = getContentPane();
        GridBagLayout gbl       = new GridBagLayout();
        GridBagConstraints gbc  = new GridBagConstraints();
        
        c.setLayout(gbl);
        
        // JScrollPane
        gbc.gridwidth           = 2;
        gbc.gridheight          = 2;
        gbc.fill                = GridBagConstraints.BOTH;
        gbc.insets              = new Insets(5,5,5,5);
        // The scroll pane spans two columns and two rows, so Add and Delete stack in the column to
        // its right and OK and Cancel fall on the row beneath.
        gbl.setConstraints(scrollPane, gbc);
        c.add(scrollPane);

        // Add button
        JButton addButton       = new JButton("Add");
        addButton.addActionListener( new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // An added row holds nulls in both cells, and getDriverProperties drops it unless
                // both cells get filled in.
                Object[] ob = new Object[2];
                ob[0]       = null;
                ob[1]       = null;
                dtm.addRow(ob);
            }
        });
        
        gbc.gridwidth           = GridBagConstraints.REMAINDER;
        gbc.fill                = GridBagConstraints.HORIZONTAL;
        gbc.gridheight          = 1;
        gbc.insets              = new Insets(5,0,5,5);
        gbl.setConstraints(addButton, gbc);
        c.add(addButton);
        
        // Delete button
        JButton delButton       = new JButton ("Delete");
        delButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // -1 means no row is selected, in which case Delete does nothing.
                int idx         = propertyTable.getSelectedRow();
                
                if (idx >= 0)
                    dtm.removeRow(idx);
            }
        });
        
        gbc.anchor              = GridBagConstraints.NORTH;
        gbl.setConstraints(delButton, gbc);
        c.add(delButton);
        
        // OK button
        JButton okButton        = new JButton("OK");
        okButton.addActionListener(new ActionListener () {
            // getDriverProperties reads the model, and the model does not see text still held by
            // an open cell editor, so the edit is committed before the dialog closes.
            public void actionPerformed (ActionEvent e) {
                // A value still being typed into a cell counts as entered.
                if (propertyTable.isEditing())
                    propertyTable.getCellEditor().stopCellEditing();
                returnStatus    = OK;
                setVisible(false);
            }
        });

        gbc.gridwidth           = 1;
        gbc.gridheight          = 1;
        gbc.anchor              = GridBagConstraints.WEST;
        gbc.fill                = GridBagConstraints.NONE;
        gbc.insets              = new Insets (0,5,5,0);
        gbl.setConstraints (okButton, gbc);
        c.add(okButton);
        
        // Cancel button
        JButton cancelButton    = new JButton ("Cancel");
        cancelButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                returnStatus    = CANCEL;
                setVisible(false);            
            }
        });
        
        gbc.gridwidth           = 2;
        gbl.setConstraints(cancelButton, gbc);
        c.add(cancelButton);

        pack();
        setLocationRelativeTo(parent);
        // Blocks here until OK, Cancel or the window's close control hides the modal dialog.
        setVisible(true);
    }
    
    /**
     * Handles the popup items: the chosen item's text replaces the key in column 0 of the selected
     * row and leaves the value untouched; with no row selected (-1) nothing changes.
     */
    public void actionPerformed(ActionEvent e) {
        String command   = e.getActionCommand();
        int row          = propertyTable.getSelectedRow();
        
        if (row > -1)
            dtm.setValueAt(command, row, 0);    
    }
    
    /**
     * Skips rows whose key or value is null, such as a row added by Add and never filled in. When
     * two rows share a key the later row wins because setProperty replaces the earlier value; rows
     * (user, a) and (user, b) give user=b.
     */
    public Properties getDriverProperties() {
        Properties props        = new Properties();

        TableModel model = propertyTable.getModel();
        String name     = null;
        String value    = null;
        
        for (int i = 0; i < model.getRowCount(); i++) {
            name        = (String) model.getValueAt(i, 0);
            value       = (String) model.getValueAt(i, 1);
            
            if (name != null && value != null)     
                props.setProperty(name, value);
        }
        
        return props;
    }
    
    public int getReturnStatus() {
        return returnStatus;
    }
}
