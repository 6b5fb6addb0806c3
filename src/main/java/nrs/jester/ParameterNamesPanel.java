/*
 * Builds a form for editing a stored procedure's description, the descriptions of its parameters
 * and a tip for each input parameter, and writes the edits back into the StoredProcedure. The
 * constructor lays out one section for each non-empty parameter list through createInputs.
 * createInputs stores each row's text fields in arrays indexed in the list's own order. updateSP
 * later walks the same lists in the same order and reads the fields by that index, so the arrays
 * and lists must stay aligned. Both Cancel and a completed Update return control to the Jester
 * through setupInputs.
 */
package nrs.jester;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParameterNamesPanel extends JPanel {

    private Jester              jester                      = null;
    private StoredProcedure     sp                          = null;
    /**
     * One text field per parameter, at the same index as the parameter in the procedure's list;
     * each array stays null when its list is empty.
     */
    private JTextField []       inputs                      = null;
    private JTextField []       outputs                     = null;
    private JTextField []       inTips                      = null;
    private JTextField          spDescription               = null;

    /**
     * These only pick the section heading and whether a Tip column is built; they are separate
     * from the IN and OUT constants in Parameter.
     */
    private static final int    IN                          = 0;
    private static final int    OUT                         = 1;

    /** Creates a new instance of ParameterNamesPanel */
    public ParameterNamesPanel(Jester j, StoredProcedure sp) {
        this.jester             = j;
        this.sp                 = sp;
        
        GridBagLayout gbl       = new GridBagLayout();
        GridBagConstraints gbc  = new GridBagConstraints();

        setLayout(gbl);
        
        gbc.gridwidth           = 1;
        gbc.weightx             = 0;
        gbc.insets              = new Insets(5,5,5,5);
        add(Jester.makeLabel("Description", new Font("SansSerif", Font.PLAIN, 12), gbl, gbc));
        
        spDescription           = new JTextField();
        spDescription.setText(sp.getDescription());
        gbc.gridwidth           = GridBagConstraints.REMAINDER;
        gbc.weightx             = 1;
        gbc.fill                = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(spDescription, gbc);
        add(spDescription);
       
        // In params
        if (sp.getInParameters().size() > 0) {
            List in             = sp.getInParameters();
            inputs              = new JTextField [in.size()];
            inTips              = new JTextField [in.size()];
            createInputs(IN, in, gbl, gbc);
            
        }
        
        // Out params
        if (sp.getOutParameters().size() > 0) {
            List out            = sp.getOutParameters();
            outputs             = new JTextField [out.size()];    
            createInputs(OUT, out, gbl, gbc);
        }

        // Cancel and Update buttons
        JPanel buttonPanel      = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        
        JButton cancelButton    = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());
        
        JButton updateButton    = new JButton("Update");
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateSP();
            }
        });
        buttonPanel.add(updateButton);
        
        // weighty 1 with anchor SOUTH gives the spare height to this row and pins the buttons to
        // the bottom, while the glue between them pushes Cancel left and Update right.
        gbc.weighty             = 1;
        gbc.fill                = GridBagConstraints.HORIZONTAL;
        gbc.anchor              = GridBagConstraints.SOUTH;
        gbl.setConstraints(buttonPanel, gbc);
        add(buttonPanel);
    }
        
    /**
     * Discards the edits: nothing typed here is written into sp.
     */
    private void cancel() {
        jester.setupInputs();
    }
    
    /**
     * Adds a heading and a header row, then one row per parameter holding its number, a
     * description field, a tip field for inputs only, and its length as a read-only label. Each
     * row ends with gridwidth REMAINDER so the next row starts at the left edge.
     */
    private void createInputs(int dir, List params, GridBagLayout gbl, GridBagConstraints gbc) {
        JTextField inputField   = null;
        JTextField tipField     = null;
        
        Font boldFont           = new Font("SansSerif", Font.BOLD, 14);
        Font plainFont          = new Font("SansSerif", Font.PLAIN, 12);

        add(Jester.makeLabel(dir == IN ? "In parameters" : "Out parameters", boldFont, gbl, gbc));

        gbc.gridwidth           = 1;
        gbc.weightx             = 0;
        gbc.anchor              = GridBagConstraints.WEST;
        gbc.fill                = GridBagConstraints.NONE;
        add(Jester.makeLabel("", gbl, gbc));
        
        gbc.weightx             = 1;
        gbc.fill                = GridBagConstraints.HORIZONTAL;
        add(Jester.makeLabel("Parameter description", plainFont, gbl, gbc));
        
        if (dir == IN)
            add(Jester.makeLabel("Tip", plainFont, gbl, gbc));
            
        gbc.gridwidth           = GridBagConstraints.REMAINDER;
        add(Jester.makeLabel("Length", plainFont, gbl, gbc));
        
        Iterator i              = params.iterator();
        Parameter p             = null;
        
        // Counts from 1 for the row labels, so array slots are count - 1; the third parameter
        // shows as 3 and goes in slot 2.
        int count               = 1;
        
        while (i.hasNext()) {
            gbc.gridwidth       = 1;
            gbc.weightx         = 0; 
            gbc.fill            = GridBagConstraints.NONE;
            add (Jester.makeLabel(Integer.toString(count), plainFont, gbl, gbc));
            
            p                   = (Parameter) i.next();
            inputField          = new JTextField(p.getDescription(), 10);
            
            gbc.weightx         = 1;
            gbc.fill            = GridBagConstraints.HORIZONTAL;
            gbl.setConstraints(inputField, gbc);
            add(inputField);
            
            // In OUT sections tipField stays null and is never stored, since only inputs have
            // tips.
            if (dir == IN) {
                tipField        = new JTextField(p.getTip(), 10);
                gbl.setConstraints(tipField, gbc);
                add(tipField);
            } 
            
            gbc.gridwidth       = GridBagConstraints.REMAINDER;

            JComponent l        = Jester.makeLabel(Integer.toString(p.getLength()), plainFont, gbl, gbc);
            l.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            add(l);
            
            switch (dir) {
                case IN :
                    inputs[count - 1]          = inputField;
                    inTips[count - 1]          = tipField;
                    break;
                    
                case OUT :
                    outputs[count - 1]         = inputField;
                    break;
            }
            
            count ++;
        }
    }
    
    /**
     * The first blank input description stops the update with a status message. By then the
     * descriptions and tips of earlier inputs are already written to sp, and no output
     * descriptions have been written yet. Output descriptions may be blank. If the user answers
     * Yes and the save fails, the method returns early and the panel stays open. Answering No
     * keeps the changes in memory only.
     */
    private void updateSP() {
        sp.setDescription(spDescription.getText());
        int count               = 0;

        // Store the input params
        for (Parameter p : sp.getInParameters()) {
            String desc         = inputs[count].getText();
            
            if (desc.length() == 0) {
                jester.setStatus(
                    new StringBuffer("Input parameter ")
                    .append(count + 1)
                    .append(" descripton cannot be blank")
                    .toString()
                );
                return;
            }
            
            p.setDescription(desc);
            p.setTip(inTips[count].getText());
            count ++;
        }
        
        // Store the output params
        count                   = 0;
        
        for (Parameter p : sp.getOutParameters()) {
            p.setDescription(outputs[count].getText());
            count ++;
        }

        if (JOptionPane.showConfirmDialog(this, "Save changes to file?", "Save changes?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            if (!jester.saveSPDefs(false)) return;
        
        jester.setStatus("");
        jester.setupInputs();
    }
}
