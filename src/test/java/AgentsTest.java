/*
 * Drives each agent of the Full skin by calling its action, key, mouse and tree handlers directly,
 * then reads the result back from the SoundBridge that all the agents share, so most assertions
 * check what the device holds rather than what the widgets show. setUp fills the queue from one
 * artist's tracks before the skin is built, so the queue tests start from a known three-track
 * order. Several checks poll in short sleeps, because the agents' monitor threads update widgets
 * on their own schedule. tearDown disposes the skin and stops playback, so the next test starts
 * from silence.
 */
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/**
 * The agents of the Full skin, through their own handlers, against the device.
 */
public class AgentsTest extends TestCase {

	SoundBridge bridge;
	/**
	 * The Full skin on default layout 0, 1, 2, 3; the tests cast agents[0] to agents[3] to the
	 * controls, queue, library and remote agents.
	 */
	SoundBridgeUIstd ui;

	// MouseEvent's class is loaded here, before this test's windows show: loaded on the test
	// thread while the toolkit makes mouse events for a new window, the two threads deadlock.
	static {
		new MouseEvent(new javax.swing.JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false);
	}

	/**
	 * Preferences are set before the controller and skin are built, which read them. Disconnecting
	 * and then connecting server 0 puts every test on the same server.
	 */
	protected void setUp() throws Exception {
		SoundBridgeController.preferences = StandIns.preferences();
		bridge = new SoundBridge(StandIns.device(), true);
		bridge.powerOn();
		bridge.disconnectServer();
		bridge.connectServer(0);
		// The queue is cleared first so it holds only the filtered artist's tracks, appended in
		// album-track order.
		bridge.clearQueue();
		bridge.setArtistListFilter("Mira Sol");
		bridge.setTrackListSort("albumTrack");
		bridge.listTracks();
		bridge.queueAppend();
		// Sort goes back to alpha once the queue is built, so later listings made through the
		// library use that order.
		bridge.setTrackListSort("alpha");
		ui = new SoundBridgeUIstd(new SoundBridgeController(), bridge, SoundBridgeUIstd.defaultLayout(0, 1, 2, 3));
	}

	/**
	 * Disposes the skin's windows and stops any playback a test left running.
	 */
	protected void tearDown() {
		ui.dispose();
		bridge.stop();
	}

	/**
	 * Builds the event a real press would send, with the button as source and its own action
	 * command, so no window has to be shown or focused.
	 */
	static void click(java.awt.event.ActionListener aAgent, JButton aButton) {
		aAgent.actionPerformed(new ActionEvent(aButton, ActionEvent.ACTION_PERFORMED, aButton.getActionCommand()));
	}

	/**
	 * For agents that branch on the command string; here the agent itself is the event source.
	 */
	static void command(java.awt.event.ActionListener aAgent, String aCommand) {
		aAgent.actionPerformed(new ActionEvent(aAgent, ActionEvent.ACTION_PERFORMED, aCommand));
	}

	/**
	 * Reads the queue from the device, not from the agent's list, so checks see what the bridge
	 * holds.
	 */
	List<String> queue() {
		return Arrays.asList(bridge.listNowPlayingQueue());
	}

