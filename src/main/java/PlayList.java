/*
 * Holds an element Vector; load and write do nothing, and add always returns true.
 */
import java.util.Vector;

public class PlayList {

	Vector elements;

	public void load() {
	}

	public void write() {
	}

	public boolean add() {
		return true;
	}
}
