/*
 * Opens skins through SoundBridgeController.changeUI and checks which agents each one builds, that
 * calls made on the skin reach those agents and the bridge, and that the chosen skin is stored in
 * the preferences. The custom skin and saved layouts are rebuilt from encoded layouts kept in the
 * preferences. Colours are stored as ints and must reach the agents' panes and the remote display.
 * setUp connects the controller's bridge to server 0 before any skin opens; tearDown disposes
 * whichever skin is open last.
 */
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import junit.framework.TestCase;

/**
 * The skins as SoundBridgeController opens and swaps them, their agents, the calls they forward
 * to them, saved layouts and stored colours.
 */
public class SkinsTest extends TestCase {

	SoundBridgeController controller;

	protected void setUp() throws Exception {
		SoundBridgeController.preferences = StandIns.preferences();
		controller = new SoundBridgeController();
		controller.bridge = new SoundBridge(StandIns.device(), true);
		controller.bridge.powerOn();
		controller.bridge.disconnectServer();
		controller.bridge.connectServer(0);
	}

	protected void tearDown() {
		controller.ui.dispose();
	}

	public void testSkinsSwapAndForwardToTheirAgents() throws Exception {
		// Medium builds the controls, queue and library agents and leaves slot 3 empty.
		controller.changeUI("Medium");
		SoundBridgeUIstd ui = (SoundBridgeUIstd) controller.ui;
		assertTrue(ui.agents[0] instanceof ControlsAgent);
		assertTrue(ui.agents[1] instanceof AudioQueue);
		assertTrue(ui.agents[2] instanceof MusicLibraryAgent);
		assertNull(ui.agents[3]);
		assertEquals("Living Room PC", ui.getServerName());

		// setServer switches the bridge too, as the active server info shows.
		ui.setServer("Den Server");
		assertEquals("Den Server", ui.getServerName());
		assertEquals("Name: Den Server", controller.bridge.getActiveServerInfo()[1]);

		controller.bridge.clearQueue();
		controller.bridge.searchTracks("Old Mill Road");
		controller.bridge.queueAndPlay(0);
		// The refresh marks the playing track with >> in the queue agent.
		ui.refreshQueueWidget();
		AudioQueue queue = (AudioQueue) ui.agents[1];
		assertEquals(">> Old Mill Road", queue.queueList.getModel().getElementAt(0));

		ui.setAlbumArtURL(getClass().getResource("/album.png").toString());  // no art agent: nothing happens
		ControlsAgent nowPlaying = (ControlsAgent) ui.agents[0];
		controller.changeUI("Full");
		// the closed skin's monitors stop polling
		nowPlaying.dmonitor.join(2000);
		queue.monitor.join(2000);
		assertFalse(nowPlaying.dmonitor.isAlive() || queue.monitor.isAlive());
		ui = (SoundBridgeUIstd) controller.ui;
		// Full builds seven agents, art at index 6, which shows the image the URL points to.
		assertEquals(7, java.util.Arrays.stream(ui.agents).filter(a -> a != null).count());
		ui.setAlbumArtURL(getClass().getResource("/album.png").toString());
		JLabel art = (JLabel) ((AlbumArtAgent) ui.agents[6]).getContentPane().getComponent(0);
		assertTrue(art.getIcon() instanceof ImageIcon);

		controller.changeUI("Small");
		assertTrue(controller.ui instanceof SoundBridgeUISmall);
		// Opening a skin stores its name as the skin preference.
		assertEquals("Small", SoundBridgeController.preferences.get("skin", ""));
		controller.bridge.stop();
	}

	public void testCustomSkinAndSavedLayouts() {
		// A custom layout holding only agents 2 and 6.
		SoundBridgeController.preferences.put("customLayout", SoundBridgeUIstd.defaultLayout(2, 6).encode());
		controller.changeUI("Custom");
		SoundBridgeUIstd ui = (SoundBridgeUIstd) controller.ui;
		assertNull(ui.agents[0]);
		assertNotNull(ui.agents[6]);
		ui.agents[6].setBounds(10, 20, 200, 150);
		ui.saveLayout("Art");
		// After agent 2 is closed, the second saved layout holds art only.
		ui.agents[2].doDefaultCloseAction();
		ui.saveLayout("Art only");
		controller.changeUI("Art");
		ui = (SoundBridgeUIstd) controller.ui;
		assertNotNull(ui.agents[2]);
		// Opening the saved layout brings back the library and the art agent's bounds.
		assertEquals(new java.awt.Rectangle(10, 20, 200, 150), ui.agents[6].getBounds());
		assertEquals(2, ui.layoutNames().length);
		// the close box deletes nothing
		DeleteLayoutDialog closed = new DeleteLayoutDialog(ui, controller.bridge, ui.layoutNames());
		// WINDOW_DESTROY leaves getDeletedLayout at -1.
		closed.handleEvent(new java.awt.Event(closed, java.awt.Event.WINDOW_DESTROY, null));
		assertEquals(-1, closed.getDeletedLayout());
		ui.deleteLayout(0);
		assertEquals(java.util.Arrays.asList("Art only"), java.util.Arrays.asList(ui.layoutNames()));
		// a deleted or unknown layout opens the Full skin
		controller.changeUI("Art");
		assertNotNull(((SoundBridgeUIstd) controller.ui).agents[0]);
	}

	public void testStoredColoursReachTheAgents() {
		AppPreferences prefs = SoundBridgeController.preferences;
		// Each colour is stored as the int from Color.hashCode, which is its RGB value.
		prefs.put("nppColor", String.valueOf(Color.ORANGE.hashCode()));
		prefs.put("mlpColor", String.valueOf(Color.PINK.hashCode()));
		prefs.put("rdColor", String.valueOf(Color.BLUE.hashCode()));
		prefs.put("rdpColor", String.valueOf(Color.YELLOW.hashCode()));
		controller.changeUI("Full");
		SoundBridgeUIstd ui = (SoundBridgeUIstd) controller.ui;
		assertEquals(Color.ORANGE, ui.agents[0].getContentPane().getBackground());
		assertEquals(Color.PINK, ui.agents[2].getContentPane().getBackground());
		DisplayCanvas display = ((ControlsAgentRemote) ui.agents[3]).remoteDisplay;
		assertEquals(Color.BLUE, display.getBackground());
		assertEquals(Color.YELLOW, display.pixelColor);
		prefs.put("qpColor", String.valueOf(Color.CYAN.hashCode()));
		// applyColors picks up a colour stored after the skin was opened.
		ui.applyColors();
		assertEquals(Color.CYAN, ui.agents[1].getContentPane().getBackground());
	}
}
