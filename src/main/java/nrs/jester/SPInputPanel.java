/*
 * Builds a Swing form for calling one stored procedure. The form has an optional full-width
 * description label, then one label and text-field row per input parameter, then a row of Edit,
 * Delete and Call buttons. The text fields sit in an array parallel to the procedure's
 * input-parameter list, so field i belongs to parameter i, and callSP and setInputValue both rely
 * on that order. Edit and Delete go straight to Jester, while Call first checks the entered values
 * and then hands them to Jester as strings.
 */
package nrs.jester;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SPInputPanel extends JPanel {
   private Jester jester = null;
   private StoredProcedure sp = null;
   /**
    * One field per input parameter, filled in list order, so the array length equals
    * inParams.size().
    */
   private JTextField[] tfValues;
   private List<Parameter> inParams = null;
   
   public SPInputPanel(Jester jester, StoredProcedure sp) {
      inParams = sp.getInParameters();
      this.jester = jester;
      this.sp = sp;
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout);
      String description = sp.getDescription();
      // The label is added only for a non-empty description; without it the first parameter row
      // sits at the top of the grid.
      if (description != null && description.length() > 0) {
         constraints.gridwidth = GridBagConstraints.REMAINDER;
         constraints.weightx = 1.0;
         constraints.insets = new Insets(5, 5, 10, 5);
         constraints.anchor = GridBagConstraints.CENTER;
         constraints.fill = GridBagConstraints.HORIZONTAL;
         JLabel label = new JLabel(sp.getDescription());
         layout.setConstraints(label, constraints);
         this.add(label);
      }
      Iterator<Parameter> i = inParams.iterator();
      tfValues = new JTextField[inParams.size()];
      Parameter p;
      int index = 0;
      // Anchor and weighty stay the same for every parameter row. The other constraints are reset
      // at the top of each pass because the text field's settings at the end of the previous pass
      // overwrite them.
      constraints.anchor = GridBagConstraints.WEST;
      constraints.weighty = 0.0;
      JLabel label;
      while (i.hasNext()) {
         p = i.next();
         constraints.gridwidth = 1;
         constraints.fill = GridBagConstraints.NONE;
         constraints.weightx = 0.0;
         constraints.insets = new Insets(0, 10, 5, 20);
         label = Jester.makeLabel(p.getDescription(), layout, constraints);
         this.add(label);
         JTextField tf = new JTextField(15);
         // The 15-column width given to the constructor is replaced at once by the parameter's
         // declared length.
         tf.setColumns(p.getLength());
         String tip = p.getTip();
         // An explicit tip takes precedence; otherwise only DATE and TIME parameters get a format
         // hint from Jester, and any other type gets a null tooltip, which leaves the field
         // without one.
         if (tip == null) {
            if (p.getDataType() == Types.DATE) {
               tip = new StringBuffer("Format: ").append(jester.getDateFormat())
                     .toString();
            } else if (p.getDataType() == Types.TIME) {
               tip = new StringBuffer("Format: ").append(jester.getTimeFormat())
                     .toString();
            }
         }
         tf.setToolTipText(tip);
         // Defaults are looked up by the parameter's description, the same key setInputValue
         // matches on.
         String value = jester.getDefaultParameterValue(p.getDescription());
         if (value != null) {
            tf.setText(value);
         }
         tfValues[index] = tf;
         // REMAINDER ends the grid row after the field, so the next label starts a new row;
         // weightx 1.0 gives spare width to the fields while the labels keep 0.
         constraints.gridwidth = GridBagConstraints.REMAINDER;
         constraints.fill = GridBagConstraints.HORIZONTAL;
         constraints.weightx = 1.0;
         constraints.insets = new Insets(0, 0, 5, 10);
         layout.setConstraints(tfValues[index], constraints);
         this.add(tfValues[index++]);
      }
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      JButton b = new JButton("Edit");
      b.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            editSP();
         }
      });
      buttonPanel.add(b);
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
      b = new JButton("Delete");
      b.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            deleteSP();
         }
      });
      buttonPanel.add(b);
      // The glue takes up the spare width, pushing the Call button to the right edge while Edit
      // and Delete stay left.
      buttonPanel.add(Box.createHorizontalGlue());
      b = new JButton("Call", new ImageIcon(jester.getImage(Jester.GO_ICON)));
      b.setToolTipText("Click to execute stored procedure");
      b.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            callSP();
         }
      });
      buttonPanel.add(b);
      constraints.anchor = GridBagConstraints.SOUTH;
      // A weighty of 1.0 lets the button row take all leftover height, and the SOUTH anchor keeps
      // it at the bottom of the panel.
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      constraints.insets = new Insets(15, 10, 10, 10);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      layout.setConstraints(buttonPanel, constraints);
      this.add(buttonPanel);
   }
   
   /**
    * Call the stored procedure. First validates the input parameter values to
    * ensure none are null if they have not been defined as nullable. Tells
    * Jester to execute the procedure.
    */
   private void callSP() {
      String[] values = new String[tfValues.length];
      String value;
      for (int i = 0; i < tfValues.length; i++) {
         value = tfValues[i].getText();
         // An empty field becomes null, so a blank entry means a SQL null rather than an empty
         // string.
         if (value.length() == 0) {
            value = null;
         }
         values[i] = value;
      }
      int index = 0;
      for (Parameter p : inParams) {
         value = values[index];
         // Checks stop at the first failing parameter: its message goes to Jester's status, focus
         // moves to its field, and nothing is executed.
         if (p.isNullable() == false && value == null) {
            jester.setStatus(new StringBuffer("Input parameter ")
                  .append(p.getDescription()).append(" cannot be null.")
                  .toString());
            tfValues[index].requestFocus();
            return;
         }
         // The length limit applies only to character types. For example, a VARCHAR of length 5
         // given abcdefg (7 characters) is rejected, while an over-long value for a numeric type
         // passes on to the call.
         if (value != null && value.length() > p.getLength()) {
            // Character input parameters may not exceed the defined allowed
            // number of characters
            switch (p.getDataType()) {
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
               jester.setStatus(new StringBuffer("Input parameter ")
                     .append(p.getDescription())
                     .append(" is too large! Maximum number of characters is ")
                     .append(p.getLength()).toString());
               tfValues[index].requestFocus();
               return;
            }
         }
         index++;
      }
      // The wait cursor is shown while jester.callSP runs and is restored once it returns.
      jester.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      jester.callSP(sp, values);
      jester.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }
   
   /**
    * Tells Jester to delete the selected stored procedure.
    */
   private void deleteSP() {
      jester.deleteSP();
   }
   
   /**
    * Tells Jester to edit the selected stored procedure.
    */
   private void editSP() {
      jester.editSP();
   }
   
   /**
    * Sets the input value for a parameter.
    * 
    * @param value
    *           The parameter value
    * @param description
    *           The parameter description
    */
   public void setInputValue(String value, String description) {
      // Fields are matched by the parameter's description; only the first match is set, and an
      // unknown description changes nothing. The list from sp is the same one held in inParams, so
      // its positions match tfValues.
      int index = 0;
      for (Parameter p : sp.getInParameters()) {
         if (description.equals(p.getDescription())) {
            tfValues[index].setText(value);
            break;
         }
         index++;
      }
   }
}
