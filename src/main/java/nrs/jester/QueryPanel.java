/*
 * Lets the user type or load SQL, run it through the Jester and pick earlier queries from a
 * history list. executeQuery hands the text to jester.performQuery and then records it twice: a
 * shortened label in the combo box and the full text in previousQueries, at the same index.
 * Selecting a history entry can therefore copy the full text back into the editor. loadSQL and
 * saveSQL share sqlFile, so each file dialog starts at the last file used.
 */
package nrs.jester;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class QueryPanel extends JPanel {
    
    private Jester              jester                          = null;
    private JTextArea           queryArea                       = null;
    private JComboBox           queryList                       = null;
    private File                sqlFile                         = null;
    /**
     * Full text of each executed query, kept index for index with the labels in queryList and
     * capped at MAX_NUM_QUERIES.
     */
    private List previousQueries                              = new ArrayList();
    private static final int    MAX_NUM_QUERIES                 = 15;
    
    /** Creates a new instance of QueryPanel */
    public QueryPanel(Jester j) {
        jester                  = j;
        
        setLayout(new BorderLayout());

        // Upper Half
        Container c             = new JPanel();
        c.setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
        
        JComponent queryHistory    = new JLabel("Query history:");
        queryHistory.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
        c.add(queryHistory);
        
        // Query history
        queryList               = new JComboBox();
        queryList.setEditable(false);
        queryList.setBorder(BorderFactory.createEmptyBorder(3,0,3,5));
        queryList.setMaximumSize(new Dimension(500, 30));
        
        queryList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int idx     = queryList.getSelectedIndex();
                
                // The size check matters on the first run: addItem selects the new label and fires
                // this listener before the query is appended to previousQueries, so get would be
                // called on an empty list.
                if (idx > -1 && previousQueries.size() > 0) {
                    queryArea.setText((String)previousQueries.get(idx));                    
                }
            }
        });

        c.add(queryList);
        add(c, BorderLayout.NORTH);
        
        // Query area
        queryArea               = new JTextArea(5, 50);
        queryArea.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        add(new JScrollPane(queryArea) , BorderLayout.CENTER);
        
        // Buttons
        c                       = new JPanel();
        JButton button          = new JButton("Load SQL", new ImageIcon(jester.getImage(Jester.OPEN_ICON)));
         button.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                loadSQL();
            }
        });
        c.add(button);
        
        button                  = new JButton("Save SQL", new ImageIcon(jester.getImage(Jester.SAVE_ICON)));
        button.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                saveSQL();
            }
        });
        c.add(button);

        button                  = new JButton("Execute", new ImageIcon(jester.getImage(Jester.GO_ICON)));
        button.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                executeQuery();
            }
        });
        c.add(button);

        add(c, BorderLayout.SOUTH);        
    }
    
    /**
     * Inserts the text at the caret without replacing any selected text.
     */
    public void addToQuery(String col) {
        queryArea.insert(col, queryArea.getCaretPosition());
    }
    
    private void executeQuery() {
        jester.setStatus("Performing query");
        
        String query            = queryArea.getText();
        jester.performQuery(query);
        
        // Display the first part of the query in the history
        String qText            = null;
        
        // Labels keep the first 40 characters; a 100-character query shows its first 40 in the
        // list, while the full query is still stored.
        if (query.length() > 40)
            qText               = query.substring(0, 40);
        else
            qText               = query;
        
        // Once 15 queries are held, the oldest label and the oldest text are removed together, so
        // the list keeps the 15 latest and both indexes stay matched.
        if (previousQueries.size() >= MAX_NUM_QUERIES) {
            queryList.removeItemAt(0);
            previousQueries.remove(0);
        }
        
        queryList.addItem(qText);
        previousQueries.add(query);
    }
    
    private void loadSQL() {
        JFileChooser fc         = null;
        
        if (sqlFile != null)
            fc                  = new JFileChooser(sqlFile);
        else
            fc                  = new JFileChooser();

        int status              = fc.showOpenDialog(jester);
        String line             = null;
        BufferedReader br       = null;
        StringBuffer sql        = null;
        
        // Cancelling the dialog leaves the editor and sqlFile as they were.
        if (status == JFileChooser.APPROVE_OPTION) {
            try {
                // sqlFile is set before reading, so even a file that fails to load becomes the
                // starting point for the next dialog.
                sqlFile         = fc.getSelectedFile();
                br              = new BufferedReader(new FileReader(fc.getSelectedFile()));
                sql             = new StringBuffer();
                
                // readLine drops line endings and each line gets "\n" back, so Windows line
                // endings become plain newlines and the last line also ends with one. FileReader
                // reads with the platform default charset.
                while ((line = br.readLine()) != null) {
                    sql.append(line);
                    sql.append("\n");
                }
                
                br.close();
                queryArea.setText(sql.toString());
            } catch (IOException e) {
                jester.setStatus(new StringBuffer("Cannot load SQL file: ").append(e.getMessage()).toString());
            }
        }
    }    

    private void saveSQL() {
        JFileChooser fc         = new JFileChooser();
        
        if (sqlFile != null)
            fc.setSelectedFile(sqlFile);
            
        int status              = fc.showSaveDialog(jester);
        BufferedWriter bw       = null;
        
        if (status == JFileChooser.APPROVE_OPTION) {
            try {
                sqlFile         = fc.getSelectedFile();
                // FileWriter replaces any existing content of the chosen file and writes with the
                // platform default charset.
                bw              = new BufferedWriter(new FileWriter(fc.getSelectedFile()));
                bw.write(queryArea.getText());
                bw.close();
                jester.setStatus(new StringBuffer("Saved SQL to ")
                                 .append(fc.getSelectedFile().getAbsolutePath())
                                 .toString());
            } catch (IOException e) {
                jester.setStatus(new StringBuffer("Couldn't save SQL to file: ").append(e.getMessage()).toString());
            }
        }
    }
}
