/*
 * Renders the table through the Printable interface. print scales the table down to fit the page
 * width and splits its rows into page-sized slices. For each page it draws that page's slice of
 * rows under the table header, with a page number along the bottom.
 */
package nrs.jester;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 *
 * Subclass of a JTable that can be printed using the Java2 printing api
 */
public class PrintTable extends JTable implements Printable {
    
    /** Creates a new instance of PrintTable */
    public PrintTable()             { super(); }
    public PrintTable(int rows, int cols)       { super(rows, cols); }
    public PrintTable(Vector rowData, Vector columnNames) { super(rowData, columnNames); }
    public PrintTable(TableModel dm)            { super(dm); }
    public PrintTable(TableModel dm, TableColumnModel cm) { super(dm, cm); }
    public PrintTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }
    
    public PrintTable(Object [][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }
    
    /**
     * Example: a table 800 wide on a page 400 wide gives scale 0.5. With imageable height 720 and
     * font height 12, ih is 708; a scaled header of 20 and scaled rows of 17 give (708 - 20) / 17
     * = 40 rows per page. 100 rows then print on 3 pages, and page index 3 returns NO_SUCH_PAGE.
     * An empty table has no pages at all.
     */
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        Graphics2D g2d              = (Graphics2D) g;
        g2d.setColor(Color.black);
        
        int fontHeight              = g2d.getFontMetrics().getHeight();
        int fontDesc                = g2d.getFontMetrics().getDescent();

        double ih                   = pf.getImageableHeight() - fontHeight;
        double iw                   = pf.getImageableWidth();
        double tw                   = getColumnModel().getTotalColumnWidth();
        
        double scale                = 1;
        
        if (tw >= iw) 
            scale                   = iw / tw;

        double hh                   = getTableHeader().getHeight() * scale;
        double sw                   = tw * scale;
        double sh                   = (getRowHeight() + getRowMargin()) * scale;
        int rowsPerPage             = (int)((ih - hh) / sh);
        double rph                  = rowsPerPage * sh;
        
        if (page >= (int) Math.ceil((double) getRowCount() / rowsPerPage))
            return Printable.NO_SUCH_PAGE;

        g2d.translate(pf.getImageableX(), pf.getImageableY());
        
        g2d.drawString(new StringBuffer("Page: ").append(page + 1).toString(),
            (int) iw / 2 - 35, (int) (ih + fontHeight - fontDesc));

        // Set translate, scale, draw header
        g2d.translate(.0, hh);
        // Shifting down by the header and up by the height of earlier pages puts this page's rows
        // just below the header. The clip, set in scaled units before scaling, keeps other rows
        // from being drawn.
        g2d.translate(.0, -page * rph);
        g2d.setClip(0, (int)(rph * page), (int)Math.ceil(sw), (int)Math.ceil(rph));
        g2d.scale(scale, scale);
        paint(g2d);
        // Undoes the scale and the row shift so the header can be drawn at the top of the
        // imageable area, clipped to its own strip.
        g2d.scale(1/scale, 1/scale);
        g2d.translate(.0, page * rph);
        g2d.translate(.0, -hh);
        g2d.setClip(0, 0, (int)Math.ceil(sw), (int)Math.ceil(hh));
        g2d.scale(scale, scale);
        getTableHeader().paint(g2d);
        
        return Printable.PAGE_EXISTS;
    }
}
