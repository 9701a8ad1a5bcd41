import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

/**
 * Connects to each server of the bridge in turn, lists which answered, hands the result to the
 * Music Library's server list and reconnects to the server the bridge had.
 */
public class TestServerDialog extends JDialog implements ActionListener {

	int[] working;

	public TestServerDialog(MusicLibraryAgent aAgent, SoundBridge aBridge) {
		super(JOptionPane.getFrameForComponent(aAgent), "Test Servers", true);
		setLayout(new MigLayout());
		String had = aAgent.getServerName();
		String[] servers = aBridge.getServerList();
		if (servers == null) servers = new String[0];
		working = new int[servers.length];
		int hadPos = -1;
		for (int i = 0; i < servers.length; i++) {
			if (servers[i].equals(had)) hadPos = i;
			aBridge.disconnectServer();
			working[i] = aBridge.connectServer(i) ? 1 : 0;
			add(new JLabel(servers[i]));
			add(new JLabel(working[i] == 1 ? "working" : "not answering"), "wrap");
		}
		aBridge.disconnectServer();
		if (hadPos >= 0) aBridge.connectServer(hadPos);
		aAgent.setWorkingServerList(working);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		add(okButton, "span, center");
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
