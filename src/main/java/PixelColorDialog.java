/*
 * Shows a modal dialog whose color chooser starts at the color stored under "rdpColor", or green
 * when that key is empty. OK saves the chosen color under the same key as the decimal text of its
 * hash code, and Color.decode reads that text back the next time the dialog opens. Cancel or
 * closing the window discards the choice.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class PixelColorDialog extends Dialog implements ActionListener {

	List			semlist, classlist;
	Frame			mommy;
	AppPreferences	prefs;
	JTabbedPane	tabbedPane;
	JPanel		nowPlayingColorPanel;
	JPanel		audioQueueColorPanel;
	JPanel		libraryColorPanel;
	JPanel		nowPlayingDisplayColorPanel;
	JPanel		remoteDisplayColorPanel;
	JColorChooser	pixelColorChooser;
	JButton		okButton;
	JButton		cancelButton;
	JButton		browseButton;
	int			value;
  	String		strvalue;
  	Color		colorvalue;

	public PixelColorDialog(Frame parent, AppPreferences aPrefs) {
		super(parent, "Display Pixel Color", true);

		mommy = parent;
		prefs = aPrefs;

		setLayout(new MigLayout());

		add(new JLabel("Pixel Color"));

		nowPlayingColorPanel = new JPanel();

		// Get original color
		strvalue = prefs.get("rdpColor", "");
		// An empty string is the default passed to prefs.get, so it stands for a color that was
		// never saved.
		if(strvalue.length() == 0) {
			colorvalue = Color.green;
		} else {
			colorvalue = Color.decode(strvalue);
		}

		// Instantiate the Colorchooser
		pixelColorChooser = new JColorChooser(colorvalue);
		// Hide the preview panel
		pixelColorChooser.setPreviewPanel(new JPanel());

		// The chooser spans two columns and ends the row, so the OK and Cancel buttons share the
		// next row.
		add(pixelColorChooser, "span 2,wrap");

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		add(cancelButton, "wrap");

		pack();
	}

    public boolean handleEvent(Event evt){

		// Only a close request aimed at this dialog disposes it, and every event still goes on to
		// the superclass handler.
		if (evt.id == Event.WINDOW_DESTROY){
			if (evt.target == this) {
				dispose();
			}
		}
		return super.handleEvent(evt);
	}

	public void actionPerformed(ActionEvent e){

		String cmd = e.getActionCommand();

		// A JButton's action command defaults to its label, so these strings must match the button
		// texts.
		if (cmd.equals("OK")) {
			Color curColor = pixelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("rdpColor", ""+curColor.hashCode());
			dispose();
		} else if (cmd.equals("Cancel")){
			dispose();
		}
	}

}
