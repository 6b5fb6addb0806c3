/*
 * Modal Swing dialog that lets the user pick, create, edit or delete a named connection profile
 * and hands the chosen settings back to the caller. The constructor builds a grid-bag form and
 * prefills it from the passed setting or from the first stored profile. It then blocks in
 * setVisible until a button hides the dialog. Profile deletions and Connect saves go straight into
 * the Map obtained from the parent's DB connection. Afterwards the caller reads
 * getConnectionSetting, which holds a freshly built setting after a successful Connect and null
 * after Cancel.
 */
package nrs.jester;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nrs.jester.db.CallFactory;

public class ConnectionDialog extends JDialog
{
  private Jester jester;
  private JTextField       dbHostTF;
  private JTextField       dbPortTF;
  private JTextField       dbNameTF;
  private JTextField       userTF;
  private JTextField       spdefTF;
  private JPasswordField   passwordTF;
  private JComboBox        profileCB;
  private JComboBox        dbTypeCB;
  private JCheckBox        savePwdCB;
  /**
   * Map from profile name to ConnectionSetting, taken from the parent and changed in place here,
   * so removals and saves are seen by the parent.
   */
  private Map              profiles;
  /**
   * Holds the setting of the currently selected profile while editing, a newly built setting after
   * Connect, or null after Cancel.
   */
  private ConnectionSetting cs = null;
  private Properties        driverProps = null;

