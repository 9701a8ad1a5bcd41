/*
 * Builds a modal AWT dialog with a tabbed pane that holds one Swing color chooser per application
 * panel, each seeded from a preferences key or a pale blue default. Preferences are read once, in
 * the constructor. They are written only when OK is pressed: actionPerformed then stores every
 * chooser's current color back under the key it was read from. Cancel and the window's close
 * button both dispose the dialog without writing anything. The constructor only builds and packs
 * the dialog, so a caller must show it, and because it is modal, showing it blocks until dispose.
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
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Modal dialog that lets the user pick the colors of the application's panels
 * and stores the choices in the preferences.
 *
 */
public class ColorSchemeDialog extends Dialog implements ActionListener {
	List semlist;
	List classlist;
	Frame mommy;
	AppPreferences prefs;

	JTabbedPane tabbedPane;
	JPanel nowPlayingColorPanel;
	JPanel audioQueueColorPanel;
	JPanel libraryColorPanel;
	JPanel nowPlayingDisplayColorPanel;
	JPanel remoteDisplayColorPanel;
	JPanel lastfmColorPanel;
	JPanel albumArtColorPanel;
	

	JColorChooser nowPlayingPanelColorChooser;
	JColorChooser audioQueuePanelColorChooser;
	JColorChooser libraryPanelColorChooser;
	JColorChooser nowPlayingDisplayPanelColorChooser;
	JColorChooser remoteDisplayPanelColorChooser;
	JColorChooser lastfmPanelColorChooser; 
	JColorChooser albumArtPanelColorChooser; 
	
	JButton okButton;
	JButton cancelButton;
	JButton browseButton;
	
	int value;
	/**
	 * strvalue and colorvalue are scratch values that each chooser section of the constructor
	 * overwrites in turn.
	 */
	String strvalue;
	Color colorvalue;

