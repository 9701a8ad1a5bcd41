/*
 * A modal dialog whose caller reads filename and time once show returns. Browse fills the file
 * field from a file chooser, OK accepts only when the seconds parse as an int, and every other
 * command closes without storing anything.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for an image file and how many seconds the bridge shows it. filename stays "" when
 * cancelled.
 */
public class RenderImageDialog extends JDialog implements ActionListener {

	/**
	 * Assigned only on an accepted OK, so it is still "" after Cancel or closing the window.
	 */
	public String filename = "";
	/**
	 * Starts at 10, the same as the field's initial text, and changes only when OK parses a
	 * number.
	 */
	public int time = 10;

	JTextField fileField = new JTextField(30);
	JTextField timeField = new JTextField("10", 5);

	public RenderImageDialog(JFrame aParent) {
		super(aParent, "Draw a picture", true);
		setLayout(new MigLayout());
		add(new JLabel("Image file:"));
		add(fileField);
		JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(this);
		add(browseButton, "wrap");
		add(new JLabel("Show for (seconds):"));
		add(timeField, "wrap");
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		add(okButton, "skip, split 2");
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		add(cancelButton);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Browse...")) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				fileField.setText(chooser.getSelectedFile().toString());
		} else if (cmd.equals("OK")) {
			// Both fields are assigned only after the parse succeeds, so a bad number leaves
			// filename and time untouched and keeps the dialog open with the text selected for
			// retyping.
			try {
				time = Integer.parseInt(timeField.getText().trim());
				filename = fileField.getText();
				dispose();
			} catch (NumberFormatException ex) {
				timeField.selectAll();
			}
		} else {
			// Reached by Cancel, or any command that is neither Browse nor OK.
			dispose();
		}
	}
}