	public void testNowPlayingControlsTheDeviceAndFollowsIt() throws Exception {
		ControlsAgent a = (ControlsAgent) ui.agents[0];
		click(a, a.playButton);
		assertEquals("Play", bridge.getTransportState());
		click(a, a.nextButton);
		assertEquals(1, bridge.getNowPlayingIndex());
		click(a, a.prevButton);
		assertEquals(0, bridge.getNowPlayingIndex());
		click(a, a.pauseButton);
		assertEquals("Pause", bridge.getTransportState());
		// Repeat may step through several states, so the check is only that it changed, not what
		// it became.
		String repeat = bridge.getRepeatStatus();
		click(a, a.repeatButton);
		assertFalse(repeat.equals(bridge.getRepeatStatus()));
		click(a, a.shuffleButton);
		// After the toggle, the shuffle label and the device report the same text.
		assertEquals(a.shuffleStatus.getText(), bridge.getShuffleStatus());
		// The monitor mirrors the device's volume into the slider from its own thread; a pass of it
		// during the drag would send the old volume as part of the drag, so it waits meanwhile.
		a.dmonitor.pause(true);
		// Lets any monitor pass that is already running finish before the slider moves.
		Thread.sleep(2000);
		// The adjusting true/false pair mimics a drag; the assertion expects the device to hold 33
		// once adjusting ends.
		a.volumeSlider.setValueIsAdjusting(true);
		a.volumeSlider.setValue(33);
		a.volumeSlider.setValueIsAdjusting(false);
		a.dmonitor.pause(false);
		assertEquals(33, bridge.getVolume());
		// a two-digit volume keeps the rows at their sizes
		a.validate();
		assertEquals(a.playingTimeBar.getPreferredSize().width, a.playingTimeBar.getWidth());
		assertEquals(150, a.volumeSlider.getWidth());
		// The first press mutes to 0; the second restores the volume from before the mute, 33
		// here.
		click(a, a.speakerButton);
		assertEquals(0, bridge.getVolume());
		click(a, a.speakerButton);
		assertEquals(33, bridge.getVolume());
		click(a, a.stopButton);
		assertEquals("Stop", bridge.getTransportState());
		click(a, a.playButton);
		// Waits up to 50 × 200 ms = 10 s for the time bar to end in the track length 0:05:05, a
		// sign the monitor has read the playing track, before the names are checked.
		for (int i = 0; i < 50 && !a.playingTimeBar.getString().endsWith(" / 0:05:05"); i++) Thread.sleep(200);
		assertEquals("Velvet Morning", a.trackName);
		assertEquals("Mira Sol", a.artistName);
		assertEquals("Sunroom Sessions", a.albumName);
	}

	public void testRemoteDisplayMirrorsTheDevice() throws Exception {
		ControlsAgentRemote r = (ControlsAgentRemote) ui.agents[3];
		click(r, r.playButton);
		assertEquals("Play", bridge.getTransportState());
		click(r, r.stopButton);
		// A separate DisplayStreamer on the same bridge; its display2pixels frame is what the
		// remote canvas must catch up to within 10 s.
		DisplayStreamer device = new DisplayStreamer(bridge, null, 280, 16, 2);
		int[] expected = device.display2pixels();
		for (int i = 0; i < 50 && !Arrays.equals(expected, r.remoteDisplay.pixels); i++) Thread.sleep(200);
		assertTrue(Arrays.equals(expected, r.remoteDisplay.pixels));
		// the album title of a known artist asks for the cover
		AlbumArtAgent art = new AlbumArtAgent(bridge);
		r.setAlbumArtAgent(art);
		r.setArtistTitle("Mira Sol");
		r.setAlbumTitle("Sunroom Sessions");
		// Artist and album words are joined with + into one keyword string.
		assertEquals("Mira+Sol+Sunroom+Sessions", art.previousKeywords);
		// Closing the frame must end both threads; each join waits up to 2 s.
		r.doDefaultCloseAction();
		r.ds.join(2000);
		r.dmonitor.join(2000);
		assertFalse(r.ds.isAlive() || r.dmonitor.isAlive());
		// an M500 gets a display too
		SoundBridge m500 = new SoundBridge(StandIns.device(), true);
		// The model number is forced, so the remote agent is built for that model.
		m500.modelNumber = "M500";
		ControlsAgentRemote small = new ControlsAgentRemote(m500);
		assertNotNull(small.remoteDisplay);
		small.doDefaultCloseAction();
	}

