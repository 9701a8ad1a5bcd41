/*
 * Paints a 100 by 100 placeholder at the position Swing passes in, and reports that same size so
 * layouts reserve exactly the painted area.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Shown where there is no album art: a white square crossed out in red.
 */
public class MissingIcon implements Icon {

	int width = 100;
	int height = 100;

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Draws on a copy of the Graphics so the colours and the 4-pixel stroke set here do not
		// leak to the caller; dispose releases the copy.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(x + 1, y + 1, width - 2, height - 2);
		g2d.setColor(Color.GRAY);
		g2d.drawRect(x + 1, y + 1, width - 2, height - 2);
		g2d.setColor(Color.RED);
		g2d.setStroke(new BasicStroke(4));
		// Each red diagonal is inset 10 pixels from its corners, e.g. from (x + 10, y + 10) to (x
		// + 90, y + 90).
		g2d.drawLine(x + 10, y + 10, x + width - 10, y + height - 10);
		g2d.drawLine(x + 10, y + height - 10, x + width - 10, y + 10);
		g2d.dispose();
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
