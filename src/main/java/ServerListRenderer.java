import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Marks the servers of the server combo box by the last server test: entry i + 2 is server i,
 * shown green when aWorkingServers[i] is 1 and red when it is 0. The first two entries
 * ("-- Disconnected --" and "unknown") and untested servers keep the plain look.
 */
public class ServerListRenderer extends DefaultListCellRenderer {

	int[] workingServers;

	public ServerListRenderer(int[] aWorkingServers) {
		workingServers = aWorkingServers;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		int server = index - 2;
		if (workingServers != null && server >= 0 && server < workingServers.length) {
			setForeground(workingServers[server] == 1 ? new Color(0, 128, 0) : Color.RED);
			setText(value + (workingServers[server] == 1 ? "" : "  (not answering)"));
		}
		return this;
	}
}