	public void testAudioQueueFollowsAndEditsTheDeviceQueue() throws Exception {
		AudioQueue q = (AudioQueue) ui.agents[1];
		bridge.playIndex(1);
		// After playIndex(1) and a refresh, row 1 carries the >> marker of the playing track.
		q.refresh();
		ListModel model = q.queueList.getModel();
		assertEquals(">> Copper Kettle", model.getElementAt(1));
		q.queueList.setSelectedIndex(0);
		// Down on row 0 swaps it with row 1: Velvet, Copper, Late becomes Copper, Velvet, Late.
		click(q, q.downButton);
		assertEquals(Arrays.asList("Copper Kettle", "Velvet Morning", "Late Tram"), queue());
		q.queueList.setSelectedIndex(2);
		// Ctrl+Up on key release moves row 2 up by one: Copper, Velvet, Late becomes Copper, Late,
		// Velvet.
		q.keyReleased(new KeyEvent(q.queueList, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		assertEquals(Arrays.asList("Copper Kettle", "Late Tram", "Velvet Morning"), queue());
		q.queueList.setSelectedIndex(2);
		command(q, "playTrack");
		assertEquals(2, bridge.getNowPlayingIndex());

		File saved = File.createTempFile("queue", ".xml");
		// The temporary file is the answer to the save prompt; the XML written there opens with an
		// audioqueue element naming the connected server.
		StandIns.answer(saved);
		command(q, "saveQueue");
		assertTrue(Files.readString(saved.toPath()).startsWith("<audioqueue server=\"Living Room PC\">"));
		q.queueList.setSelectedIndex(0);
		// One deletion by command and one by the Delete key, both on row 0, turn Copper, Late,
		// Velvet into Velvet alone.
		command(q, "deleteTrack");
		q.queueList.setSelectedIndex(0);
		q.keyReleased(new KeyEvent(q.queueList, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals(Arrays.asList("Velvet Morning"), queue());
		command(q, "clearQueue");
		assertEquals(0, queue().size());
		StandIns.answer(saved);
		// Opening the file saved above restores the three tracks in their saved order.
		command(q, "openSavedQueue");
		assertEquals(Arrays.asList("Copper Kettle", "Late Tram", "Velvet Morning"), queue());
		// the monitor draws the same queue again after it has shown the queue cleared
		for (int i = 0; i < 60 && q.queueList.getModel().getSize() < 3; i++) Thread.sleep(200);
		// Clearing and reopening again checks that the list leaves the empty state and shows the
		// three rows once more.
		command(q, "clearQueue");
		for (int i = 0; i < 60 && q.queueList.getModel().getSize() > 0; i++) Thread.sleep(200);
		StandIns.answer(saved);
		command(q, "openSavedQueue");
		for (int i = 0; i < 60 && q.queueList.getModel().getSize() == 0; i++) Thread.sleep(200);
		assertEquals(3, q.queueList.getModel().getSize());

		// A saved queue that names a server other than the connected one.
		Files.writeString(saved.toPath(), "<audioqueue server=\"Attic\"><track title=\"Late Tram\"></track></audioqueue>");
		StandIns.answer(saved);
		// Runs on its own thread so the test can answer the server message while the open is under
		// way; the queue then keeps its three tracks.
		new Thread(() -> command(q, "openSavedQueue")).start();
		Thread.sleep(2000);
		StandIns.answer(null);   // "Server "Attic" is not available"
		Thread.sleep(1000);
		assertEquals(3, queue().size());
		// a title with ": " in it is read whole, and the monitor's queue keeps no marker
		assertEquals("Live: Vol 2", q.lookup(new String[] { "title: Live: Vol 2" }, "title"));
		String[] tracks = { "Copper Kettle", "Late Tram" };
		// The array passed in still reads Late Tram at index 1 afterwards, with no >> added.
		q.monitor.setQueue(tracks, 1);
		assertEquals("Late Tram", tracks[1]);
	}

	public void testMusicLibraryBrowsesServersAndQueues() throws Exception {
		MusicLibraryAgent m = (MusicLibraryAgent) ui.agents[2];
		// Six entries in the server list; index 0 is the Disconnected entry used at the end of
		// this test.
		assertEquals(6, m.serverlist.getItemCount());
		m.serverlist.setSelectedIndex(5);
		// Switching server rebuilds the artist tree, whose root shows its child count, 2 here.
		m.serverlist.setSelectedIndex(3);
		assertEquals("Artist List (2)", m.treeModel[0].getRoot().toString());
		// the Album tab is the tree built last; Internet Radio lists its presets all the same
		m.tabbedPane.setSelectedIndex(1);
		m.serverlist.setSelectedIndex(5);
		DefaultMutableTreeNode presets = (DefaultMutableTreeNode) m.treeModel[5].getRoot();
		assertTrue(presets.getChildCount() >= 3);
		assertEquals("Radio (" + presets.getChildCount() + ")", presets.toString());
		m.serverlist.setSelectedIndex(2);
		m.tabbedPane.setSelectedIndex(1);
		// On server 2 the Album tab's root counts five albums.
		assertEquals("Album List (5)", m.treeModel[1].getRoot().toString());

		m.tabbedPane.setSelectedIndex(0);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) m.treeModel[0].getRoot();
		DefaultMutableTreeNode artist = (DefaultMutableTreeNode) root.getChildAt(3);
		MouseEvent click = new MouseEvent(m, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false, MouseEvent.BUTTON1);
		// A double click on an artist fills its node with All Tracks followed by its albums.
		m.libraryTreeDoubleClick(1, new TreePath(artist.getPath()), click);
		assertEquals("[All Tracks, Coastline, Tidewater]", Arrays.toString(java.util.Collections.list(artist.children()).toArray()));
		DefaultMutableTreeNode album = (DefaultMutableTreeNode) artist.getChildAt(1);
		m.libraryTreeDoubleClick(2, new TreePath(album.getPath()), click);
		assertEquals("Salt Wind", album.getChildAt(1).toString());

		bridge.clearQueue();
		// The commands below act on actionItemName and actionItemObject, which are set here by
		// hand.
		m.actionItemName = "Coastline";
		command(m, "Play album now");
		assertEquals(Arrays.asList("Blue Horizon", "Salt Wind", "Lighthouse Keeper"), queue());
		m.actionItemObject = new infoObject("Playlist", "Road Trip", 1);
		command(m, "Add playlist to queue");
		// Playlist tracks come after the three album tracks, at indexes 3 to 6.
		assertEquals(Arrays.asList("Dust and Neon", "Night Ferry", "Porch Light", "Blue Horizon"), queue().subList(3, 7));
		m.actionItemName = "Frost Waltz";
		m.actionItemObject = new infoObject("Track", "Frost Waltz");
		command(m, "Add & Play now");
		// Frost Waltz is appended at index 7 and played there.
		assertEquals(7, bridge.getNowPlayingIndex());

		m.tabbedPane.setSelectedIndex(3);
		// The search answer "night" puts one track in treeModel[6]; an empty answer leaves that
		// result as it was.
		StandIns.answer("night");
		click(m, m.searchButton);
		assertEquals("Tracks (1)", m.treeModel[6].getRoot().toString());
		m.tabbedPane.setSelectedIndex(3);
		StandIns.answer("");
		click(m, m.searchButton);
		assertEquals("Tracks (1)", m.treeModel[6].getRoot().toString());

		int queued = queue().size();
		// The answer 2 is the number of random songs, and the queue grows by exactly that many.
		StandIns.answer("2");
		command(m, "randomSongs");
		assertEquals(queued + 2, queue().size());

		StandIns.answer(null);
		// After testing, the list draws its entries with ServerListRenderer, workingServers holds
		// one mark for each of the bridge's four servers, and the bridge is back on the server it
		// had.
		command(m, "testServers");
		assertTrue(m.serverlist.getRenderer() instanceof ServerListRenderer);
		assertEquals(4, m.workingServers.length);
		assertEquals("Name: Living Room PC", bridge.getActiveServerInfo()[1]);

		// the header row acts on nothing
		m.libraryTreeSingleClick(0, new TreePath(m.treeModel[0].getRoot()), click);
		// A click or double click on the root row changes nothing.
		m.libraryTreeDoubleClick(0, new TreePath(m.treeModel[0].getRoot()), click);
		// "-- Disconnected --" disconnects, and connects to nothing
		Thread choose = new Thread(() -> m.serverlist.setSelectedIndex(0));
		choose.start();
		choose.join(5000);
		assertFalse(choose.isAlive());
		assertEquals("GenericError", bridge.getConnectedServer());
	}

	public void testMusicLibraryStartedOnRadioTakesAServerThatCannotBrowse() throws Exception {
		// On server 3 the library opens on tab 5, the tab whose tree lists radio presets in the
		// other test.
		bridge.connectServer(3);
		MusicLibraryAgent m = new MusicLibraryAgent(bridge, ui);
		assertEquals(5, m.tabbedPane.getSelectedIndex());
		StandIns.answer(null);   // "This server does not support queries."
		// Server 4 cannot be browsed; after its message, the bridge is still on it and tab 5 stays
		// selected.
		m.serverlist.setSelectedIndex(4);
		assertEquals("Name: Guest Laptop", bridge.getActiveServerInfo()[1]);
		assertEquals(5, m.tabbedPane.getSelectedIndex());
	}

	/**
	 * Finds a direct child by its shown title, or returns null when none matches.
	 */
	static DefaultMutableTreeNode child(Object aNode, String aTitle) {
		for (Object c : java.util.Collections.list(((DefaultMutableTreeNode) aNode).children()))
			if (c.toString().equals(aTitle)) return (DefaultMutableTreeNode) c;
		return null;
	}

	public void testMusicLibraryQueuesAlbumTracksGenresAndPresets() throws Exception {
		MusicLibraryAgent m = (MusicLibraryAgent) ui.agents[2];
		MouseEvent click = new MouseEvent(m, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false, MouseEvent.BUTTON1);
		// A button-3 popup click picks the node that the popup commands then act on.
		MouseEvent popup = new MouseEvent(m, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, true, MouseEvent.BUTTON3);
		DefaultMutableTreeNode artist = child(m.treeModel[0].getRoot(), "Mira Sol");
		m.libraryTreeDoubleClick(0, new TreePath(artist.getPath()), click);
		DefaultMutableTreeNode album = child(artist, "Sunroom Sessions");
		m.libraryTreeDoubleClick(0, new TreePath(album.getPath()), click);
		bridge.clearQueue();
		// A double click on a track queues that one track.
		m.libraryTreeDoubleClick(0, new TreePath(child(album, "Velvet Morning").getPath()), click);
		assertEquals(Arrays.asList("Velvet Morning"), queue());

		m.tabbedPane.setSelectedIndex(2);
		DefaultMutableTreeNode jazz = child(m.treeModel[2].getRoot(), "Jazz");
		m.libraryTreeDoubleClick(0, new TreePath(jazz.getPath()), click);
		DefaultMutableTreeNode all = child(jazz, "All Tracks");
		bridge.clearQueue();
		m.libraryTreeSingleClick(0, new TreePath(all.getPath()), popup);
		command(m, "Add all tracks to queue");
		assertEquals(Arrays.asList("Copper Kettle", "Late Tram", "Velvet Morning"), queue());
		m.libraryTreeDoubleClick(0, new TreePath(all.getPath()), click);
		m.libraryTreeDoubleClick(0, new TreePath(child(all, "Late Tram").getPath()), click);
		assertEquals("Late Tram", queue().get(3));
		m.libraryTreeSingleClick(0, new TreePath(jazz.getPath()), popup);
		command(m, "Add entire genre to queue");
		// 7 = the genre's 3 All Tracks + Late Tram + the genre's 3 tracks again.
		assertEquals(7, queue().size());

		m.serverlist.setSelectedIndex(5);
		DefaultMutableTreeNode preset = child(m.treeModel[5].getRoot(), "Smooth Lounge");
		m.libraryTreeSingleClick(0, new TreePath(preset.getPath()), popup);
		command(m, "Play station");
		// Play station tunes the preset; the device's track info then carries its title.
		assertTrue(Arrays.asList(bridge.getCurrentTrackInfo()).contains("title: Smooth Lounge"));
	}
}
