import java.awt.Window;
import java.io.File;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The stand-ins the tests talk to. The device is at the address in the system property
 * "sbc.device", this machine by default; the web services are the SOCKS5 proxy on 127.0.0.1:1080.
 * Either is started from stubs/ when nothing listens on its port, and runs until the tests end.
 */
public class StandIns {

	static boolean listening(String aHost, int aPort) {
		try (Socket s = new Socket(aHost, aPort)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	static void start(String aHost, int aPort, String aLog, String... aCommand) {
		if (listening(aHost, aPort)) return;
		try {
			Process p = new ProcessBuilder(aCommand).redirectErrorStream(true)
					.redirectOutput(new File("target/" + aLog)).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; i < 300 && !listening(aHost, aPort); i++) Thread.sleep(100);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	static synchronized String device() {
		String host = System.getProperty("sbc.device", "127.0.0.1");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		start(host, 4444, "standin.log", java, "stubs/SoundBridgeStandIn.java");
		return host;
	}

	/**
	 * Sends the program's connections to the web hosts through the web services stand-in.
	 */
	static synchronized void web() {
		start("127.0.0.1", 1080, "webservices.log", "python3", "stubs/webservices.py", "1080");
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", "1080");
	}

	/**
	 * Answers the next option pane that shows with aValue, as if typed or chosen and confirmed.
	 */
	static void answer(Object aValue) {
		new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> {
							pane.setInputValue(aValue);
							pane.setValue(JOptionPane.OK_OPTION);
						});
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException ex) { return; }
			}
		}).start();
	}
}
