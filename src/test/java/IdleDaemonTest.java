/*
 * Runs soundBridgeMonitor on its own SoundBridge connection while a second connection, control,
 * plays and stops the device, so the monitor sees idle time and playback as outside changes. The
 * UI handed to the monitor is a dynamic proxy that answers getServerName with "", getVolume with 0
 * and every other call with null, so no window is built. setUp sets idleTime to 1 second. The
 * tests pick the idle action through idleConfig: 4 with a class path and daemon name, 3 to power
 * the bridge off.
 */
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import junit.framework.TestCase;

/**
 * soundBridgeMonitor starts the idle daemon that the preferences choose once the bridge has not
 * played for idleTime seconds, and stops it when play resumes.
 */
public class IdleDaemonTest extends TestCase {

	/**
	 * Second connection that plays, stops and powers the device from outside the monitor.
	 */
	SoundBridge control;
	AppPreferences prefs;
	soundBridgeMonitor monitor;

	protected void setUp() throws Exception {
		control = new SoundBridge(StandIns.device(), true);
		control.powerOn();
		control.stop();
		prefs = StandIns.preferences();
		prefs.put("idleTime", "1");
		SoundBridgeUI ui = (SoundBridgeUI) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { SoundBridgeUI.class },
				(proxy, method, args) -> method.getName().equals("getServerName") ? ""
						: method.getName().equals("getVolume") ? Integer.valueOf(0) : null);
		monitor = new soundBridgeMonitor(new SoundBridge(StandIns.device()), ui, prefs);
	}

	/**
	 * Pausing halts the monitor's polling; powerOn undoes the power-off test for the next test.
	 */
	protected void tearDown() {
		monitor.pause(true);
		control.powerOn();
	}

	static boolean waitFor(java.util.function.BooleanSupplier aCondition) throws InterruptedException {
		// Up to 100 tries of 200 ms, about 20 s; the last check reports the state after the final
		// wait.
		for (int i = 0; i < 100 && !aCondition.getAsBoolean(); i++) Thread.sleep(200);
		return aCondition.getAsBoolean();
	}

	public void testUserDefinedDaemonStartsWhenIdleAndStopsOnPlay() throws Exception {
		File dir = Files.createTempDirectory("daemon").toFile();
		File source = new File(dir, "TestIdleDaemon.java");
		// The daemon is compiled at test time into a temporary folder outside the class path, so
		// it can be found only through the classPath preference; startup and shutdown leave their
		// marks in the idle.daemon property.
		Files.writeString(source.toPath(), "public class TestIdleDaemon extends IdleDaemon {\n"
				+ "  public void config(SoundBridgeUI u, AppPreferences p) {}\n"
				+ "  public void startup() { System.setProperty(\"idle.daemon\", \"started\"); }\n"
				// the first interrupt is caught and dropped, as a read of the bridge does
				+ "  public void run() { for (int i = 0;;) try { sleep(100); } catch (InterruptedException e) { if (i++ > 0) return; } }\n"
				+ "  public void shutdown() { System.setProperty(\"idle.daemon\", \"stopped\"); }\n}\n");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), source.getPath()));
		source.delete();
		prefs.put("idleConfig", "4");
		prefs.put("classPath", dir.getPath());
		prefs.put("daemonName", "TestIdleDaemon");
		// OK in the Preferences dialog adds the daemon's folder to the class path
		new PreferencesDialog(null, prefs).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
		// The class is now reachable through ClassPathHacker's loader, before the monitor starts.
		assertNotNull(ClassPathHacker.loader.loadClass("TestIdleDaemon"));
		monitor.start();
		assertTrue(waitFor(() -> "started".equals(System.getProperty("idle.daemon"))));
		// Kept before play resumes, so its thread can still be checked after the monitor lets it
		// go.
		IdleDaemon daemon = monitor.daemon;
		control.searchTracks("Frost Waltz");
		control.queueAndPlay(0);
		assertTrue(waitFor(() -> "stopped".equals(System.getProperty("idle.daemon"))));
		// run returns only on its second interrupt, so the thread ending shows it was interrupted
		// more than once.
		assertTrue(waitFor(() -> !daemon.isAlive()));
		control.stop();
	}

	public void testSettingsDialogsKeepWhatTheyShow() throws Exception {
		prefs.put("idleConfig", "2");
		// OK in the timer dialog keeps the idle setting it was opened with, 2.
		new TimerDialog(null, prefs).action(null, "OK");
		assertEquals("2", prefs.get("idleConfig", ""));
		AlarmDialog alarm = new AlarmDialog(null);
		alarm.powerOffBox.doClick();
		assertTrue(alarm.powerOff);
		PreferencesDialog dialog = new PreferencesDialog(null, prefs);
		// "soon" is not a number, so OK refuses: idleConfig stays 2 despite the list moving to
		// index 1, and idleTime stays 1.
		dialog.idleTimeField.setText("soon");
		dialog.idleList.setSelectedIndex(1);
		StandIns.answer(null);   // "The idle time must be a whole number of seconds."
		dialog.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
		assertEquals("2", prefs.get("idleConfig", ""));
		assertEquals("1", prefs.get("idleTime", ""));
	}

	public void testTurnOffDaemonPowersTheBridgeDown() throws Exception {
		prefs.put("idleConfig", "3");
		monitor.start();
		assertTrue(waitFor(() -> !control.power()));
	}
}
