/*
 * Exercises SoundBridge against the device that StandIns.device() starts or finds on port 4444.
 * Each test gets a new controlling bridge from setUp, powered on and connected to server 0. The
 * tests then check transport, volume and modes, library lists with filters and sorts, the
 * now-playing queue, servers, presets and the working song, and sketch drawing read back through
 * DisplayStreamer. The device keeps its state between connections, so some tests put settings back
 * before they end: repeat and shuffle off, playback stopped.
 */
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The SoundBridge calls the windows rest on, through a controlling connection to the device.
 */
public class SoundBridgeTest extends TestCase {

	/**
	 * Rebuilt by setUp before every test; the true argument gives the bridge that the tests send
	 * commands through.
	 */
	SoundBridge bridge;

	/**
	 * Disconnecting first and then connecting to server 0 puts the connection in a known state,
	 * whatever server an earlier test such as testServers left connected.
	 */
	protected void setUp() throws Exception {
		bridge = new SoundBridge(StandIns.device(), true);
		bridge.powerOn();
		bridge.disconnectServer();
		assertTrue(bridge.connectServer(0));
	}

	public void testPowerAndTransport() {
		// The artist filter and listTracks leave a current track list, so queueAndPlay(0) has an
		// entry 0 to start from.
		bridge.setArtistListFilter("Mira Sol");
		bridge.listTracks();
		bridge.queueAndPlay(0);
		assertEquals("Play", bridge.getTransportState());
		bridge.pause();
		assertEquals("Pause", bridge.getTransportState());
		bridge.play();
		assertEquals("Play", bridge.getTransportState());
		bridge.stop();
		assertEquals("Stop", bridge.getTransportState());
		bridge.powerOff();
		assertFalse(bridge.power());
		bridge.powerOn();
		assertTrue(bridge.power());
		// a bridge that does not control sends nothing
		SoundBridge watcher = new SoundBridge();
		// Both bridges share one rcp connection, so a command the watcher sent would reach the
		// device; power still on at the next assert shows that none did.
		watcher.rcp = bridge.rcp;
		watcher.powerOff();
		assertTrue(bridge.power());
	}

	public void testVolumeShuffleRepeat() {
		bridge.setVolume(37);
		assertEquals(37, bridge.getVolume());
		bridge.shuffle("on");
		assertEquals("on", bridge.getShuffleStatus());
		// Shuffle and repeat are turned off again so later tests start with neither.
		bridge.shuffle("off");
		bridge.repeat("off");
		// Starting from "off", "cycle" steps to the next mode, which is "all".
		bridge.repeat("cycle");
		assertEquals("all", bridge.getRepeatStatus());
		bridge.repeat("off");
	}

	public void testListsSearchesAndFilters() {
		assertEquals(Arrays.asList("Kit Calder", "Mira Sol", "Northfield Quartet", "The Harbor Lights"),
				Arrays.asList(bridge.listArtists()));
		bridge.setArtistListFilter("The Harbor Lights");
		// The filter narrows the next list only: the unfiltered album list that follows has all 5
		// albums.
		assertEquals(Arrays.asList("Coastline", "Tidewater"), Arrays.asList(bridge.listAlbums()));
		// the filter served one list only
		assertEquals(5, bridge.listAlbums().length);
		bridge.setGenreListFilter("Jazz");
		assertEquals(Arrays.asList("Mira Sol"), Arrays.asList(bridge.listArtists()));
		// The Jazz filter was used up by listArtists, so the genre and track lists are complete
		// again.
		assertEquals(4, bridge.listGenres().length);
		assertEquals(12, bridge.listTracks().length);
		assertEquals(12, bridge.numberOfTracks());
		bridge.setAlbumListFilter("Coastline");
		bridge.setTrackListSort("albumTrack");
		// With the albumTrack sort the Coastline tracks come in track-number order, not
		// alphabetical order (Lighthouse Keeper would be second).
		assertEquals(Arrays.asList("Blue Horizon", "Salt Wind", "Lighthouse Keeper"), Arrays.asList(bridge.listTracks()));
		bridge.setTrackListSort("alpha");
		bridge.setAlbumListFilter("Winter Suite");
		// The search matches "waltz" without regard to case, within the Winter Suite album filter.
		assertEquals(Arrays.asList("Frost Waltz"), Arrays.asList(bridge.searchTracks("waltz")));
		assertEquals(Arrays.asList("Sunday Morning", "Road Trip"), Arrays.asList(bridge.listPlaylists()));
		// Index 1 is Road Trip; index 7 is past the two playlists and gives null.
		assertEquals(4, bridge.listPlaylistTracks(1).length);
		assertNull(bridge.listPlaylistTracks(7));
		assertEquals(Arrays.asList("Mira Sol"), Arrays.asList(bridge.searchArtists("sol")));
		assertEquals(Arrays.asList("Tidewater"), Arrays.asList(bridge.searchAlbums("tide")));
		assertEquals(Arrays.asList("Classical"), Arrays.asList(bridge.searchGenres("class")));
		assertEquals(Arrays.asList("Road Trip"), Arrays.asList(bridge.searchPlaylists("road")));
		assertEquals(0, bridge.searchTracks("no such song").length);
	}

