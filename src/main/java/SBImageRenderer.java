import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Draws an image file on the bridge display: scaled to the model's display, each run of dark
 * pixels of a row becomes one sketch line. The picture stays up for the given seconds, then
 * sketch mode is left.
 */
public class SBImageRenderer extends Thread {

	SoundBridge bridge;
	String filename;
	int time;

	public SBImageRenderer(SoundBridge aBridge, String aFilename, int aTime) {
		bridge = aBridge;
		filename = aFilename;
		time = aTime;
	}

	public void run() {
		BufferedImage image;
		try {
			image = ImageIO.read(new File(filename));
		} catch (Exception ex) {
			image = null;
		}
		if (image == null) {
			Logger.Log("Cannot read image " + filename, Logger.ERROR);
			return;
		}
		String model = bridge.modelNumber();
		int width = 512, height = 32;
		if (model.equals("M1000") || model.equals("M1001")) {
			width = 280;
			height = 16;
		}
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();

		bridge.sketch(true);
		bridge.sketchclear();
		bridge.sketchcolor(1);
		for (int y = 0; y < height; y++) {
			int start = -1;
			for (int x = 0; x <= width; x++) {
				boolean dark = false;
				if (x < width) {
					int rgb = scaled.getRGB(x, y);
					int grey = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
					dark = grey < 128;
				}
				if (dark && start < 0) start = x;
				if (!dark && start >= 0) {
					if (start == x - 1) bridge.sketchpoint(start, y);
					else bridge.sketchline(start, y, x - 1, y);
					start = -1;
				}
			}
		}
		try {
			sleep(time * 1000L);
		} catch (InterruptedException ex) {
		}
		bridge.sketch(false);
	}
}