	/**
	 * Constructor creates and lays out the dialog.
	 */
	public ColorSchemeDialog(Frame parent, AppPreferences aPrefs) {
		// The third argument makes the dialog modal, so input to the parent frame is blocked while
		// the dialog is showing.
		super(parent, "SoundBridgeController Preferences", true);
		mommy = parent;
		prefs = aPrefs;
		setLayout(new ParagraphLayout());

		// Create tabs for each panel
                tabbedPane = new JTabbedPane();
		add(tabbedPane, ParagraphLayout.NEW_PARAGRAPH);

		// Create the Now Playing Panel Color Chooser
                nowPlayingColorPanel = new JPanel();
                // An empty result stands for an unset key and selects the default (210, 239, 247).
                // Any other text goes to Color.decode, which parses it as a decimal, 0x/# hex or
                // leading-zero octal integer and keeps the low 24 bits as opaque RGB. Text that is
                // not a number makes it throw NumberFormatException, which aborts the constructor.
                strvalue = prefs.get("nppColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                nowPlayingPanelColorChooser = new JColorChooser( colorvalue );
		// An empty JPanel as the preview panel leaves the chooser without its preview area, which
		// keeps each tab compact.
		nowPlayingPanelColorChooser.setPreviewPanel( new JPanel() );
                nowPlayingColorPanel.add(nowPlayingPanelColorChooser);
		tabbedPane.add("Now Playing", nowPlayingColorPanel);

		// Create the Now Playing Panel Display Color Chooser
                nowPlayingDisplayColorPanel = new JPanel();
                strvalue = prefs.get("npdColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                nowPlayingDisplayPanelColorChooser = new JColorChooser( colorvalue );
		nowPlayingDisplayPanelColorChooser.setPreviewPanel( new JPanel() );
                nowPlayingDisplayColorPanel.add(nowPlayingDisplayPanelColorChooser);
		tabbedPane.add("Now Playing Display", nowPlayingDisplayColorPanel);

		// Create the Audio Queue Panel Color Chooser
                audioQueueColorPanel = new JPanel();
                strvalue = prefs.get("qpColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                audioQueuePanelColorChooser = new JColorChooser( colorvalue );
		audioQueuePanelColorChooser.setPreviewPanel( new JPanel() );
                audioQueueColorPanel.add(audioQueuePanelColorChooser);
		tabbedPane.add("Audio Queue", audioQueueColorPanel);

		// Create the Library Panel Color Chooser
                libraryColorPanel = new JPanel();
                strvalue = prefs.get("mlpColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                libraryPanelColorChooser = new JColorChooser( colorvalue );
		libraryPanelColorChooser.setPreviewPanel( new JPanel() );
                libraryColorPanel.add(libraryPanelColorChooser);
		tabbedPane.add("Music Library", libraryColorPanel);

		// Create the Remote Display Color Chooser
                remoteDisplayColorPanel = new JPanel();
                strvalue = prefs.get("rdColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                remoteDisplayPanelColorChooser = new JColorChooser( colorvalue );
                remoteDisplayPanelColorChooser.setPreviewPanel( new JPanel() );
                remoteDisplayColorPanel.add(remoteDisplayPanelColorChooser);
		tabbedPane.add("Roku Watcher", remoteDisplayColorPanel);

		// Create the last.fm Display Color Chooser
                lastfmColorPanel = new JPanel();
                strvalue = prefs.get("lfmColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                lastfmPanelColorChooser = new JColorChooser( colorvalue );
                lastfmPanelColorChooser.setPreviewPanel( new JPanel() );
                lastfmColorPanel.add(lastfmPanelColorChooser);
		tabbedPane.add("last.fm", lastfmPanelColorChooser);

		// Create the Album Art Color Chooser
                albumArtColorPanel = new JPanel();
                strvalue = prefs.get("aaColor", "");
		if ( strvalue.length() == 0 ) {
			colorvalue = new Color (210, 239, 247);
		} else {
			colorvalue = Color.decode(strvalue);
		}
                albumArtPanelColorChooser = new JColorChooser( colorvalue );
                albumArtPanelColorChooser.setPreviewPanel( new JPanel() );
                albumArtColorPanel.add(albumArtPanelColorChooser);
		tabbedPane.add("Album Art", albumArtPanelColorChooser);

		// Create the OK/Cancel buttons
		okButton = new JButton("OK");
		okButton.addActionListener(this);
                add(okButton, ParagraphLayout.NEW_PARAGRAPH);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
                add(cancelButton);
                // pack sizes the dialog to the preferred size of the tabbed pane and the buttons,
                // so it must come after every add.
                pack();
		}
   
	/* duplicate the behavior of WindowsListener's windowClosing() method */
	public boolean handleEvent(Event evt) {
		// WINDOW_DESTROY is the AWT 1.0 event raised by the window's close button. Checking target
		// == this ignores events that bubble up from child components, and the event still goes to
		// super for default handling.
		if (evt.id == Event.WINDOW_DESTROY && evt.target == this)
			dispose ();
		return super.handleEvent (evt);
	}

	/**
	 * A JButton's action command defaults to its label, so these strings must match the texts
	 * given to okButton and cancelButton.
	 */
	public void actionPerformed(ActionEvent e) {
            	String cmd = e.getActionCommand();
     
     		if ( cmd.equals("OK") ) {
			// Color.hashCode yields the packed ARGB int, so an opaque color is stored as a
			// negative decimal string: (210, 239, 247) is 0xFFD2EFF7, stored as -2953225.
			// Color.decode later keeps the low 24 bits of that value, which restores the same RGB.
			Color curColor = nowPlayingPanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("nppColor",  ""+curColor.hashCode());
			curColor = nowPlayingDisplayPanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("npdColor",  ""+curColor.hashCode());
			curColor = audioQueuePanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("qpColor",  ""+curColor.hashCode());
			curColor = libraryPanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("mlpColor", ""+curColor.hashCode());
			curColor = remoteDisplayPanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("rdColor", ""+curColor.hashCode());
			curColor = lastfmPanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("lfmColor", ""+curColor.hashCode());
			curColor = albumArtPanelColorChooser.getSelectionModel().getSelectedColor();
			prefs.put("aaColor", ""+curColor.hashCode());

     			// Disposing ends the caller's modal wait, after all seven keys have been written.
     			dispose();
		}
     		else if ( cmd.equals("Cancel") ) {
			// Any changes made in the choosers are discarded, since nothing is written to prefs on
			// this path.
			dispose();
		}
	}
    
}
