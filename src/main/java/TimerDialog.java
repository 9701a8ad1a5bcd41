/*
 * Shows a modal dialog where the user picks what the device does when idle, and saves that pick as
 * a number string under "idleConfig" in the given AppPreferences. The constructor places a label
 * and a combo box on one row and OK and Cancel buttons below them, and preselects the stored mode.
 * The old AWT action callback handles the buttons: OK saves the combo box index and closes, and
 * Cancel closes without saving. The close box also closes the dialog.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimerDialog extends Dialog implements  ChangeListener, ActionListener
{
	List semlist;
	List classlist;
	Frame mommy;
	AppPreferences prefs;
	Choice scorechoice;
	TextField emailserver;
	TextField stddevfield;
	TextField rangefield;
	JColorChooser tcc;
	JButton color;			
	Color colColor;
	JCheckBox useLetterGradeInStudentReport;
	JCheckBox useLetterGradeInListings;
	
	JComboBox idleList;
	
	JPanel controlPanel = new JPanel();
	
	/**
	 * Puts c at grid cell (x, y) spanning w columns and h rows. setConstraints records the
	 * constraints for c, so the caller can keep changing the one shared gbc for the next
	 * component.
	 */
	private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc, 
									int x, int y, int w, int h)
	{
		gbc.gridx=x;
		gbc.gridy=y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbl.setConstraints(c, gbc);
		add(c);
	}

	public TimerDialog(Frame parent , AppPreferences aPrefs )
	{
		super(parent,"SoundBridgeController Preferences", true);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
			
		mommy = parent;
		prefs = aPrefs;
		setLayout(gbl);
	
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		
		add(new JLabel("Idle Config:"), gbl, gbc, 0, 0, 1, 1);
		
		String[] idleChoices = { "None", "Weather", "Headlines", "Clock", "Turn off" };
			               
		// The stored value is an index into idleChoices: "3" selects "Clock". A stored value that
		// is not an integer throws NumberFormatException, and setSelectedIndex rejects one outside
		// -1 to 4.
		idleList = new JComboBox(idleChoices);
		// Shows the saved mode, so OK without a change keeps it.
		idleList.setSelectedIndex(new Integer(prefs.get("idleConfig", "0")).intValue());
		idleList.addActionListener(this);
		add(idleList, gbl, gbc, 1, 0, 1, 1);
	
		// Only components added after this point are centred; the label and combo box keep the
		// WEST anchor.
		gbc.anchor = GridBagConstraints.CENTER;

		// Rows 1 to 3 hold no components, so GridBagLayout gives them no height and the buttons
		// sit right under the combo box.
		add(new Button("OK"), gbl, gbc, 0, 4, 1, 1);
		add(new Button("Cancel"), gbl, gbc, 1, 4, 1, 1);

		pack();
	}

	/**
	 * arg is the label of the pressed button. OK stores the index as decimal text, so choosing
	 * "Turn off" saves "4". Returning false lets any other action go on to default handling.
	 */
	public boolean action(Event evt, Object arg)
	{
		if (arg.equals("OK"))
		{
				int result = idleList.getSelectedIndex();
				
				prefs.put("idleConfig", ""+result);
				
				dispose();
				return true;
		}
		
		if (arg.equals("Cancel"))
		{
			dispose();
			return true;
		}
		
		return false;
	}
	
	/**
	 * The event is passed on to the superclass even after the dialog is disposed.
	 */
	public boolean handleEvent(Event evt)
	{
		// intercept close box to get rid of this window
		if ((evt.id == Event.WINDOW_DESTROY) && (evt.target == this))
		{
			dispose();
		}
                    
		return super.handleEvent(evt);
	}
		
	public void stateChanged(ChangeEvent ev) {
    }	
	
    /**
     * The chooser starts from the dialog's background colour and returns null on cancel, in which
     * case nothing changes.
     */
    public void actionPerformed(ActionEvent e) {
	   if ("choose new color".equals(e.getActionCommand())) {
	       
	       Color bgColor = JColorChooser.showDialog(this,"Choose Background Color",getBackground());
	      if (bgColor != null)
	      {
	         color.setBackground(bgColor);
	         colColor = bgColor;
	      }
	    
	    
	   }
   }
}
