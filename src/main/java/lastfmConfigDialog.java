/*
 * Shows a modal dialog that asks for a last.fm user name and password. OK copies the field values
 * into plain strings that the getters return once the dialog has closed; Cancel and the close box
 * close it without copying, so the getters then return null.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.TextField;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

public class lastfmConfigDialog extends Dialog
{
	TextField lastfmUserName;
	JPasswordField lastfmPassword;
	String lfUserName;
	String lfPassword;
	char[] lfPass;

	String sName;
	String sURL;

	SoundBridge bridge;
	
	String preset;

	lastfmAgent mommy;

	public lastfmConfigDialog(lastfmAgent parent, String alastfmUserName, String alastfmPassword)
	{
		// Dialog needs an owner frame; a new JFrame serves as the owner, and is disposed with
		// the dialog.
		super(new JFrame(), "last.fm Login Info", true);

		mommy = parent;

		setLayout(new MigLayout());

		add(new JLabel("last.fm User Name:"));
		lastfmUserName = new TextField(alastfmUserName, 30);
		add(lastfmUserName, "wrap");

		add(new JLabel("last.fm Password:"));
		lastfmPassword = new JPasswordField(alastfmPassword, 30);
		add(lastfmPassword, "wrap");

		add(new Button("OK"));
		add(new Button("Cancel"));

		pack();
	}

	public boolean action(Event evt, Object arg)
	{
		if (arg.equals("OK"))
		{
			lfUserName = lastfmUserName.getText();
			// The null check turns a missing value into an empty name.
			if (lfUserName == null)
				lfUserName = "";

			// getPassword gives a char array, which is turned into a String for the getter; lfPass
			// keeps the array.
			lfPass = lastfmPassword.getPassword();
			lfPassword = String.valueOf(lfPass);

			// Disposing the owner frame also disposes this dialog, which ends the modal wait of
			// the code that showed it.
			getOwner().dispose();
			return true;
		}
		if (arg.equals("Cancel"))
		{
			getOwner().dispose();
			return true;
		}
		return false;
	}

	/**
	 * Null unless OK was pressed.
	 */
	public String getlastfmUserName()
	{
		return lfUserName;
	}

	public String getlastfmPassword()
	{
		return lfPassword;
	}

	public boolean handleEvent(Event evt)
	{
		// intercept close box to get rid of this window
		if ((evt.id == Event.WINDOW_DESTROY) && (evt.target == this))
		{
			getOwner().dispose();
		}

		return super.handleEvent(evt);
	}
}
