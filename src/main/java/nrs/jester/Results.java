/*
 * Table model for query results that holds column names and a list of row lists and is read-only
 * to the table. Until setData supplies real data, it shows a single "No connection" column with
 * one "No data" row.
 */
package nrs.jester;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class Results extends AbstractTableModel {
    
    private List rows               = new ArrayList();
    private List columnNames        = new ArrayList();
    
    /** Creates a new instance of Results */
    public Results() {
        columnNames.add("No connection");
        List l                  = new ArrayList();
        l.add("No data");
        rows.add(l);
    }
    
    public int getColumnCount() {
        return columnNames.size();
    }
    
    public String getColumnName(int col) {
        return (String) columnNames.get(col);
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    /**
     * Returns an empty string for any position outside the data, so a row shorter than the column
     * list shows blanks rather than throwing.
     */
    public Object getValueAt(int row, int col) {
        if (row > -1 && row < rows.size()) {
            List r              = (List)rows.get(row);
            
            if (r != null && col > -1 && col < r.size())
                return r.get(col);
            else
                return "";
        }    
        
        return "";
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    /**
     * Keeps the caller's lists themselves, and the structure-changed event makes the table rebuild
     * its columns for the new names.
     */
    public void setData(List columnNames, List rows) {
        this.columnNames        = columnNames;
        this.rows               = rows;

        // Tell the table's who cares what's happening
        fireTableStructureChanged();
    }
    
    public void setValueAt(Object obj, int row, int col) {
        // Not editable...
    }
    
    /**
     * Joins the column names and then each row with commas and trims the last comma on each line:
     * columns ID, NAME and row 1, Bob give "ID,NAME\n1,Bob\n". Values are written unquoted and
     * must be Strings.
     */
    public String toCSV() {
        StringBuffer sb         = new StringBuffer();
        
        // Output column names
        for (String colName : (List<String>)columnNames) {
            sb.append(colName);
            sb.append(",");
        }
        
        sb.setLength(sb.length() - 1);
        sb.append("\n");
        
        // Output data rows
        Iterator i              = rows.iterator();
        
        while (i.hasNext()) {
            for (String value : (List<String>)i.next()) {
                sb.append(value);
                sb.append(",");                
            }
            
            sb.setLength(sb.length() - 1);
            sb.append("\n");
        }
        
        return sb.toString();
    }
}
