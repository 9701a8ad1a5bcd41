/*
 * Edits one station preset's name and URL in a modal AWT dialog. OK with both fields filled saves
 * them as the preset. Play/Test plays them at once as a remote stream with a "[SBC Test] " title
 * prefix, saving nothing. OK, Cancel and the close box each end the dialog by disposing its owner
 * frame.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.TextField;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class ChangeStationDialog extends Dialog {

	TextField stationName;
	TextField stationURL;
	String sName,sURL;
	SoundBridge bridge;
	String preset;
	MusicLibraryAgent parent;

	public ChangeStationDialog(MusicLibraryAgent aParent,SoundBridge aBridge,String aPreset,String aTitle,String aURL)
	{
		// A new JFrame is the owner. Being modal, the dialog blocks the caller until it is
		// disposed, which disposing that owner does.
		super(new JFrame(),"Change Station Info",true);
		parent = aParent;
		bridge = aBridge;
		preset = aPreset;
		setLayout(new ParagraphLayout());
		add(new JLabel("Station Name:"), ParagraphLayout.NEW_PARAGRAPH);
		stationName = new TextField(aTitle,30);
		add(stationName);
		add(new JLabel("Station URL:"), ParagraphLayout.NEW_PARAGRAPH);
		stationURL = new TextField(aURL,60);
		add(stationURL);
		add(new Button("OK"), ParagraphLayout.NEW_LINE);
		add(new Button("Play/Test"));
		add(new Button("Cancel"));
		pack();
	}

	public boolean action(Event evt,Object arg) {
		// Both fields are read on every button press; Cancel then blanks them.
		sName = stationName.getText();
		sURL = stationURL.getText();

		if (arg.equals("OK")){
			// With either field empty, OK saves nothing but still closes the dialog.
			if (sName.length() > 0 && sURL.length() > 0) {
				bridge.clearWorkingSong();
				bridge.setWorkingSongInfo("title",sName);
				bridge.setWorkingSongInfo("playlistURL",sURL);
				bridge.savePreset(preset);
			}
			getOwner().dispose();
			return true;
		}
		else if (arg.equals("Play/Test")) {
			if (sURL.length() > 0) {
				bridge.clearWorkingSong();
				bridge.setWorkingSongInfo("title","[SBC Test] "+sName);
				bridge.setWorkingSongInfo("playlistURL",sURL);
				bridge.setWorkingSongInfo("remoteStream","1");
				bridge.playWorkingSong();				
			}
		}
		else if (arg.equals("Cancel")) {
			sURL = "";
			sName = "";
			getOwner().dispose();
			return true;
		}
		// Play/Test falls through to here, so the dialog stays open after a test.
		return false;
	}

	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY && evt.target == this){
			getOwner().dispose();
		}
		return super.handleEvent(evt);
	}
}
