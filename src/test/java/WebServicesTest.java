import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

import junit.framework.TestCase;

/**
 * Radio Roku, the Headlines and Weather daemons, last.fm and album art against the web services
 * stand-in, with the device stand-in playing.
 */
public class WebServicesTest extends TestCase {

	SoundBridge bridge;
	SoundBridge watcher;
	AppPreferences prefs;

	/**
	 * The proxy properties must be set before any web connection is made, so web() runs first.
	 * powerOn and stop start every test from a powered, stopped player.
	 */
	protected void setUp() throws Exception {
		StandIns.web();
		bridge = new SoundBridge(StandIns.device(), true);
		watcher = new SoundBridge(StandIns.device());
		bridge.powerOn();
		bridge.stop();
		prefs = SoundBridgeController.preferences = StandIns.preferences();
	}

	/**
	 * The lit pixels of the display once a drawing has stood still for a second.
	 */
	int litPixelsWhenStill(String aBefore) throws InterruptedException {
		String last = aBefore, now = aBefore;
		// The loop keeps polling once a second until the display differs from aBefore and two
		// reads a second apart agree, for at most 60 reads.
		for (int i = 0; i < 60 && (now.equals(aBefore) || !now.equals(last)); i++) {
			Thread.sleep(1000);
			last = now;
			now = watcher.getDisplayData();
		}
		assertFalse(now.equals(aBefore));
		int lit = 0;
		// Every two hex digits are one column byte of 8 pixels; for example "ff01" counts 8 + 1 =
		// 9 lit pixels.
		for (int i = 0; i < now.length(); i += 2) lit += Integer.bitCount(Integer.parseInt(now.substring(i, i + 2), 16));
		return lit;
	}

	static void link(RadioRokuAgent aAgent, String aHref) {
		// The agent acts on the link's description, so the URL is left null; an href such as
		// "play2" stands for the link the page shows.
		aAgent.hyperlinkUpdate(new HyperlinkEvent(aAgent.topStationsPage, HyperlinkEvent.EventType.ACTIVATED, null, aHref));
	}

