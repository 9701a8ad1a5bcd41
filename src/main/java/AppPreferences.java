import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * String settings that persist between runs in a properties file. Each put writes the file, so a
 * value survives however the program ends. The file is the one given to the constructor, which
 * lets tests and tries use their own.
 */
public class AppPreferences {

	Properties values = new Properties();
	File file;

	/**
	 * Loads aFile when it exists; a missing file starts with no values.
	 */
	public AppPreferences(File aFile) {
		file = aFile;
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException ex) {
				Logger.Log(ex, Logger.ERROR);
			}
		}
	}

	public String get(String aKey, String aDefault) {
		return values.getProperty(aKey, aDefault);
	}

	public void put(String aKey, String aValue) {
		values.setProperty(aKey, aValue);
		save();
	}

	public void save() {
		try (FileOutputStream out = new FileOutputStream(file)) {
			values.store(out, "SoundBridge Controller preferences");
		} catch (IOException ex) {
			Logger.Log(ex, Logger.ERROR);
		}
	}
}