  public ConnectionDialog( Jester parent, ConnectionSetting s )
  {
    // The true flag makes the dialog modal, so the setVisible(true) call at the end of the
    // constructor blocks until a button hides the dialog.
    super( parent, "Connection Properties", true );

    this.jester     = parent;
    // The map is fetched once, so the combo entries below reflect its keys at this moment.
    this.profiles   = parent.getDBConnection().getProfiles();

    Container content = getContentPane();
    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    content.setLayout( gbag );

    // Add profile selection
    gbc.gridwidth=1;
    gbc.weightx=0;
    gbc.insets=new Insets(3,3,3,3);
    content.add( jester.makeLabel( "Profile name", gbag, gbc ) );

    profileCB = new JComboBox();
    profileCB.setEditable( true );
    profileCB.addItem("<none>");
    profileCB.setToolTipText(
      "Select an existing profile, or type in name of new profile");
      
    Iterator it = profiles.keySet().iterator();
    while( it.hasNext() ) {
      profileCB.addItem( (String) it.next() );
    }
    // A combo box reports both the deselection and the selection, so selectProfile can run twice
    // per change; it reads the current selection each time, so the result is the same.
    profileCB.addItemListener( new ItemListener() {
      public void itemStateChanged( ItemEvent e ) {
        selectProfile();
      }
    } );
    gbag.setConstraints(profileCB,gbc);
    content.add( profileCB );

    JButton btn = new JButton( "New" );
    btn.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ae ) {
        newProfile();
      }
    } );
    // REMAINDER ends the grid row; each following row sets gridwidth back to 1 for its label
    // before ending the row the same way.
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( btn, gbc );
    content.add( btn );

    // Add database type selection
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "Database type", gbag, gbc ) );
    // ConnectionSetting.dbType stores the position in this list, so types are always selected and
    // read by index.
    dbTypeCB = new JComboBox( CallFactory.getConnectionTypes() );
    gbag.setConstraints(dbTypeCB,gbc);
    content.add( dbTypeCB );
    
    // Add the delete option
    btn = new JButton("Delete");
    btn.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        // In an editable combo this can be typed text that is not a key; remove and removeItem
        // then change nothing.
        String profile = (String) profileCB.getSelectedItem();
        if( ! profile.equals( "<none>" ) ) {
          // Cleared so the deleted profile's properties are not attached to the next Connect.
          driverProps = null;
          profiles.remove( profile );
          profileCB.removeItem( profile );
        } else
          Toolkit.getDefaultToolkit().beep();
      }
    } );
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( btn, gbc );
    content.add( btn );

    // Add host name selection
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "Hostname", gbag, gbc ) );
    
    dbHostTF = new JTextField();
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( dbHostTF, gbc );
    content.add( dbHostTF );

    // Add port selection
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "Port", gbag, gbc ) );
    
    dbPortTF = new JTextField();
    dbPortTF.setToolTipText( "Leave blank to use the default port" );
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( dbPortTF, gbc );
    content.add( dbPortTF );

    // add database name selection
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "Database name", gbag, gbc ) );
    dbNameTF = new JTextField();
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints(dbNameTF,gbc);
    content.add( dbNameTF );

    // add username
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "User", gbag, gbc ) );
    userTF = new JTextField();
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( userTF, gbc );
    content.add( userTF );

    // add password
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "Password", gbag, gbc ) );
    passwordTF = new JPasswordField();
    gbag.setConstraints( passwordTF, gbc );
    content.add( passwordTF );
    
    savePwdCB = new JCheckBox( "Save pwd" );
    savePwdCB.setToolTipText( "Select to save the password" );
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( savePwdCB , gbc );
    content.add( savePwdCB );

    // add stored procedures def file selection
    gbc.gridwidth=1;
    content.add( jester.makeLabel( "SP Definition", gbag, gbc ) );
    
    spdefTF = new JTextField();
    // Not editable, so the path can only come from the file chooser in selectSPDefFile.
    spdefTF.setEditable(false);
    spdefTF.setToolTipText( "Optional: stored procedure definition file" );
    gbag.setConstraints(spdefTF,gbc);
    content.add( spdefTF );
    
    btn = new JButton( "Select" );
    btn.setToolTipText( "Click to select stored procedure definition file" );
    btn.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ae ) {
        selectSPDefFile();
      }
    } );
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbag.setConstraints( btn, gbc );
    content.add( btn );

    // Add connect, cancel, button
    gbc.gridwidth = 3;
    gbc.weighty = 1;        //fill remaining vertical space
    gbc.anchor = GridBagConstraints.SOUTH; //stick to bottom of window
    
    JPanel pBtn = new JPanel();

    JButton connect = new JButton( "Connect" );
    connect.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ae ) {
        // The dialog closes only when setConnection's checks pass; otherwise it stays open behind
        // the error message.
        if( setConnection() )
          ConnectionDialog.this.setVisible(false);
      }
    } );
    pBtn.add( connect );

    btn = new JButton( "Properties..." );
    btn.setToolTipText( "Set database specific connection properties" );
    btn.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ae ) {
        getDriverProperties();
      }
    } );    
    pBtn.add( btn );
    
    JButton cancel = new JButton( "Cancel" );
    cancel.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ae ) {
        ConnectionDialog.this.setVisible(false);
        // Clearing cs tells the caller, through getConnectionSetting, that no connection was
        // chosen.
        cs = null;
      }
    } );
    pBtn.add( cancel );

    gbag.setConstraints( pBtn, gbc );
    content.add( pBtn );
      
    // initialize with the connection setting
    if( s != null ) {
      // This can fire selectProfile, which loads any stored profile of the same name. The lines
      // below then overwrite the fields with s, but driverProps keeps what that load set.
      profileCB.setSelectedItem(s.profileName);
      dbHostTF.setText(s.host);
      // A port of 0 or less leaves the field blank, which means the default port.
      dbPortTF.setText( s.port > 0 ? Integer.toString(s.port) : null );
      dbNameTF.setText(s.dbName);
      // dbType must be a valid index into the type list; setSelectedIndex throws
      // IllegalArgumentException otherwise.
      dbTypeCB.setSelectedIndex(s.dbType);
      userTF.setText(s.user);
      passwordTF.setText(s.password);
      savePwdCB.setSelected( s.savePassword );
      spdefTF.setText(s.spDefFile);
    } else if( profiles.size() > 0 ) {
      // Loads the first key in the map's iteration order and keeps its setting object in cs.
      Iterator i = profiles.keySet().iterator();
      String profile = (String) i.next();
      cs = (ConnectionSetting) profiles.get(profile);
      profileCB.setSelectedItem(profile);
      dbHostTF.setText(cs.host);
      dbNameTF.setText(cs.dbName);
      dbTypeCB.setSelectedIndex(cs.dbType);
      userTF.setText(cs.user);
      passwordTF.setText(cs.password);
      savePwdCB.setSelected( cs.savePassword );
      spdefTF.setText(cs.spDefFile);
    }

    pack();
    setLocationRelativeTo(parent); // center dialog on top of main window
    this.setVisible(true);
    connect.requestFocus();
  }
  
  /**
   * Read by the caller after the modal constructor returns.
   */
  public ConnectionSetting getConnectionSetting() {
    return this.cs;
  }
  
  /**
   * When a setting is selected, editing starts from that setting's properties rather than any
   * earlier unsaved edit. Any return status other than OK keeps the previous driverProps.
   */
  private void getDriverProperties() {
  
    if( cs != null )
      driverProps = cs.driverProperties;
        
    String[] props = CallFactory.getConnectionProperties( 
      dbTypeCB.getSelectedIndex() );
    
    DriverPropertiesDialog d = 
      new DriverPropertiesDialog(this, driverProps, props);
    
    if( d.getReturnStatus() == DriverPropertiesDialog.OK ) 
      driverProps = d.getDriverProperties();
    
    d.dispose();       
    
  }

  private void newProfile() {
    dbHostTF.setText(null);
    dbPortTF.setText(null);
    dbNameTF.setText(null);
    userTF.setText(null);
    passwordTF.setText(null);
    savePwdCB.setSelected( false )    ;
    profileCB.setSelectedIndex(0);
    driverProps = null;
  }

  private void selectProfile()
  {
    // This may be typed text; for a name with no stored profile cs becomes null and the fields
    // keep their values, so Connect saves them under the new name.
    String profile = (String) profileCB.getSelectedItem();
    // Compared case-insensitively, so a typed "<NONE>" also clears the form.
    if( profile.equalsIgnoreCase("<none>") ) {
      dbHostTF.setText(null);
      dbPortTF.setText(null);
      dbNameTF.setText(null);
      dbTypeCB.setSelectedIndex(0);
      userTF.setText(null);
      passwordTF.setText(null);
      savePwdCB.setSelected( false );
      spdefTF.setText(null);
      driverProps = null;
    } else {
      cs = (ConnectionSetting) profiles.get(profile);
      if( cs != null ) {
        dbHostTF.setText(cs.host);
        // Port 0 means no explicit port, so the field is written only for a positive port and
        // cleared otherwise.
        if( cs.port > 0 )
          dbPortTF.setText( Integer.toString(cs.port));
        else
          dbPortTF.setText(null);
        dbNameTF.setText(cs.dbName);
        dbTypeCB.setSelectedIndex(cs.dbType);
        userTF.setText(cs.user);
        passwordTF.setText(cs.password);
        savePwdCB.setSelected( cs.savePassword );
        spdefTF.setText(cs.spDefFile);
        driverProps = cs.driverProperties;
      }
    }
  }

  private void selectSPDefFile() {
    JFileChooser fc = new JFileChooser();
    // Cancelling the chooser clears any earlier path, so the saved setting then has no SP
    // definition file.
    if( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
      File spdef = fc.getSelectedFile();
      spdefTF.setText(spdef.getAbsolutePath());
    } else
      spdefTF.setText(null);
    
  }

  private boolean setConnection() {
    String profileName = (String) profileCB.getSelectedItem();
    if( profileName.length() == 0 || 
        profileName.equalsIgnoreCase("<none>") )
    {
      // No profile name entered
      JOptionPane.showMessageDialog( this, "Please enter a profile name",
        "No profile", JOptionPane.ERROR_MESSAGE );
      return false;
    }

    if( dbNameTF.getText().length() == 0 )
    {
      // No database name entered
      JOptionPane.showMessageDialog( this, "Please enter a database name",
        "No database", JOptionPane.ERROR_MESSAGE );
      return false;
    }

    if( dbHostTF.getText().length() == 0 )
    {
      // No database host entered
      JOptionPane.showMessageDialog( this, "Please enter a host",
        "No host", JOptionPane.ERROR_MESSAGE );
      return false;
    }

    // A new object replaces any stored one of the same name. Fields left blank keep
    // ConnectionSetting's defaults; a blank user, for example, stays null.
    cs = new ConnectionSetting();
    cs.profileName   = profileName;
    cs.dbType        = dbTypeCB.getSelectedIndex();
    cs.dbName        = dbNameTF.getText();
    cs.host          = dbHostTF.getText();
    cs.driverProperties = driverProps;
    
    String portNum = dbPortTF.getText();
    // A blank port keeps the default 0. "5432" gives port 5432, while "abc" fails parsing and
    // keeps the dialog open.
    if( portNum.length() > 0 ) {
      try {
      cs.port = Integer.parseInt(portNum); 
      } catch( NumberFormatException ne ) {
        JOptionPane.showMessageDialog( this, 
          "Invalid port number "+portNum,
          "Invalid port", JOptionPane.ERROR_MESSAGE );
        return false;
      }
    }

    if( userTF.getText().length() > 0 )
      cs.user          = userTF.getText();

    // getPassword returns a char array, so an empty array means no password was typed and the null
    // default is kept.
    if( passwordTF.getPassword().length > 0 )
      cs.password      = new String(passwordTF.getPassword());
      
    cs.savePassword  = savePwdCB.isSelected();
      
    if( spdefTF.getText().length() > 0 )
      cs.spDefFile     = spdefTF.getText();

    // Adds or replaces the map entry keyed by the profile name.
    profiles.put( cs.profileName, cs );

    // Only sets a status message; this method does not open the connection.
    jester.setStatus("Connecting...");

    return true;
  }
}