	public void testRadioRokuListsTopStationsAndShowsTheirLinks() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		// The index page gives 18 top stations, and their stream URLs are kept in streams by
		// position.
		assertEquals(18, agent.getTopStations(agent.getRadioPage("/index.php")).length);
		assertEquals("http://streams.local/classic", agent.streams[2]);
		assertTrue(agent.topStationsPage.getText().contains("Night Drive Radio"));
		assertFalse(agent.topStationsPage.getText().contains("Morning Brew"));
		// Activating a station's number expands its entry to show its stream URL and a play link
		// for it.
		link(agent, "2");
		assertTrue(agent.topStationsPage.getText().contains("http://streams.local/classic"));
		assertTrue(agent.topStationsPage.getText().contains("play2"));
	}

	public void testRadioRokuMoreListsTenMoreThenAll() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		// "more10" shows ten more stations, reaching Opera House but not yet Metal Forge;
		// "moreall" shows the rest.
		link(agent, "more10");
		assertTrue(agent.topStationsPage.getText().contains("Opera House"));
		assertFalse(agent.topStationsPage.getText().contains("Metal Forge"));
		link(agent, "moreall");
		assertTrue(agent.topStationsPage.getText().contains("World Beats"));
	}

	public void testRadioRokuPlaysAStationOnTheSoundBridge() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		link(agent, "1");
		link(agent, "play1");
		assertEquals("Play", bridge.getTransportState());
		assertTrue(Arrays.asList(bridge.getCurrentTrackInfo()).contains("playlistURL: http://streams.local/lounge"));
	}

	public void testRadioRokuSetsTheChosenPreset() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		// Each answer is queued before the link that opens the preset dialog. A null answer leaves
		// A3 as it was, and the third answer overwrites A3 with station 2.
		StandIns.answer("A3");
		link(agent, "setpreset3");
		assertTrue(Arrays.asList(bridge.getPresetInfo("A3")).contains("name: Folk Hour"));
		StandIns.answer(null);
		link(agent, "setpreset0");
		assertTrue(Arrays.asList(bridge.getPresetInfo("A3")).contains("name: Folk Hour"));
		StandIns.answer("A3");
		link(agent, "setpreset2");
		assertTrue(Arrays.asList(bridge.getPresetInfo("A3")).contains("URL: http://streams.local/classic"));
	}

	public void testRadioRokuRefreshReadsThePageAgain() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		// Emptying stations and listing them again clears the page, so Harbor FM can only come
		// back by the refresh reading the page again.
		agent.stations = new String[0];
		agent.listStations();
		AgentsTest.click(agent, agent.refreshButton);
		assertTrue(agent.topStationsPage.getText().contains("Harbor FM"));
	}

	public void testRadioRokuRandomPlaysAListedStation() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		AgentsTest.click(agent, agent.randomButton);
		assertEquals("Play", bridge.getTransportState());
		String playing = DisplayMonitor.find(bridge.getCurrentTrackInfo(), "playlistURL");
		// The random button picks from the listed stations, which are the first five until more
		// are shown.
		assertTrue(Arrays.asList(agent.streams).subList(0, 5).contains(playing));
	}

	public void testRadioRokuExpandsAndCollapsesEveryEntry() {
		RadioRokuAgent agent = new RadioRokuAgent(bridge);
		AgentsTest.click(agent, agent.expandAllButton);
		assertTrue(agent.topStationsPage.getText().contains("play0") && agent.topStationsPage.getText().contains("play4"));
		AgentsTest.click(agent, agent.collapseAllButton);
		assertFalse(agent.topStationsPage.getText().contains("play0"));
	}

	public void testHeadlinesDaemonShowsItsCategory() throws Exception {
		prefs.put("newsCategory", "5");
		HeadlineDaemon daemon = new HeadlineDaemon(bridge, null, prefs);
		String before = watcher.getDisplayData();
		daemon.start();
		assertTrue(litPixelsWhenStill(before) > 0);
		assertEquals(Arrays.asList("New battery design promises phones that charge in minutes",
				"Open source music player adds support for network streaming"), daemon.headlines);
		// Interrupting the daemon must end it within ten seconds.
		daemon.interrupt();
		daemon.join(10000);
		assertFalse(daemon.isAlive());
	}

	public void testWeatherDaemonShowsTheForecastOfItsCode() throws Exception {
		int[] lit = new int[3];
		// the third page has a barometer and a forecast that runs onto a second line
		String[] codes = { "USCA0987", "NOSUCHCODE", "USWA0395" };
		for (int i = 0; i < 3; i++) {
			prefs.put("WeatherCode", codes[i]);
			WeatherDaemon daemon = new WeatherDaemon(bridge, null, prefs);
			String before = watcher.getDisplayData();
			daemon.start();
			lit[i] = litPixelsWhenStill(before);
			daemon.interrupt();
			daemon.join(10000);
			assertFalse(daemon.isAlive());
		}
		// the unknown code shows its labels only
		assertTrue(lit[0] > lit[1] + 50);
		// The first and third codes must light more than 50 pixels beyond the bare labels of the
		// unknown code.
		assertTrue(lit[2] > lit[1] + 50);
	}

	public void testLastfmTunesAStationThatTheMonitorFollows() throws Exception {
		SoundBridgeUIstd ui = new SoundBridgeUIstd(new SoundBridgeController(), bridge, SoundBridgeUIstd.defaultLayout(5, 6));
		// As the casts show, the layout puts lastfmAgent at agents[5] and the album art agent at
		// agents[6].
		lastfmAgent agent = (lastfmAgent) ui.agents[5];
		agent.username = "listener";
		agent.password = "wrong";
		agent.login();
		// A rejected login leaves "FAILED" as the session ID.
		assertEquals("FAILED", agent.sessionID);

		agent.password = "secret";
		agent.login();
		agent.sessionID = "expired";   // dropped by the server since: the search logs in anew
		StandIns.answer("Mira Sol");
		// The search waits on a dialog, so it runs on its own thread; the join bounds the wait at
		// ten seconds.
		Thread search = new Thread(() -> agent.actionPerformed(new ActionEvent(agent, ActionEvent.ACTION_PERFORMED, "artistSearch")));
		search.start();
		search.join(10000);
		assertFalse(search.isAlive());
		assertTrue(Arrays.asList(bridge.getCurrentTrackInfo()).contains("playlistURL: " + agent.lastfmURL));
		// The played URL ends with the new session ID, which shows that the search logged in again
		// instead of using the expired one.
		assertTrue(agent.lastfmURL.endsWith("=" + agent.sessionID));
		// The track name is filled in later by the monitor, so the test polls for up to 50 × 200
		// ms.
		for (int i = 0; i < 50 && agent.trackName == null; i++) Thread.sleep(200);
		assertTrue(Arrays.asList("Velvet Morning", "Late Tram").contains(agent.trackName));
		assertEquals("Mira Sol", agent.artistName);
		// a word too wide for the window is kept whole
		java.awt.Graphics g = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
		// With a 10-pixel limit, the single word is kept whole and followed by " ...".
		assertEquals("Supercalifragilistic ...", agent.trim(g, "Supercalifragilistic", agent.trackFont, 10));
		// the cover follows the track names
		JLabel art = (JLabel) ui.agents[6].getContentPane().getComponent(0);
		for (int i = 0; i < 50 && !(art.getIcon() instanceof ImageIcon); i++) Thread.sleep(200);
		assertTrue(art.getIcon() instanceof ImageIcon);

		StandIns.answer("nightowl");
		agent.actionPerformed(new ActionEvent(agent, ActionEvent.ACTION_PERFORMED, "friends"));
		// Tuning a friend's station changes the artist the monitor reports to Static Bloom.
		for (int i = 0; i < 50 && !"Static Bloom".equals(agent.artistName); i++) Thread.sleep(200);
		assertEquals("Static Bloom", agent.artistName);
		// with the bridge off the monitor clears the time bar and goes on
		bridge.powerOff();
		Thread.sleep(2500);
		assertTrue(agent.lfmmonitor.isAlive());
		bridge.powerOn();

		StandIns.answer("Nobody Known");
		new Thread(() -> agent.actionPerformed(new ActionEvent(agent, ActionEvent.ACTION_PERFORMED, "artistSearch"))).start();
		// An unknown artist gets an error response, shown as a message dialog that the null answer
		// then closes.
		assertTrue(StandIns.showing("There is an error response from last.fm"));
		StandIns.answer(null);
		ui.dispose();
		bridge.stop();
	}

	public void testAlbumArtShowsTheCoverOrThePlaceholder() {
		AlbumArtAgent art = new AlbumArtAgent(bridge);
		JLabel label = (JLabel) art.getContentPane().getComponent(0);
		art.setArtByAlbum("Kit Calder", "Highway Radio");
		// A cover missing on the service gives MissingIcon. Asking again after the Antenna cover
		// has loaded shows that the earlier image does not remain.
		assertTrue(label.getIcon() instanceof MissingIcon);
		art.setArtByAlbum("Static Bloom", "Antenna");
		assertTrue(label.getIcon() instanceof ImageIcon);
		// The loaded cover is shown 100 pixels wide.
		assertEquals(100, label.getIcon().getIconWidth());
		art.setArtByAlbum("Kit Calder", "Highway Radio");
		assertTrue(label.getIcon() instanceof MissingIcon);
	}
}
