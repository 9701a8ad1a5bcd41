/*
 * A modal dialog with one checkbox per agent name, box i standing for agent number i. OK turns the
 * ticked numbers into a layout using the default agent positions and stores its encoding; Cancel
 * stores nothing, so the earlier choice remains.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Chooses the agents of the custom skin. OK stores their AgentLayout under "customLayout"; the
 * boxes start from the layout stored before, or all agents.
 */
public class SkinDialog extends JDialog implements ActionListener {

	AppPreferences prefs;
	JCheckBox[] boxes = new JCheckBox[SoundBridgeUIstd.AGENT_NAMES.length];

	public SkinDialog(JFrame aParent, AppPreferences aPrefs) {
		super(aParent, "User Defined Skin", true);
		prefs = aPrefs;
		String stored = prefs.get("customLayout", "");
		// An empty stored value means no custom skin yet, and then every box starts ticked.
		AgentLayout layout = (stored.length() > 0) ? new AgentLayout(stored) : null;
		setLayout(new MigLayout());
		add(new JLabel("Show these agents:"), "wrap");
		for (int i = 0; i < boxes.length; i++) {
			boxes[i] = new JCheckBox(SoundBridgeUIstd.AGENT_NAMES[i], layout == null || layout.isPresent(i));
			add(boxes[i], "wrap");
		}
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		add(okButton, "split 2, center");
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		add(cancelButton);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			// Counts the ticked boxes to size the array, then fills it in ascending agent order,
			// e.g. ticks on 0, 2 and 6 give {0, 2, 6}.
			int count = 0;
			for (int i = 0; i < boxes.length; i++) if (boxes[i].isSelected()) count++;
			int[] agents = new int[count];
			count = 0;
			for (int i = 0; i < boxes.length; i++) if (boxes[i].isSelected()) agents[count++] = i;
			// Positions come from the default bounds, not from where agent windows currently sit.
			prefs.put("customLayout", SoundBridgeUIstd.defaultLayout(agents).encode());
		}
		dispose();
	}
}
