// Stand-in for the SoundBridge network music player (not the real device): it speaks the device's
// text protocol on TCP port 4444 (shell mode, "mmc" RCP mode and "sketch" mode) and keeps the state
// of a player - power, transport, volume, shuffle, repeat, servers with the music library read from
// a data file, the now-playing queue, presets, the working song, visualizers and a 280x16 display.
// It logs each command it receives to stdout.
//
// Run: java stubs/SoundBridgeStandIn.java [port] [library file] [bind address]
//      (defaults: 4444, stubs/library.txt, 127.0.0.1)

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Runs one shared player state behind a TCP server: each accepted connection gets its own Session
 * thread, and every command line is handled while holding the lock on the single device object, so
 * each session sees the changes the others make. The model, software version, MAC addresses and
 * processor load it reports are fixed text rather than values read from hardware.
 */
public class SoundBridgeStandIn {

	static final int WIDTH = 280, HEIGHT = 16, LINES = 2;

	/** A song, a radio station or the working song. */
	static class Song {
		Map<String, String> info = new LinkedHashMap<>();
		int seconds;

		String get(String key) { return info.getOrDefault(key, ""); }
	}

	static class Server {
		String name, type = "upnp";
		boolean browsable = true;
		List<Song> songs = new ArrayList<>();
		Map<String, List<String>> playlists = new LinkedHashMap<>();
	}

