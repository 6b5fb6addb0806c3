/*
 * Holds a stored procedure's name, optional description and ordered lists of input and output
 * parameters, and writes them back out as an XML fragment. Parameters keep the order in which they
 * are added, which is also the order SPInputPanel shows the inputs in.
 */
package nrs.jester;

import java.util.ArrayList;
import java.util.List;

public class StoredProcedure {
   private String name = null;
   private String description = null;
   private List<Parameter> inParameters = new ArrayList<Parameter>();
   private List<Parameter> outParameters = new ArrayList<Parameter>();
   
   public StoredProcedure() {}
   
   public StoredProcedure(String name) {
      this.name = name;
   }
   
   public Parameter addInParameter(int dataType, String tip, String description) {
      Parameter p = new Parameter(Parameter.IN, dataType, description);
      // A null or empty tip is not passed on, so setTip is called only with real text.
      if (tip != null && tip.length() > 0) {
         p.setTip(tip);
      }
      inParameters.add(p);
      return p;
   }
   
   public Parameter addOutParameter(int dataType, String description) {
      Parameter p = new Parameter(Parameter.OUT, dataType, description);
      outParameters.add(p);
      return p;
   }
   
   public String getDescription() {
      return this.description;
   }
   
   public String getDetails() {
      StringBuffer buf = new StringBuffer();
      // The StoredProcedure and description element names written here are the ones SPReader
      // recognises; the name and description go through Parameter.escape before being embedded.
      buf.append("\t<StoredProcedure name='").append(Parameter.escape(name)).append("'>\n");
      if (description != null) {
         buf.append("\t    <description>");
         buf.append(Parameter.escape(description)).append("</description>\n");
      }
      for (Parameter p : inParameters) {
         buf.append("\t    ").append(p.getDetails());
      }
      for (Parameter p : outParameters) {
         buf.append("\t    ").append(p.getDetails());
      }
      buf.append("\t</StoredProcedure>\n");
      return buf.toString();
   }
   
   /**
    * Returns the live list, not a copy; SPInputPanel keeps this same list and indexes its fields
    * by it.
    */
   public List<Parameter> getInParameters() {
      return inParameters;
   }
   
   public String getName() {
      return this.name;
   }
   
   public List<Parameter> getOutParameters() {
      return outParameters;
   }
   
   public void setDescription(String description) {
      this.description = description;
   }
   
   public void setInParameters(List<Parameter> inParameters) {
      this.inParameters = inParameters;
   }
   
   public void setName(String name) {
      this.name = name;
   }
   
   public void setOutParameters(List<Parameter> outParameters) {
      this.outParameters = outParameters;
   }
   
   /**
    * Swing's default list renderer shows toString, so a list backed by SPReader displays procedure
    * names.
    */
   public String toString() {
      return name;
   }
}
