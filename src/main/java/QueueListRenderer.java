/*
 * Draws each queue entry as a label. Entries whose text starts with '^' are shown in bold without
 * the caret, and each cell gets the list's selection or normal background.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class QueueListRenderer extends JLabel implements ListCellRenderer {

    private Color selectionBackground;
    private Color background;

    /**
     * The colors are read once here, so later changes to the list's colors do not reach this
     * renderer.
     */
    public QueueListRenderer(JList list){
        selectionBackground = list.getSelectionBackground();
        background = list.getBackground();
    }

    public Component getListCellRendererComponent(
        JList list,              // the list
        Object value,            // value to display
        int index,               // cell index
        boolean isSelected,      // is the cell selected
        boolean cellHasFocus)    // does the cell have focus
    {
       	String s = value.toString();
       	boolean isBold = false;

		// A leading '^' marks an entry to be shown in bold
		if(s.length() > 0 && s.charAt(0) == '^') {
            s = s.substring(1);
            isBold = true;
        }

		if(isBold) {
            setFont(list.getFont().deriveFont(Font.BOLD));
		} else {
			setFont(list.getFont());
		}

        // A JLabel is transparent by default, so without this the background set below would not
        // show.
        setOpaque(true);
// This runs for every cell painted, so each repaint writes one DEBUG entry per cell.
Logger.Log("Setting line " + index + " to be " + s + ", adjusting = " + ((list.getValueIsAdjusting()) ? "TRUE" : "FALSE") + ", selected = " + ((isSelected) ? "TRUE" : "FALSE"), Logger.DEBUG);
        setText(s);
        setBackground(isSelected ? selectionBackground : background);
        return this;
    }
}
