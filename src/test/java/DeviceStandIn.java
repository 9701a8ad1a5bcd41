import java.io.File;
import java.net.Socket;

/**
 * The device the tests talk to: the address in the system property "sbc.device", this machine by
 * default. When nothing listens on port 4444 there, stubs/SoundBridgeStandIn.java is started and
 * runs until the tests end.
 */
public class DeviceStandIn {

	static Process standIn;

	static boolean listening(String aHost) {
		try (Socket s = new Socket(aHost, 4444)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	static synchronized String address() {
		String host = System.getProperty("sbc.device", "127.0.0.1");
		if (standIn == null && !listening(host)) {
			try {
				String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
				standIn = new ProcessBuilder(java, "stubs/SoundBridgeStandIn.java")
						.redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
				Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
				for (int i = 0; i < 300 && !listening(host); i++) Thread.sleep(100);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return host;
	}
}
