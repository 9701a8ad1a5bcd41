import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the SoundBridges that a DiscoveryCtrlPoint finds while the dialog is open. OK puts the
 * chosen entry's host into value; Cancel puts "".
 */
public class DiscoveryUI extends JDialog implements ActionListener {

	public DefaultListModel model = new DefaultListModel();
	public static String value = "";

	JList list = new JList(model);
	DiscoveryCtrlPoint ctrlPoint;

	public DiscoveryUI(JFrame aParent) {
		super(aParent, "SoundBridge Discovery", true);
		value = "";
		setLayout(new MigLayout());
		add(new JLabel("SoundBridges found on the network:"), "wrap");
		add(new JScrollPane(list), "w 400, h 150, wrap");
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		add(okButton, "split 2, center");
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		add(cancelButton);
		pack();
		ctrlPoint = new DiscoveryCtrlPoint(this);
	}

	/**
	 * The control point searches the network while the dialog shows.
	 */
	public void show() {
		ctrlPoint.start();
		ctrlPoint.search("urn:schemas-upnp-org:device:MediaRenderer:1");
		super.show();
	}

	public void actionPerformed(ActionEvent e) {
		// Entries read "name: model @ host".
		if (e.getActionCommand().equals("OK") && list.getSelectedValue() != null) {
			String entry = list.getSelectedValue().toString();
			value = entry.substring(entry.lastIndexOf(" @ ") + 3);
		}
		ctrlPoint.stop();
		dispose();
	}
}
