/*
 * Lets the user edit the idle-daemon settings kept in AppPreferences: the daemon chosen when idle
 * ("idleConfig", an index into the choice list), a daemon class name, the idle time in seconds and
 * a class location. The constructor reads each key to fill the GridBagLayout form, and the combo
 * box enables the name field only for "User Defined". On OK the idle time is parsed first, then
 * every key is written. For "User Defined" the location is also added to the class path and the
 * named class is loaded before the dialog closes.
 */
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PreferencesDialog extends Dialog implements ActionListener {

	List				semlist, classlist;
	Frame			mommy;
	AppPreferences prefs;
	Choice 			scorechoice;
	JLabel daemonNameLabel;
	JTextField		idleTimeField;
	JTextField		classPathField;
	JTextField		daemonNameField;
	JColorChooser	tcc;
	JButton			okButton;
	JButton			cancelButton;
	Color			colColor;
	JComboBox		idleList;
	int				value, idleDaemonSetting, idleTimeSetting;
  	String		strvalue;

    JPanel controlPanel = new JPanel();

	/**
	 * Every call reuses the caller's constraints object, so the anchor set just before a call
	 * applies to that component; only position and span are overwritten here.
	 */
	private void add (Component c, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;

		gbl.setConstraints(c, gbc);
		add(c);
	}

	public PreferencesDialog(Frame parent, AppPreferences aPrefs) {
		super(parent, "SoundBridgeController Preferences", true);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc  = new GridBagConstraints();
 		mommy = parent;
 		prefs = aPrefs;

   		setLayout(gbl);

      	gbc.anchor    = GridBagConstraints.WEST;
      	gbc.fill      = GridBagConstraints.NONE;
      	gbc.weightx   = 0.0;
      	gbc.weighty   = 0.0;
      	add(new JLabel("Idle Config:"), gbl, gbc, 0, 0, 1, 1);

		// Check the list to see if we need to change this parameter
		String[] idleChoices = {"None", "Weather", "Headlines", "Turn off", "User Defined"};

        idleList = new JComboBox(idleChoices);
		// The stored index picks the choice, with "0" (None) as the default. Text that is not an
		// integer throws NumberFormatException here, and setSelectedIndex rejects an index outside
		// 0 to 4.
		value = new Integer(prefs.get("idleConfig", "0")).intValue();
        idleList.setSelectedIndex(value);
		idleList.addActionListener(this);
      	add(idleList, gbl, gbc, 1, 0, 1, 1);

		gbc.anchor    = GridBagConstraints.EAST;
		daemonNameLabel = new JLabel("Daemon Name:");
      	add(daemonNameLabel, gbl, gbc, 0, 1, 1, 1);
		daemonNameField = new JTextField(20);
		strvalue = prefs.get("daemonName", "");
		daemonNameField.setText(strvalue);
		daemonNameField.addActionListener(this);
      	gbc.anchor    = GridBagConstraints.WEST;
      	add(daemonNameField, gbl, gbc, 1, 1, 2, 1);
		// value still holds the idle config index here. It is reused for the idle time below, so
		// this check must stay before that line. Index 4 is "User Defined", the only choice that
		// needs a name.
		if (value < 4) {
			daemonNameLabel.setEnabled(false);
			daemonNameField.setEnabled(false);
		}

      	gbc.anchor    = GridBagConstraints.EAST;
      	add(new JLabel("Time (seconds):"), gbl, gbc, 0, 2, 1, 1);
		idleTimeField = new JTextField(10);
		// Defaults to 600 seconds when no idle time has been saved.
		value = new Integer(prefs.get("idleTime", "600")).intValue();
		idleTimeField.setText(""+value);
		idleTimeField.addActionListener(this);
      	gbc.anchor    = GridBagConstraints.WEST;
      	add(idleTimeField, gbl, gbc, 1, 2, 2, 1);

      	gbc.anchor    = GridBagConstraints.EAST;
      	add(new JLabel("Location:"), gbl, gbc, 0, 3, 1, 1);
		classPathField = new JTextField(40);
		strvalue = prefs.get("classPath", "");
		classPathField.setText(strvalue);
		classPathField.addActionListener(this);
      	gbc.anchor    = GridBagConstraints.WEST;
      	add(classPathField, gbl, gbc, 1, 3, 2, 1);

      	gbc.anchor    = GridBagConstraints.CENTER;
		okButton = new JButton("OK");
		okButton.addActionListener(this);
      	add(okButton, gbl, gbc, 0, 4, 1, 1);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
      	add(cancelButton, gbl, gbc, 1, 4, 1, 1);

		pack();
	}

    public boolean handleEvent(Event evt){

		if (evt.id == Event.WINDOW_DESTROY){
			if (evt.target == this) {
				dispose();
			}
		}
		return super.handleEvent(evt);
	}

	public void actionPerformed(ActionEvent e){

		String cmd = e.getActionCommand();

		// The combo box is matched by source before any command is compared, because its events do
		// not carry a button label as their command.
		if(e.getSource() == idleList) {
			// Only the last one requires a daemon name
			if (idleList.getSelectedIndex() < 4) {
				daemonNameLabel.setEnabled(false);
				daemonNameField.setEnabled(false);
			} else {
				daemonNameLabel.setEnabled(true);
				daemonNameField.setEnabled(true);
			}
		} else if (cmd.equals("OK")) {
			// Text that is not an integer is refused before anything is written, and the dialog
			// stays open.
			try {
				idleTimeSetting = new Integer(idleTimeField.getText()).intValue();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "The idle time must be a whole number of seconds.", "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			idleDaemonSetting = idleList.getSelectedIndex();
			prefs.put("idleConfig", ""+idleDaemonSetting);

			// When the field is disabled, the daemonName already in the preferences is left
			// unchanged.
			if (daemonNameLabel.isEnabled())
				prefs.put("daemonName", daemonNameField.getText());

			prefs.put("idleTime", ""+idleTimeSetting);

			prefs.put("classPath", classPathField.getText());

			// A user-defined daemon is loaded from the given location
			switch(idleDaemonSetting) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					try {
						// The separator is appended so that the location is treated as a directory
						// when it becomes a URL.
						String classdir = classPathField.getText() + File.separator;

					 	File classfile = new File(classdir);
						URL url = classfile.toURL();
						ClassPathHacker.addURL(url);
						// If the cast, the URL or the class load fails, the exception is logged at
						// ERROR level and the dialog still closes. The loaded class is not kept
						// here.
						URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
						loader.loadClass(daemonNameField.getText());
					} catch(Exception ex) {
					 	Logger.Log(ex, Logger.ERROR);
					}
					break;
			}

			dispose();
		} else if (cmd.equals("Cancel")){
			dispose();
		}
	}

}
