/*
 * A modal dialog that the caller queries through getKeyword and getSearchAll after show returns.
 * The OK button and the keyword field share one listener, so pressing Enter in the field accepts
 * the text just as OK does.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for a search keyword and whether to search all categories. After Cancel the keyword is
 * "".
 */
public class SearchDialog extends JDialog implements ActionListener {

	JTextField keywordField = new JTextField(20);
	JCheckBox searchAllBox = new JCheckBox("Search all categories");
	String keyword = "";

	public SearchDialog(java.awt.Component aParent) {
		super(JOptionPane.getFrameForComponent(aParent), "Search", true);
		setLayout(new MigLayout());
		add(new JLabel("Keyword:"));
		add(keywordField, "wrap");
		add(searchAllBox, "skip, wrap");
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		// A text field's action command is its text unless set otherwise, so Enter arrives here
		// with a command other than "Cancel".
		keywordField.addActionListener(this);
		add(okButton, "skip, split 2");
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		add(cancelButton);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// Any command except "Cancel" keeps the typed text, whether it came from OK or Enter.
		if (!e.getActionCommand().equals("Cancel")) keyword = keywordField.getText();
		dispose();
	}

	public String getKeyword() {
		return keyword;
	}

	public boolean getSearchAll() {
		// Read live from the box, so it reports the last tick even after Cancel.
		return searchAllBox.isSelected();
	}
}
