/*
 * Describes one stored-procedure parameter: its direction (IN or OUT), SQL type code, description,
 * tip, length and nullability. getDetails writes the parameter as an XML element, naming the
 * element from the direction through getElementName. It passes the tip and description through
 * escape so that markup characters survive a reload.
 */
package nrs.jester;

import java.sql.Types;

public class Parameter {

    public static final int         IN                  = 0;
    public static final int         OUT                 = 1;
    
    /**
     * Until the setters are called, a new parameter is VARCHAR with length 20, is not nullable and
     * has no tip; the constructor sets only direction, type and description.
     */
    private int                     inout               = IN;
    private int                     dataType            = Types.VARCHAR;
    private String                  description         = null;
    private String                  tip                 = null;
    private int                     length              = 20;
    private boolean                 nullable            = false;
    
    public Parameter(int inout, int dataType, String description) {
        this.inout                  = inout;
        this.dataType               = dataType;
        this.description            = description;
    }
    
    public int getDataType() {
        return dataType;
    }

    public String getDescription() {
        return description;
    }
    
    /**
     * Only IN parameters write the nullable and tip attributes, while an OUT parameter gets just
     * datatype and length. An IN VARCHAR of length 20 described as a<b gives <in datatype='12'
     * length='20' nullable='false'>a&lt;b</in> followed by a newline.
     */
    public String getDetails() {
        StringBuffer sb             = new StringBuffer("<");
        sb.append(getElementName());
        sb.append(" datatype='");
        sb.append(dataType);
        sb.append("' length='");
        sb.append(length);
        
        if (inout == IN) {
            sb.append("' nullable='");
            sb.append(nullable);
            
            if (tip != null) {
                sb.append("' tip='");
                sb.append(escape(tip));
            }
        }
        
        sb.append("'>");

        sb.append(escape(description));
        sb.append("</");
        sb.append(getElementName());
        sb.append(">\n");
        
        return sb.toString();
    }
    
    /**
     * Writes the characters that XML reads as markup as entities, so that the text loads back the
     * same from an attribute or an element. null stays null.
     */
    static String escape(String text) {
        if (text == null)
            return null;
        
        // For example, O'Neil & Co becomes O&apos;Neil &amp; Co.
        StringBuffer sb             = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c                  = text.charAt(i);
            switch (c) {
                case '&' :
                    sb.append("&amp;");
                    break;
                case '<' :
                    sb.append("&lt;");
                    break;
                case '>' :
                    sb.append("&gt;");
                    break;
                case '\'' :
                    sb.append("&apos;");
                    break;
                case '"' :
                    sb.append("&quot;");
                    break;
                default :
                    sb.append(c);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Only IN and OUT map to a name; any other direction value leaves s null.
     */
    private String getElementName() {
        String s                = null;
        
        switch (inout) {
            case IN :
                s               = "in";
                break;
                
            case OUT :
                s               = "out";
                break;
        }
        
        return s;
    }
    
    public int getInOut() {
        return inout;
    }
    
    public int getLength() {
        return length;
    }
    
    public String getTip() {
        return tip;
    }
    
    public boolean isNullable() {
        return nullable;
    }
    
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setLength(int length) {
        this.length = length;
    }
    
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
