/*
 * Checks the small helpers the windows are built on, each in isolation: settings written to a
 * properties file, the agent layout's bounds, ParagraphLayout's label and field columns,
 * DisplayCanvas turning pixel bytes into lit dots, and the colours ServerListRenderer gives tested
 * servers.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;

import junit.framework.TestCase;

/**
 * The helpers the windows rest on: stored settings, paragraph rows, the display canvas and the
 * server list marks.
 */
public class LayoutAndDisplayTest extends TestCase {

	public void testPreferencesSurviveReload() throws Exception {
		// Deleting the new temporary file leaves a path with no file, so the first read falls back
		// to the default.
		File file = File.createTempFile("sbc", ".properties");
		file.delete();
		AppPreferences prefs = new AppPreferences(file);
		assertEquals("600", prefs.get("idleTime", "600"));
		prefs.put("idleTime", "30");
		// A second instance on the same file reads 30, so put writes the value through to the
		// file.
		assertEquals("30", new AppPreferences(file).get("idleTime", "600"));
	}

	public void testLayoutHandsBackItsLargestEdges() {
		AgentLayout layout = new AgentLayout(800, 600);
		layout.addAgent(0, 10, 20, 300, 200);
		layout.addAgent(2, 400, 0, 100, 50);
		int[] width = new int[1], height = new int[1];
		// The largest edges are x+width 400+100 = 500 and y+height 20+200 = 220.
		layout.getMaxDimensions(width, height);
		assertEquals(500, width[0]);
		assertEquals(220, height[0]);
	}

	public void testParagraphRows() {
		Panel p = new Panel(new ParagraphLayout());
		JLabel name = new JLabel("Station Name:");
		JButton field = new JButton("field"), more = new JButton("more"), ok = new JButton("OK");
		JLabel url = new JLabel("URL:");
		p.add(name, ParagraphLayout.NEW_PARAGRAPH);
		p.add(field);
		p.add(more);
		p.add(url, ParagraphLayout.NEW_PARAGRAPH);
		p.add(ok, ParagraphLayout.NEW_LINE);
		// Sized to its preferred size so doLayout places every row.
		p.setSize(p.getPreferredSize());
		p.doLayout();
		// labels end at one column, fields start after it, rows go down
		assertEquals(name.getX() + name.getWidth(), url.getX() + url.getWidth());
		assertTrue(field.getX() >= name.getX() + name.getWidth());
		assertEquals(field.getY(), more.getY());
		assertTrue(more.getX() > field.getX());
		assertTrue(url.getY() > field.getY());
		assertTrue(ok.getY() > url.getY());
		assertEquals(field.getX(), ok.getX());
	}

	public void testDisplayCanvasPaintsPixelBytes() {
		DisplayCanvas canvas = new DisplayCanvas(2, 280, 16, Color.GREEN);
		canvas.setSize(280, 16);
		int[] pixels = new int[560];
		pixels[3] = 0x81;          // line 0, column 3: rows 0 and 7
		pixels[280 + 5] = 0x02;    // line 1, column 5: row 9
		canvas.setPixelData(pixels);
		BufferedImage img = new BufferedImage(280, 16, BufferedImage.TYPE_INT_RGB);
		canvas.paintComponent(img.getGraphics());
		assertEquals(Color.GREEN.getRGB(), img.getRGB(3, 0));
		assertEquals(Color.GREEN.getRGB(), img.getRGB(3, 7));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(3, 1));
		assertEquals(Color.GREEN.getRGB(), img.getRGB(5, 9));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(5, 1));
	}

	public void testServerListMarksTestedServers() {
		ServerListRenderer renderer = new ServerListRenderer(new int[] { 1, 0 });
		JList list = new JList();
		// Index 2 maps to mark[0] = 1 and draws green; index 3 maps to mark[1] = 0 and draws red;
		// index 1 has no mark and keeps the list's colour.
		Component working = renderer.getListCellRendererComponent(list, "Den", 2, false, false);
		assertEquals(new Color(0, 128, 0), working.getForeground());
		Component failed = renderer.getListCellRendererComponent(list, "Guest", 3, false, false);
		assertEquals(Color.RED, failed.getForeground());
		Component fixed = renderer.getListCellRendererComponent(list, "unknown", 1, false, false);
		assertEquals(list.getForeground(), fixed.getForeground());
	}
}
