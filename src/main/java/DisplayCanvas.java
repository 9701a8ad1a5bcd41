import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints the bridge display. The pixel data holds one byte per column of each text line: entry
 * line * width + x, bit k being the pixel at row line * 8 + k. The picture is scaled to the
 * component's size.
 */
public class DisplayCanvas extends JComponent {

	int lines;
	int width;
	int height;
	Color pixelColor;
	int[] pixels;

	public DisplayCanvas(int aLines, int aWidth, int aHeight, Color aPixelColor) {
		lines = aLines;
		width = aWidth;
		height = aHeight;
		pixelColor = aPixelColor;
		pixels = new int[aWidth * aLines];
		setBackground(Color.BLACK);
		setOpaque(true);
	}

	public void setPixelData(int[] aPixels) {
		pixels = aPixels;
		repaint();
	}

	public void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(pixelColor);
		double sx = (double) getWidth() / width;
		double sy = (double) getHeight() / height;
		for (int line = 0; line < lines; line++) {
			for (int x = 0; x < width; x++) {
				int b = pixels[line * width + x];
				for (int k = 0; k < 8; k++) {
					if ((b & (1 << k)) != 0) {
						int y = line * 8 + k;
						g.fillRect((int) (x * sx), (int) (y * sy),
								(int) Math.ceil(sx), (int) Math.ceil(sy));
					}
				}
			}
		}
	}
}
