/*
 * Drives the small skin's utility menu by passing command strings to its actionPerformed and
 * checks each effect on the device: power, URL playback, scrolled messages, visualizer mode,
 * restart, the default bridge and the skin switch. Changes to the device display are read through
 * a second SoundBridge connection, polled in short sleeps because the display updates on its own.
 * sbInformation's HTML and the picture drawn from an image file are checked against the device
 * too. setUp sets controller.ui by hand, because the skin is not opened through changeUI.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * The small skin's utility menu, through its own handler, against the device.
 */
public class SmallSkinTest extends TestCase {

	SoundBridgeController controller;
	SoundBridge bridge;
	SoundBridgeUISmall ui;

	protected void setUp() throws Exception {
		SoundBridgeController.preferences = StandIns.preferences();
		controller = new SoundBridgeController();
		bridge = controller.bridge = new SoundBridge(StandIns.device(), true);
		bridge.powerOn();
		ui = new SoundBridgeUISmall(controller, bridge);
		controller.ui = ui;
	}

	protected void tearDown() {
		controller.ui.dispose();
	}

	void menu(String aCommand) {
		ui.actionPerformed(new ActionEvent(ui, ActionEvent.ACTION_PERFORMED, aCommand));
	}

	public void testVolumeRowKeepsItsSizes() {
		// A three-digit volume must not widen the time bar or the 150-pixel slider.
		ui.setVolume(100);
		ui.validate();
		assertEquals(ui.playingTimeBar.getPreferredSize().width, ui.playingTimeBar.getWidth());
		assertEquals(150, ui.volumeSlider.getWidth());
	}

	public void testUtilityMenuReachesTheBridge() throws Exception {
		menu("Power Off");
		assertFalse(bridge.power());
		menu("Power On");
		assertTrue(bridge.power());

		StandIns.answer("http://streams.local/test");
		menu("Play a URL");
		assertTrue(Arrays.asList(bridge.getCurrentTrackInfo()).contains("playlistURL: http://streams.local/test"));
		bridge.stop();

		// A second connection reads the display without going through the skin.
		SoundBridge watcher = new SoundBridge(StandIns.device());
		String before = watcher.getDisplayData();
		// An empty message sends nothing, so the display still matches after 1 s.
		StandIns.answer("");
		menu("Scroll a message");
		Thread.sleep(1000);
		assertEquals(before, watcher.getDisplayData());
		StandIns.answer("Hello there");
		menu("Scroll a message");
		String scrolled = before;
		// Polls up to 20 × 250 ms = 5 s for the scrolled message to change the display.
		for (int i = 0; i < 20 && scrolled.equals(before); i++) {
			Thread.sleep(250);
			scrolled = watcher.getDisplayData();
		}
		assertFalse(scrolled.equals(before));

		menu("setVisualizer Spectrum");
		menu("Partial Size");
		// The device's visualizer list confirms that Partial Size set the partial mode.
		String visualizers = Arrays.toString(bridge.rcp.issueMMCCommand("ListVisualizers", "ListResultEnd"));
		assertTrue(visualizers.contains("VisualizerMode partial"));
		menu("Visualizer Off");

		menu("Attract Attention");
		menu("Set Alarms");
		menu("Set Sleep Timer");
		menu("Restart SoundBridge");
		// A restart leaves an uptime under 5 s.
		assertTrue(bridge.uptimeSeconds() < 5);

		menu("Set this SoundBridge as Default");
		// The default bridge is stored as this device's address.
		assertEquals(StandIns.device(), SoundBridgeController.preferences.get("bridgeIPAddress", ""));

		// Choosing a default skin also switches to it and stores it.
		menu("Default: Medium");
		assertTrue(controller.ui instanceof SoundBridgeUIstd);
		assertEquals("Medium", SoundBridgeController.preferences.get("skin", ""));
	}

	public void testSoundBridgeInformation() {
		String html = new sbInformation(ui, bridge).textBox.getText();
		// The information box lists model, firmware, power state and each network interface.
		assertTrue(html.contains("M1000"));
		assertTrue(html.contains("3.0.44"));
		assertTrue(html.contains("powered on"));
		assertTrue(html.contains("eth0: enabled"));
		assertTrue(html.contains("MAC Address: 00:0d:4b:10:20:30"));
		assertTrue(html.contains("DNS 2: 0.0.0.0"));
		assertTrue(html.contains("wlan0: disabled"));
	}

	public void testDrawAPicture() throws Exception {
		BufferedImage image = new BufferedImage(56, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 56, 16);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 2, 16);      // the left 10 of 280 display columns
		File file = File.createTempFile("picture", ".png");
		ImageIO.write(image, "png", file);

		// Server 0 with one artist's tracks playing, so the next button later has a track to move
		// to.
		bridge.disconnectServer();
		bridge.connectServer(0);
		bridge.setArtistListFilter("Mira Sol");
		bridge.listTracks();
		bridge.queueAndPlay(0);
		StandIns.answer(file.getPath());
		menu("Draw a picture");
		SoundBridge watcher = new SoundBridge(StandIns.device());
		String data = "";
		for (int i = 0; i < 40 && !data.startsWith("ffff"); i++) {
			Thread.sleep(250);
			data = watcher.getDisplayData();
		}
		// One ff byte for each of the ten columns drawn black, then 00 for the first white one.
		assertTrue(data.startsWith("ffffffffffffffffffff00"));
		// the window's own connection stays free while the picture shows
		ui.actionPerformed(new ActionEvent(ui.nextButton, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(1, bridge.getNowPlayingIndex());
		// Waits up to 15 s for the picture to leave the display.
		for (int i = 0; i < 60 && data.startsWith("ffff"); i++) {
			Thread.sleep(250);
			data = watcher.getDisplayData();
		}
		assertFalse(data.startsWith("ffffffffffffffffffff00"));
		bridge.stop();
	}
}