	// ---- device state, shared by all connections ----
	final List<Server> servers = new ArrayList<>();
	final TreeMap<String, Song> presets = new TreeMap<>();
	final List<String> visualizers = Arrays.asList("Bars", "Waveform", "Spectrum", "Pulse");
	final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
	Server connected;
	boolean powerOn = true;
	String transport = "Stop";
	int volume = 50;
	String shuffle = "off", repeat = "off";
	String visualizer = "Bars", visualizerMode = "off";
	List<Song> queue = new ArrayList<>();
	int nowPlaying = -1;
	long playStarted, elapsedBefore; // milliseconds
	Song working = new Song();
	long bootTime = System.currentTimeMillis();
	BufferedImage sketch; // non-null while a connection draws
	String marquee; long marqueeUntil;
	String lastDisplay = "";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		SoundBridgeStandIn device = new SoundBridgeStandIn();
		device.load(args.length > 1 ? args[1] : "stubs/library.txt");
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1"));
		System.out.println("SoundBridge stand-in listening on " + server.getLocalSocketAddress());
		Thread events = new Thread(device::displayEvents);
		events.setDaemon(true);
		events.start();
		while (true) {
			Socket s = server.accept();
			new Thread(() -> device.new Session(s).run()).start();
		}
	}

	void load(String file) throws Exception {
		Server server = null;
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] f = line.split("\t");
				switch (f[0]) {
					case "server":
						server = new Server();
						server.name = f[1];
						if (f.length > 2 && f[2].equals("radio")) server.type = "radio";
						if (f.length > 2 && f[2].equals("nobrowse")) server.browsable = false;
						servers.add(server);
						break;
					case "song": {
						Song s = new Song();
						String[] keys = { "title", "artist", "album", "genre", "trackNumber", "year" };
						for (int i = 0; i < keys.length; i++) s.info.put(keys[i], f[i + 1]);
						s.seconds = Integer.parseInt(f[7]);
						s.info.put("format", "MP3");
						s.info.put("resource[0] url", "http://media.local/" + server.name.replace(' ', '_') + "/" + server.songs.size() + ".mp3");
						s.info.put("resource[0] bitrate", "192");
						s.info.put("resource[0] sizeBytes", String.valueOf(s.seconds * 24000));
						server.songs.add(s);
						break;
					}
					case "station": {
						Song s = station(f[1], f[3]);
						s.info.put("genre", f[2]);
						server.songs.add(s);
						break;
					}
					case "playlist":
						server.playlists.put(f[1], Arrays.asList(f[2].split(";")));
						break;
					case "preset":
						presets.put(f[1], station(f[2], f[3]));
						break;
				}
			}
		}
		connected = servers.get(0);
	}

	static Song station(String name, String url) {
		Song s = new Song();
		s.info.put("title", name);
		s.info.put("playlistURL", url);
		s.info.put("remoteStream", "1");
		return s;
	}

	// ---- playback ----

	synchronized long elapsed() {
		return elapsedBefore + (transport.equals("Play") ? System.currentTimeMillis() - playStarted : 0);
	}

	/** Moves on to the next song when the playing one has ended. */
	synchronized void tick() {
		if (!transport.equals("Play") || nowPlaying < 0 || nowPlaying >= queue.size()) return;
		Song s = queue.get(nowPlaying);
		if (s.seconds > 0 && elapsed() >= s.seconds * 1000L) {
			if (repeat.equals("one")) playAt(nowPlaying);
			else if (nowPlaying + 1 < queue.size()) playAt(nowPlaying + 1);
			else if (repeat.equals("all")) playAt(0);
			else { transport = "Stop"; elapsedBefore = 0; }
		}
	}

	synchronized void playAt(int index) {
		if (index < 0 || index >= queue.size()) return;
		nowPlaying = index;
		transport = "Play";
		elapsedBefore = 0;
		playStarted = System.currentTimeMillis();
	}

	synchronized void setTransport(String state) {
		elapsedBefore = elapsed();
		if (state.equals("Stop")) elapsedBefore = 0;
		playStarted = System.currentTimeMillis();
		transport = state;
	}

	Song current() {
		return (nowPlaying >= 0 && nowPlaying < queue.size()) ? queue.get(nowPlaying) : null;
	}

	static String hms(long millis) {
		long s = millis / 1000;
		return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	// ---- display ----

	/** The display as width * lines bytes, each 8 vertical pixels with bit k at row line * 8 + k. */
	synchronized byte[] displayBytes() {
		BufferedImage img = sketch;
		if (img == null) {
			img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
			g.setColor(Color.WHITE);
			String[] text = displayText();
			g.drawString(text[0], 0, 7);
			g.drawString(text[1], 0, 15);
			g.dispose();
		}
		byte[] bytes = new byte[WIDTH * LINES];
		for (int line = 0; line < LINES; line++)
			for (int x = 0; x < WIDTH; x++)
				for (int k = 0; k < 8; k++)
					if ((img.getRGB(x, line * 8 + k) & 0xffffff) != 0) bytes[line * WIDTH + x] |= 1 << k;
		return bytes;
	}

	synchronized String[] displayText() {
		tick();
		if (marquee != null && System.currentTimeMillis() < marqueeUntil) return new String[] { marquee, "" };
		if (!powerOn) return new String[] { "", "" };
		Song s = current();
		if (s == null || transport.equals("Stop"))
			return new String[] { connected == null ? "No server" : connected.name, "Stopped" };
		if (visualizerMode.equals("full")) return new String[] { "Visualizer: " + visualizer, "" };
		return new String[] { s.get("title"), (s.get("artist") + " " + s.get("album")).trim() };
	}

	/** Sends a line to each subscribed connection whenever the display changes. */
	void displayEvents() {
		while (true) {
			try { Thread.sleep(500); } catch (InterruptedException e) { return; }
			String now = Arrays.toString(displayBytes());
			if (!now.equals(lastDisplay)) {
				lastDisplay = now;
				synchronized (sessions) {
					for (Session s : sessions) if (s.subscribed) s.write("DisplayUpdateEvent: changed\r\n");
				}
			}
		}
	}

	// ---- one connection ----

	class Session {
		Socket socket;
		OutputStream out;
		String mode = "shell";
		boolean subscribed, partial;
		String sort = "alpha";
		Map<String, String> filters = new TreeMap<>();
		List<List<Song>> list = new ArrayList<>(); // songs behind each entry of the current list
		int color = 1;
		int fontSize = 9;

		Session(Socket s) { socket = s; }

		synchronized void write(String text) {
			try {
				out.write(text.getBytes("ISO-8859-1"));
				out.flush();
			} catch (Exception e) {
				sessions.remove(this);
			}
		}

		void run() {
			try {
				out = socket.getOutputStream();
				sessions.add(this);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				write("\r\nSoundBridge stand-in - network music player shell\r\n"
						+ "Model: M1000 (Small VFD display, 280 x 16 pixels)\r\n"
						+ "Software: 3.0.44\r\n"
						+ "Type \"mmc\" to enter the remote control protocol, \"sketch\" to draw on the display.\r\n"
						+ "Commands: version time displaytype uptime ifconfig ps attract cycles sketch mmc\r\n\r\n"
						+ "SoundBridge> ");
				for (String line; (line = in.readLine()) != null;) {
					line = line.trim();
					System.out.println("[" + mode + "] " + line);
					String reply;
					synchronized (SoundBridgeStandIn.this) {
						reply = mode.equals("mmc") ? mmc(line) : mode.equals("sketch") ? sketchCommand(line) : shell(line);
					}
					write(reply);
				}
			} catch (Exception e) {
				System.out.println("connection ended: " + e);
			}
			sessions.remove(this);
		}

		// ---- shell mode ----

		String shell(String line) {
			String prompt = "SoundBridge> ";
			if (line.isEmpty()) return prompt;
			String cmd = line.split(" ")[0];
			switch (cmd) {
				case "mmc":
					mode = "mmc";
					return "roku: ready\r\n";
				case "version":
					return "version: SoundBridge Network Music Player software 3.0.44 (stand-in)\r\n" + prompt;
				case "time":
					return "Local time: " + new java.util.Date() + "\r\n" + prompt;
				case "displaytype":
					return "Small VFD\r\n" + prompt;
				case "uptime":
					return String.format("uptime: system up %.1f seconds\r\n", (System.currentTimeMillis() - bootTime) / 1000.0) + prompt;
				case "ifconfig":
					return "ifconfig:\r\neth0: enabled MAC Address: 00:0d:4b:10:20:30 IP Address: " + socket.getLocalAddress().getHostAddress()
							+ " Netmask: 255.0.0.0 Gateway: 127.0.0.1 DNS 1: 127.0.0.1 DNS 2: 0.0.0.0\r\n"
							+ "wlan0: disabled MAC Address: 00:0d:4b:10:20:31\r\n" + prompt;
				case "ps":
					return "  1 MainApp\r\n  2 " + (powerOn ? "NetworkApp" : "StandbyApp") + "\r\n" + prompt;
				case "attract":
					showMarquee("*** SoundBridge ***");
					return "attract: flashing the display\r\nattract: SoundBridge is calling for attention\r\n" + prompt;
				case "cycles":
					// These load figures are fixed text, the same on every call, whereas a real
					// processor's load varies.
					return "cycles: SoundBridge processor load\r\nidle: 97%\r\nbusy: 3%\r\n" + prompt;
				case "sketch":
					if (line.startsWith("sketch -c ")) {
						sketchCommand(line.substring(10));
						mode = "shell";
						return prompt;
					}
					startSketch();
					return "sketch> ";
				default:
					return cmd + ": command not found\r\n" + prompt;
			}
		}

		void showMarquee(String text) {
			marquee = text;
			marqueeUntil = System.currentTimeMillis() + 10000;
		}

		// ---- sketch mode ----

		void startSketch() {
			mode = "sketch";
			if (sketch == null) sketch = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		}

		String sketchCommand(String line) {
			List<String> a = words(line);
			String cmd = a.isEmpty() ? "" : a.get(0);
			if (cmd.equals("quit")) {
				mode = "shell";
				sketch = null;
				return "SoundBridge> ";
			}
			if (cmd.equals("marquee")) {
				showMarquee(a.size() > 1 ? a.get(1) : "");
				return "sketch> ";
			}
			if (sketch == null) startSketch();
			Graphics2D g = sketch.createGraphics();
			g.setColor(color == 1 ? Color.WHITE : Color.BLACK);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fontSize));
			Function<Integer, Integer> n = i -> Integer.parseInt(a.get(i));
			String reply = "sketch> ";
			try {
				switch (cmd) {
					case "clear":
						g.setColor(Color.BLACK);
						g.fillRect(0, 0, WIDTH, HEIGHT);
						break;
					case "color": color = n.apply(1); break;
					case "point": g.fillRect(n.apply(1), n.apply(2), 1, 1); break;
					case "line": g.drawLine(n.apply(1), n.apply(2), n.apply(3), n.apply(4)); break;
					case "rect": g.fillRect(n.apply(1), n.apply(2), n.apply(3), n.apply(4)); break;
					case "framerect": g.drawRect(n.apply(1), n.apply(2), n.apply(3) - 1, n.apply(4) - 1); break;
					case "blit": g.copyArea(n.apply(1), n.apply(2), n.apply(5), n.apply(6), n.apply(3) - n.apply(1), n.apply(4) - n.apply(2)); break;
					case "text": g.drawString(a.get(3), n.apply(1), n.apply(2) + fontSize - 2); break;
					case "font":
						if (a.size() > 1 && a.get(1).equals("list"))
							reply = " 1 - Small 8 pixel\r\n 2 - Large 16 pixel\r\n10 - Fixed 8 pixel\r\nsketch> ";
						else fontSize = n.apply(1) == 2 ? 16 : 9;
						break;
					case "encoding": case "slide": break;
					default: reply = cmd + ": unknown sketch command\r\nsketch> ";
				}
			} catch (Exception e) {
				reply = cmd + ": bad arguments\r\nsketch> ";
			}
			g.dispose();
			return reply;
		}

		/** Splits on spaces, keeping "quoted text" as one word. */
		List<String> words(String line) {
			List<String> w = new ArrayList<>();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
			while (m.find()) w.add(m.group(1) != null ? m.group(1) : m.group(2));
			return w;
		}

		// ---- mmc mode ----

		String mmc(String line) {
			int sp = line.indexOf(' ');
			String cmd = sp < 0 ? line : line.substring(0, sp);
			String arg = sp < 0 ? "" : line.substring(sp + 1);
			List<String> r = new ArrayList<>();
			tick();
			switch (cmd) {
				case "exit": mode = "shell"; return "SoundBridge> ";
				case "GetPowerState": r.add(powerOn ? "on" : "standby"); break;
				case "SetPowerState":
					powerOn = arg.startsWith("on");
					if (!powerOn) setTransport("Stop");
					r.add("OK");
					break;
				case "IrDispatchCommand":
					if (arg.equals("CK_POWER_OFF")) { powerOn = false; setTransport("Stop"); }
					if (arg.equals("CK_POWER_ON")) powerOn = true;
					if (arg.equals("CK_ALARM")) showMarquee("Alarm settings");
					if (arg.equals("CK_SNOOZE")) showMarquee("Sleep timer");
					r.add("OK");
					break;
				// Reboot here only resets the uptime, stops playback and shows a marquee. Every
				// connection stays open and the queue, volume, presets and other state are kept,
				// whereas a device that really restarts drops its connections.
				case "Reboot":
					bootTime = System.currentTimeMillis();
					setTransport("Stop");
					showMarquee("Restarting...");
					r.add("OK");
					break;
				case "GetTransportState": r.add(transport); break;
				case "Play":
					if (transport.equals("Pause")) setTransport("Play");
					else if (!transport.equals("Play")) playAt(Math.max(nowPlaying, 0));
					r.add("OK");
					break;
				case "Pause": if (transport.equals("Play")) setTransport("Pause"); r.add("OK"); break;
				case "Stop": setTransport("Stop"); r.add("OK"); break;
				case "Next": playAt(nowPlaying + 1); r.add("OK"); break;
				case "Previous": playAt(nowPlaying - 1); r.add("OK"); break;
				case "GetVolume": r.add(String.valueOf(volume)); break;
				case "SetVolume": volume = Math.max(0, Math.min(100, Integer.parseInt(arg))); r.add("OK"); break;
				case "Shuffle":
					if (arg.isEmpty()) r.add(shuffle);
					else { shuffle = arg; r.add("OK"); }
					break;
				case "Repeat":
					if (arg.isEmpty()) r.add(repeat);
					else {
						repeat = !arg.equals("cycle") ? arg : repeat.equals("off") ? "all" : repeat.equals("all") ? "one" : "off";
						r.add("OK");
					}
					break;
				case "GetElapsedTime": r.add(hms(current() == null ? 0 : elapsed())); break;
				case "GetTotalTime": r.add(hms(current() == null ? 0 : current().seconds * 1000L)); break;
				case "GetCurrentNowPlayingIndex": r.add(queue.isEmpty() ? "GenericError" : String.valueOf(nowPlaying)); break;
				case "GetCurrentSongInfo":
					if (current() != null) for (Map.Entry<String, String> e : current().info.entrySet()) r.add(e.getKey() + ": " + e.getValue());
					r.add("OK");
					break;
				case "ListServers":
					r.add("ListResultSize " + servers.size());
					for (Server s : servers) r.add(s.name);
					r.add("ListResultEnd");
					break;
				case "GetConnectedServer": r.add(connected != null ? "OK" : "GenericError"); break;
				case "ServerDisconnect":
					r.add(connected != null ? "Disconnected" : "ErrorDisconnected");
					connected = null;
					break;
				case "ServerConnect": {
					int i = Integer.parseInt(arg);
					if (i < 0 || i >= servers.size()) { r.add("ParameterError"); break; }
					connected = servers.get(i);
					r.add("TransactionInitiated"); r.add("Connected"); r.add("TransactionComplete");
					break;
				}
				case "GetActiveServerInfo":
					if (connected == null) { r.add("ErrorDisconnected"); break; }
					r.add("Type: " + connected.type); r.add("Name: " + connected.name); r.add("OK");
					break;
				case "ServerGetCapabilities":
					r.add(connected != null && connected.browsable ? "Capabilities: browse search partialResults" : "Capabilities: None");
					r.add("TransactionComplete");
					break;
				case "SetListResultType": partial = arg.equals("partial"); r.add("OK"); break;
				case "SetSongListSort": sort = arg; r.add("OK"); break;
				case "SetBrowseFilterArtist": filters.put("artist", arg); r.add("OK"); break;
				case "SetBrowseFilterAlbum": filters.put("album", arg); r.add("OK"); break;
				case "SetBrowseFilterGenre": filters.put("genre", arg); r.add("OK"); break;
				case "ListSongs": return listReply(cmd, songEntries(null, null), partial);
				case "SearchSongs": return listReply(cmd, songEntries("title", arg), false);
				case "ListArtists": return listReply(cmd, groupEntries("artist", null), false);
				case "SearchArtists": return listReply(cmd, groupEntries("artist", arg), false);
				case "ListAlbums": return listReply(cmd, groupEntries("album", null), false);
				case "SearchAlbums": return listReply(cmd, groupEntries("album", arg), false);
				case "ListGenres": return listReply(cmd, groupEntries("genre", null), false);
				case "SearchGenres": return listReply(cmd, groupEntries("genre", arg), false);
				case "ListPlaylists": return listReply(cmd, playlistEntries(null), false);
				case "SearchPlaylists": return listReply(cmd, playlistEntries(arg), false);
				case "ListPlaylistSongs": {
					List<Map.Entry<String, List<Song>>> lists = playlistEntries(null);
					int i = Integer.parseInt(arg);
					if (i < 0 || i >= lists.size()) return cmd + ": ParameterError\r\n";
					List<Map.Entry<String, List<Song>>> songs = new ArrayList<>();
					for (Song s : lists.get(i).getValue()) songs.add(Map.entry(s.get("title"), List.of(s)));
					return listReply(cmd, songs, false);
				}
				case "ListNowPlayingQueue": {
					list = new ArrayList<>();
					r.add("ListResultSize " + queue.size());
					for (Song s : queue) { r.add(s.get("title")); list.add(List.of(s)); }
					r.add("ListResultEnd");
					break;
				}
				case "GetSongInfo": {
					int i = Integer.parseInt(arg);
					if (i < 0 || i >= list.size() || list.get(i).size() != 1) return cmd + ": ParameterError\r\n";
					Map<String, String> info = list.get(i).get(0).info;
					r.add("TransactionInitiated");
					r.add("ListResultSize " + info.size());
					for (Map.Entry<String, String> e : info.entrySet()) r.add(e.getKey() + ": " + e.getValue());
					r.add("ListResultEnd");
					r.add("TransactionComplete");
					break;
				}
				case "NowPlayingInsert": {
					String[] a = arg.split(" ");
					List<Song> songs = new ArrayList<>();
					if (a[0].equals("all")) for (List<Song> e : list) songs.addAll(e);
					else if (Integer.parseInt(a[0]) >= 0 && Integer.parseInt(a[0]) < list.size()) songs.addAll(list.get(Integer.parseInt(a[0])));
					else { r.add("ParameterError"); break; }
					int at = a.length > 1 ? Math.min(Integer.parseInt(a[1]), queue.size()) : queue.size();
					queue.addAll(at, songs);
					if (at <= nowPlaying) nowPlaying += songs.size();
					r.add("OK");
					break;
				}
				case "NowPlayingRemoveAt": {
					int i = Integer.parseInt(arg);
					if (i < 0 || i >= queue.size()) { r.add("ParameterError"); break; }
					queue.remove(i);
					if (i < nowPlaying) nowPlaying--;
					else if (i == nowPlaying) {
						if (nowPlaying >= queue.size()) { nowPlaying = queue.size() - 1; setTransport("Stop"); }
						else if (transport.equals("Play")) playAt(nowPlaying);
					}
					r.add("OK");
					break;
				}
				case "NowPlayingClear": queue.clear(); nowPlaying = -1; setTransport("Stop"); r.add("OK"); break;
				case "PlayIndex": {
					int i = Integer.parseInt(arg);
					if (i < 0 || i >= queue.size()) { r.add("ParameterError"); break; }
					playAt(i);
					r.add("OK");
					break;
				}
				case "QueueAndPlay": {
					int i = Integer.parseInt(arg);
					queue = new ArrayList<>();
					for (List<Song> e : list) queue.addAll(e);
					if (i < 0 || i >= queue.size()) { r.add("ParameterError"); break; }
					playAt(i);
					r.add("OK");
					break;
				}
				case "QueueAndPlayOne": {
					Song one;
					if (arg.equals("working")) one = working;
					else if (Integer.parseInt(arg) >= 0 && Integer.parseInt(arg) < list.size() && list.get(Integer.parseInt(arg)).size() == 1) one = list.get(Integer.parseInt(arg)).get(0);
					else { r.add("ParameterError"); break; }
					queue = new ArrayList<>(List.of(one));
					playAt(0);
					r.add("OK");
					break;
				}
				case "ClearWorkingSong": working = new Song(); r.add("OK"); break;
				case "SetWorkingSongInfo": {
					int s2 = arg.indexOf(' ');
					working.info.put(s2 < 0 ? arg : arg.substring(0, s2), s2 < 0 ? "" : arg.substring(s2 + 1));
					r.add("OK");
					break;
				}
				case "ListPresets":
					r.add("ListResultSize " + presets.size());
					for (Song s : presets.values()) r.add(s.get("title"));
					r.add("ListResultEnd");
					break;
				case "GetPresetInfo": {
					Song s = presets.get(arg);
					if (s == null) { r.add("ParameterError"); break; }
					r.add("name: " + s.get("title")); r.add("URL: " + s.get("playlistURL")); r.add("preset: " + arg); r.add("OK");
					break;
				}
				case "PlayPreset": {
					Song s = presets.get(arg);
					if (s == null) { r.add("ParameterError"); break; }
					queue = new ArrayList<>(List.of(s));
					playAt(0);
					r.add("OK");
					break;
				}
				case "SetPreset": {
					String[] a = arg.split(" ");
					Song s = new Song();
					s.info.putAll(working.info);
					s.info.put("remoteStream", "1");
					presets.put(a[0], s);
					r.add("OK");
					break;
				}
				case "ListVisualizers":
					r.add("ListResultSize " + visualizers.size());
					r.addAll(visualizers);
					r.add("VisualizerMode " + visualizerMode);
					r.add("ListResultEnd");
					break;
				case "SetVisualizer":
					if (!visualizers.contains(arg)) { r.add("ParameterError"); break; }
					visualizer = arg; r.add("OK");
					break;
				case "VisualizerMode": visualizerMode = arg; r.add("OK"); break;
				case "DisplayUpdateEventSubscribe": subscribed = true; r.add("OK"); break;
				case "DisplayUpdateEventUnsubscribe": subscribed = false; r.add("OK"); break;
				case "GetDisplayData": {
					StringBuilder hex = new StringBuilder();
					for (byte b : displayBytes()) hex.append(String.format("%02x", b & 0xff));
					r.add("size " + WIDTH + "x" + HEIGHT + " bytes " + hex);
					r.add("end");
					break;
				}
				default: r.add("UnknownCommand");
			}
			StringBuilder sb = new StringBuilder();
			for (String s : r) sb.append(cmd).append(": ").append(s).append("\r\n");
			return sb.toString();
		}

		/** Songs of the connected server that pass the browse filters (and contain aKeyword). */
		List<Song> filtered(String aKey, String aKeyword) {
			List<Song> songs = new ArrayList<>();
			if (connected == null) return songs;
			for (Song s : connected.songs) {
				boolean ok = true;
				for (Map.Entry<String, String> f : filters.entrySet()) ok &= s.get(f.getKey()).equals(f.getValue());
				if (aKeyword != null) ok &= s.get(aKey).toLowerCase().contains(aKeyword.toLowerCase());
				if (ok) songs.add(s);
			}
			filters.clear();
			return songs;
		}

		List<Map.Entry<String, List<Song>>> songEntries(String aKey, String aKeyword) {
			List<Song> songs = filtered(aKey, aKeyword);
			Comparator<Song> bytitle = Comparator.comparing(s -> s.get("title"));
			songs.sort(sort.equals("albumTrack")
					? Comparator.<Song, String>comparing(s -> s.get("album")).thenComparing(s -> Integer.parseInt("0" + s.get("trackNumber"))).thenComparing(bytitle)
					: bytitle);
			List<Map.Entry<String, List<Song>>> entries = new ArrayList<>();
			for (Song s : songs) entries.add(Map.entry(s.get("title"), List.of(s)));
			return entries;
		}

		/** One entry per artist, album or genre, holding its songs. */
		List<Map.Entry<String, List<Song>>> groupEntries(String aKey, String aKeyword) {
			TreeMap<String, List<Song>> groups = new TreeMap<>();
			for (Song s : filtered(aKey, aKeyword))
				if (!s.get(aKey).isEmpty()) groups.computeIfAbsent(s.get(aKey), k -> new ArrayList<>()).add(s);
			return new ArrayList<>(groups.entrySet());
		}

		List<Map.Entry<String, List<Song>>> playlistEntries(String aKeyword) {
			List<Map.Entry<String, List<Song>>> entries = new ArrayList<>();
			filters.clear();
			if (connected == null) return entries;
			for (Map.Entry<String, List<String>> p : connected.playlists.entrySet()) {
				if (aKeyword != null && !p.getKey().toLowerCase().contains(aKeyword.toLowerCase())) continue;
				List<Song> songs = new ArrayList<>();
				for (String title : p.getValue())
					for (Song s : connected.songs) if (s.get("title").equals(title)) songs.add(s);
				entries.add(Map.entry(p.getKey(), songs));
			}
			return entries;
		}

		/** Sets the current list and frames it; partial mode sends only the count. */
		String listReply(String cmd, List<Map.Entry<String, List<Song>>> entries, boolean countOnly) {
			list = new ArrayList<>();
			List<String> r = new ArrayList<>();
			r.add("TransactionInitiated");
			r.add("ListResultSize " + entries.size());
			for (Map.Entry<String, List<Song>> e : entries) {
				list.add(e.getValue());
				if (!countOnly) r.add(e.getKey());
			}
			if (!countOnly) r.add("ListResultEnd");
			r.add("TransactionComplete");
			StringBuilder sb = new StringBuilder();
			for (String s : r) sb.append(cmd).append(": ").append(s).append("\r\n");
			return sb.toString();
		}
	}
}