	public void testQueue() {
		bridge.clearQueue();
		assertEquals(0, bridge.listNowPlayingQueue().length);
		bridge.searchTracks("Salt Wind");
		bridge.queueAppend();
		bridge.searchTracks("Blue Horizon");
		bridge.queueInsert(0);
		bridge.setArtistListFilter("Kit Calder");
		bridge.listTracks();
		bridge.queueInsert(1, 1);
		bridge.queueAppend(0);
		// The queue is built up as follows: Salt Wind is appended, Blue Horizon is put ahead of
		// it, the second Kit Calder track goes in at position 1, and the first Kit Calder track is
		// appended at the end.
		assertEquals(Arrays.asList("Blue Horizon", "Porch Light", "Salt Wind", "Dust and Neon"),
				Arrays.asList(bridge.listNowPlayingQueue()));
		bridge.queueRemove(0);
		// After Blue Horizon is removed, position 1 holds Salt Wind.
		bridge.playIndex(1);
		assertEquals(1, bridge.getNowPlayingIndex());
		List<String> info = Arrays.asList(bridge.getCurrentTrackInfo());
		assertTrue(info.contains("title: Salt Wind"));
		// Listing the queue makes it the current list, so index 2 in getQueueTrackDetails is Dust
		// and Neon.
		bridge.listNowPlayingQueue();
		assertTrue(Arrays.asList(bridge.getQueueTrackDetails(2)).contains("artist: Kit Calder"));
		assertTrue(Arrays.asList(bridge.getTrackDetails("Late Tram")).contains("year: 1999"));
		// the device's ParameterError for a position or a search with no song
		assertNull(bridge.getQueueTrackDetails(9));
		assertNull(bridge.getTrackDetails("no such song"));
		bridge.clearQueue();
		assertEquals(-1, bridge.getNowPlayingIndex());
		assertEquals("Stop", bridge.getTransportState());
	}

	public void testServers() {
		String[] servers = bridge.getServerList();
		assertEquals(Arrays.asList("Living Room PC", "Den Server", "Guest Laptop", "Internet Radio"), Arrays.asList(servers));
		// After a disconnect the device answers the connected-server query with the error word,
		// which getConnectedServer returns as is.
		assertEquals("Disconnected", bridge.disconnectServer()[0]);
		assertEquals("GenericError", bridge.getConnectedServer());
		assertTrue(bridge.connectServer(1));
		assertEquals("OK", bridge.getConnectedServer());
		assertEquals("Name: Den Server", bridge.getActiveServerInfo()[1]);
		assertFalse(bridge.getServerCapabilities()[0].endsWith("None"));
		assertFalse(bridge.isConnectedToInternetRadio());
		// Server 2 cannot be browsed, so its capabilities end in None.
		assertTrue(bridge.connectServer(2));
		assertTrue(bridge.getServerCapabilities()[0].endsWith("None"));
		assertTrue(bridge.connectServer(3));
		assertTrue(bridge.isConnectedToInternetRadio());
		// Index 9 is past the four servers, so the connect fails.
		assertFalse(bridge.connectServer(9));
	}

	public void testPresetsAndWorkingSong() {
		// Presets are read over the internet radio connection, server 3.
		assertTrue(bridge.connectServer(3));
		assertEquals(3, bridge.presetCount());
		SoundBridge scripted = new SoundBridge();
		scripted.jsConstructor(StandIns.device());
		assertEquals(3, scripted.presetCount());
		assertEquals("Smooth Lounge", bridge.listPresets()[1]);
		assertTrue(Arrays.asList(bridge.getPresetInfo("A3")).contains("name: Classic Hall"));
		// Index 1 is the second listed preset, Smooth Lounge.
		bridge.playPreset(1);
		assertTrue(Arrays.asList(bridge.getCurrentTrackInfo()).contains("title: Smooth Lounge"));
		bridge.clearWorkingSong();
		bridge.setWorkingSongInfo("title", "Test Stream");
		bridge.setWorkingSongInfo("playlistURL", "http://streams.local/test");
		bridge.playWorkingSong();
		assertTrue(Arrays.asList(bridge.getCurrentTrackInfo()).contains("title: Test Stream"));
		assertEquals("Play", bridge.getTransportState());
		// Saving stores the working song under the new name C6, taking the preset count from 3 to
		// 4.
		bridge.savePreset("C6");
		assertEquals(4, bridge.listPresets().length);
		assertTrue(Arrays.asList(bridge.getPresetInfo("C6")).contains("URL: http://streams.local/test"));
		bridge.stop();
	}

	public void testDisplayAndSketch() {
		bridge.sketch(true);
		bridge.sketchclear();
		bridge.sketchrect(0, 0, 2, 16);
		bridge.sketchpoint(10, 9);
		bridge.sketchline(20, 0, 20, 7);
		DisplayStreamer streamer = new DisplayStreamer(bridge, null, 280, 16, 2);
		int[] pixels = streamer.display2pixels();
		assertEquals(0xff, pixels[0]);
		assertEquals(0xff, pixels[280 + 1]);
		assertEquals(1 << 1, pixels[280 + 10]);
		assertEquals(0xff, pixels[20]);
		assertEquals(0, pixels[3]);
		bridge.sketchfont("Fixed 8 pixel");
		bridge.sketch(false);
		assertFalse(bridge.sketchmode);
		assertTrue(bridge.displayUpdateEventsSubscribe());
	}

	public void testVersionModelUptime() throws Exception {
		assertEquals("3.0.44", bridge.swVersion());
		// The version number joins the digits of "3.0.44" into 3044.
		assertEquals(3044, bridge.swVersionNumber());
		assertEquals("M1000", bridge.modelNumber());
		assertTrue(bridge.uptimeSeconds() >= 0);
		assertEquals(4, bridge.listVisualizers().length);
		// the placeholder address makes a bridge without a session
		assertEquals(0, new SoundBridge("0.0.0.0").swVersionNumber());
	}
}
