/*
 * Parses an XML list of stored procedures with SAX and then serves the result as a Swing ListModel
 * of StoredProcedure objects. Each start tag records the element's attributes into fields and
 * clears the text buffer, and characters collects the text. The end tag then turns that state into
 * a procedure, an input or output parameter, or a description on the procedure being built. A
 * procedure is appended to the list only when its closing tag is reached. Listeners are told the
 * whole list changed at the end of a parse or when the list is replaced, and are told of single
 * removals from removeStoredProcedure.
 */
package nrs.jester;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SPReader extends DefaultHandler implements ListModel {
   private String currentElement;
   /**
    * Text of the current element; it is reset at every start tag, so it holds only the text since
    * the most recent one.
    */
   private CharArrayWriter contents = new CharArrayWriter();
   private int paramType = -1;
   private String paramDescription = null;
   private String tip = null;
   private String length = null;
   private String nullable = null;
   private StoredProcedure sp;
   private List<StoredProcedure> storedProcedures = new ArrayList<StoredProcedure>();
   private List<ListDataListener> listeners = new ArrayList<ListDataListener>();
   
   public void addListDataListener(ListDataListener l) {
      listeners.add(l);
   }
   
   public void characters(char[] ch, int start, int length)
         throws SAXException {
      // SAX may deliver one element's text in several chunks, so the chunks are appended rather
      // than stored.
      contents.write(ch, start, length);
   }
   
   public void dump() {
      for (StoredProcedure sp : storedProcedures) {
         System.out.println(sp.getDetails());
      }
   }
   
   public void endDocument() throws SAXException {
      ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,
            0, storedProcedures.size());
      for (ListDataListener l : listeners) {
         l.contentsChanged(e);
      }
   }
   
   public void endElement(String namespaceURI, String localName, String rawName)
         throws SAXException {
      // Take a parameter written as <in datatype="12" length="10" nullable="true">Name</in>.
      // startElement has stored type 12, length "10" and nullable "true", and here the text Name
      // becomes the parameter's description. A non-numeric length aborts the parse.
      if (localName.equalsIgnoreCase("StoredProcedure")) {
         storedProcedures.add(sp);
      } else if (localName.equalsIgnoreCase("in")) {
         Parameter p = sp.addInParameter(paramType, tip, contents.toString());
         if (length != null) {
            try {
               p.setLength(Integer.parseInt(length));
            } catch (NumberFormatException nfe) {
               throw new SAXException(new StringBuffer(
                     "Invalid size attribute on sp ").append(sp.getName())
                     .toString());
            }
         }
         // Nullable is set only for a case-insensitive "true"; any other value or a missing
         // attribute leaves the parameter untouched.
         if (nullable != null && nullable.equalsIgnoreCase("true")) {
            p.setNullable(true);
         }
      } else if (localName.equalsIgnoreCase("out")) {
         sp.addOutParameter(paramType, contents.toString());
      } else if (localName.equalsIgnoreCase("description")) {
         sp.setDescription(contents.toString());
      }
      paramType = -1;
      tip = null;
   }
   
   public Object getElementAt(int index) {
      return storedProcedures.get(index);
   }
   
   public int getSize() {
      return storedProcedures.size();
   }
   
   public List getStoredProcedures() {
      return storedProcedures;
   }
   
   public void removeListDataListener(ListDataListener l) {
      listeners.remove(l);
   }
   
   public void removeStoredProcedure(StoredProcedure sp) {
      // The index is taken before removing because the event must report the position the item
      // held.
      int index = storedProcedures.indexOf(sp);
      if (index > -1) {
         storedProcedures.remove(sp);
         ListDataEvent e = new ListDataEvent(this,
               ListDataEvent.INTERVAL_REMOVED, index, index);
         for (ListDataListener l : listeners) {
            l.intervalRemoved(e);
         }
      }
   }
   
   public void setStoredProcedures(List storedProcedures) {
      this.storedProcedures = storedProcedures;
      try {
         // Reuses endDocument to send the contents-changed event; its body raises none of the
         // exceptions it declares.
         this.endDocument();
      } catch (SAXException e) {}
   }
   
   public void startDocument() throws SAXException {
      // Each parse starts from a fresh list, so procedures from an earlier parse are dropped
      // rather than merged.
      storedProcedures = new ArrayList<StoredProcedure>();
   }
   
   public void startElement(String namespaceURI, String localName,
         String rawName, Attributes atts) throws SAXException {
      currentElement = localName;
      // Attribute state is cleared on every start tag so values from a previous parameter cannot
      // carry over.
      length = null;
      tip = null;
      nullable = null;
      if (localName.equalsIgnoreCase("StoredProcedure")) {
         String name = atts.getValue("name");
         if (name == null) {
            throw new SAXException(
                  "No name attribute on the StoredProcedure element");
         }
         this.sp = new StoredProcedure(name);
      } else if (localName.equalsIgnoreCase("in")
            || localName.equalsIgnoreCase("out")) {
         String type = atts.getValue("datatype");
         if (type == null) {
            throw new SAXException("No datatype attribute on parameter");
         }
         try {
            paramType = Integer.parseInt(type);
         } catch (NumberFormatException nfe) {
            throw new SAXException(new StringBuffer(
                  "Incorrect parameter type: ").append(type).toString());
         }
         tip = atts.getValue("tip");
         if (tip != null) {
            tip = tip.trim();
         }
         length = atts.getValue("length");
         nullable = atts.getValue("nullable");
         paramDescription = null;
      }
      contents.reset();
   }
}
