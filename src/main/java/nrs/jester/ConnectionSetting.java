/*
 * Holds one named database connection profile in public fields that the dialog reads and writes
 * directly. It orders by profile name and renders itself as key=value lines, leaving out the
 * password unless saving it is allowed.
 */
package nrs.jester;

import java.util.Iterator;
import java.util.Properties;

public class ConnectionSetting implements Comparable
{
  public String profileName = null;
  /**
   * Position in CallFactory's connection-type list, matching the dialog's type combo box.
   */
  public int    dbType = 0;
  public String host = null;
  /**
   * 0 means no explicit port; the dialog shows it as a blank field.
   */
  public int    port = 0;
  public String dbName = null;
  public String user = null;
  public String password = null;
  public boolean savePassword = false;
  public String spDefFile = null;
  public Properties driverProperties = null;
  
  /**
   * Orders by profile name, so "a" before "b" gives a negative value. A named setting sorts after
   * an unnamed one, and an unnamed one compares equal to any other.
   */
  public int compareTo( Object o ) {
    ConnectionSetting s = (ConnectionSetting) o;
    if( profileName != null )
      if( s.profileName != null )
        return profileName.compareTo(s.profileName);
      else 
        return 1;
    else 
      return 0;
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer("dbType=");
    buf.append(dbType);
    buf.append("\n");
    buf.append("host=");
    buf.append(host);
    buf.append("\n");
    buf.append("port=");
    buf.append(port);
    buf.append("\n");
    buf.append("dbName=");
    buf.append(dbName);
    buf.append("\n");
    
    if( user != null ) {
      buf.append("user=");
      buf.append(user);
      buf.append("\n");
    }
    
    // The password is written only when savePassword is true, so an unsaved password never appears
    // in the text.
    if( savePassword && password != null ) {
      buf.append("password=");
      buf.append(password);
      buf.append("\n");
    }
      
    if( spDefFile != null ) {
      buf.append("spDefFile=");
      buf.append(spDefFile);
      buf.append("\n");
    }
    
    // Each driver property becomes its own key=value line after the fixed fields, in the
    // Properties' iteration order; keys must be Strings for the cast.
    if( driverProperties != null ) {
      Iterator it = driverProperties.keySet().iterator();
      while( it.hasNext() ) {
        String key = (String) it.next();
        buf.append(key);
        buf.append("=");
        buf.append(driverProperties.get(key));
        buf.append("\n");
      }
    }    
    
    return buf.toString();
  }
  
}
