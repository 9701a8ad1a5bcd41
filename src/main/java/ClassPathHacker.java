import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class path of user-defined idle daemons. Each added location is searched after those added
 * before it, and after the program's own classes.
 */
public class ClassPathHacker {

	static ClassLoader loader = ClassPathHacker.class.getClassLoader();

	public static void addURL(URL aURL) {
		loader = new URLClassLoader(new URL[] { aURL }, loader);
	}
}
