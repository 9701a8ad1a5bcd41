import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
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
	 * Preferences in a new file of their own, so no test touches the user's or another test's.
	 */
	static AppPreferences preferences() throws java.io.IOException {
		File file = File.createTempFile("sbc", ".properties");
		file.delete();
		return new AppPreferences(file);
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
	 * Answers the next dialog that shows, as a user would: an option pane gets aValue as its input
	 * and OK, a file chooser gets aValue as its file, any other dialog gets aValue typed into its
	 * first text field, then its OK button pressed.
	 */
	static void answer(Object aValue) {
		new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) {
						// Answered at once, a modal dialog shown off the event thread can close
						// before its caller starts waiting on it, which then waits for good.
						try { Thread.sleep(500); } catch (InterruptedException ex) { return; }
						SwingUtilities.invokeLater(() -> fill(w, aValue));
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException ex) { return; }
			}
		}).start();
	}

	/**
	 * Whether a dialog with that message shows within ten seconds.
	 */
	static boolean showing(String aMessage) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof Dialog && w.isShowing() ? find((Dialog) w, JOptionPane.class, null) : null;
				if (pane != null && aMessage.equals(pane.getMessage())) return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	static void fill(Container aDialog, Object aValue) {
		JOptionPane pane = find(aDialog, JOptionPane.class, null);
		JFileChooser chooser = find(aDialog, JFileChooser.class, null);
		JTextField field = find(aDialog, JTextField.class, null);
		if (pane != null) {
			pane.setInputValue(aValue);
			pane.setValue(JOptionPane.OK_OPTION);
		} else if (chooser != null) {
			chooser.setSelectedFile((File) aValue);
			chooser.approveSelection();
		} else {
			if (field != null && aValue != null) field.setText(aValue.toString());
			find(aDialog, JButton.class, "OK").doClick();
		}
	}

	/**
	 * The first component of that class (and label, when given) inside aContainer.
	 */
	static <T extends Component> T find(Container aContainer, Class<T> aClass, String aLabel) {
		for (Component c : aContainer.getComponents()) {
			if (aClass.isInstance(c) && (aLabel == null || aLabel.equals(((JButton) c).getText()))) return aClass.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, aClass, aLabel);
				if (found != null) return found;
			}
		}
		return null;
	}
}
