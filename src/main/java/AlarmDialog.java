/*
 * Modal AWT dialog that collects an alarm's time, date, power-off and power-on choices and an
 * optional song URL. The constructor builds a grid of labels, text fields, checkboxes and OK and
 * Cancel buttons through a helper that places each component at given grid cells. Button clicks
 * arrive through the older AWT action method, which on OK parses the fields into timeValue,
 * dateValue, calendarValue and specificSong and then disposes the dialog. Checkbox clicks arrive
 * through actionPerformed, which keeps the power flags and the song field's state in step. The
 * results stay in the package-visible fields after the dialog closes.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlarmDialog
   extends Dialog implements ChangeListener, ActionListener {
    
    JTextField timeField;
    JTextField dateField;
    JTextField songField;
    JColorChooser tcc;
    Frame mommy;
    String timeValue;
    
    JRadioButton recurringButton;
    JRadioButton atadateButton;
    
    JCheckBox powerOffBox;
    JCheckBox powerOnBox;
   
    JCheckBox specificSongBox;
    
    JPanel controlPanel = new JPanel();
        
    boolean recurring;
    boolean powerOn;
    boolean powerOff;
    
    Date dateValue;
    URL specificSong;
    Calendar calendarValue;
    
    DateFormat dateFormat;
    
    /**
     * GridBagLayout stores a copy of the constraints, so one shared gbc can be reused for every
     * component once its grid position and span are set.
     */
    private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc,                      
                     int x, int y, int w, int h) {                                                
        gbc.gridx = x;                                                                           
        gbc.gridy = y;                                                                           
        gbc.gridwidth = w;                                                                       
        gbc.gridheight = h;                                                                      
        gbl.setConstraints(c, gbc);                                                               
        add(c);                                                                                   
    }                                                                                            


    public  AlarmDialog(Frame parent) {
        // Modal, so showing the dialog blocks the caller until OK, Cancel or closing the window
        // disposes it.
        super(parent, "Schedule an Alarm", true);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        mommy = parent;
        setLayout(gbl);
        
        gbc.anchor = GridBagConstraints.WEST;                                      
        gbc.fill = GridBagConstraints.NONE;                                        
        gbc.weightx = 0;                                                           
        gbc.weighty = 0;

        
        dateValue = new Date();                                                     
        calendarValue = Calendar.getInstance();

        // Labels sit right-aligned in column 0 against their fields, while fields and checkboxes
        // sit left-aligned in columns 1 and 2.
        gbc.anchor = GridBagConstraints.EAST;

        add(new JLabel("Time:"), gbl, gbc, 0, 0, 1, 1);
        timeField = new JTextField(10);
        timeField.addActionListener(this);
        gbc.anchor = GridBagConstraints.WEST;
        add(timeField, gbl, gbc, 1, 0, 2, 1);
        
        gbc.anchor = GridBagConstraints.EAST;
        add(new JLabel("Date:"), gbl, gbc, 0, 1, 1, 1);
        dateField = new JTextField(10);
        dateField.addActionListener(this);
        
        gbc.anchor = GridBagConstraints.WEST;
        add(dateField, gbl, gbc, 1, 1, 1, 1);

        powerOffBox = new JCheckBox("Power Off?", false);
        powerOffBox.addActionListener(this);
        
        powerOffBox.setOpaque(false);
        gbc.anchor = GridBagConstraints.WEST;
        add(powerOffBox, gbl, gbc, 1, 2, 2, 1);
        
        powerOnBox = new JCheckBox("Power On?", false);
        powerOnBox.addActionListener(this);
        powerOnBox.setOpaque(false);
        gbc.anchor = GridBagConstraints.WEST;
        add(powerOnBox,gbl, gbc, 1, 3, 2, 1);
        
        specificSongBox = new JCheckBox("Play Specific Song?", false);
        specificSongBox.addActionListener(this);
        specificSongBox.setOpaque(false);    
        // Its label would otherwise serve as the action command; actionPerformed matches this
        // shorter name.
        specificSongBox.setActionCommand("specificsong");
        gbc.anchor = GridBagConstraints.WEST;
        add(specificSongBox,gbl, gbc, 1, 4, 2, 1);
        
        gbc.anchor = GridBagConstraints.EAST;
        add(new JLabel("Song URL:"), gbl, gbc, 1, 5, 1, 1);
        songField = new JTextField(10);
        songField.addActionListener(this);
        gbc.anchor = GridBagConstraints.WEST;
        add(songField, gbl, gbc, 2, 5, 1, 1); 
        
        gbc.anchor = GridBagConstraints.CENTER;
        add(new Button("OK"), gbl, gbc, 0, 6, 1, 1);
        add(new Button("Cancel"), gbl, gbc, 1, 6, 1, 1);
        
        // Sized after all components are added. The result fields start empty, with null meaning
        // no time, date or song chosen.
        pack();
        timeValue = null;
        recurring = false;
        dateValue = null;
        powerOn = false;
        specificSong = null;
    }

    public boolean action(Event evt, Object arg) {
        // For an AWT Button the argument is its label, so these strings compare against the OK and
        // Cancel captions.
        if (arg.equals("OK")) {
            timeValue = timeField.getText();
            // Parsed with the lenient Date string constructor, which throws
            // IllegalArgumentException on text it cannot read.
            dateValue = new Date(dateField.getText());
            calendarValue.setTime(dateValue);
            
            // Keeps the date's year, month and day and sets hour of day and minute from the text
            // around the first colon: "7:30" gives 7 and 30. Text without a colon makes substring
            // throw, and non-numeric parts throw NumberFormatException; seconds keep whatever
            // dateValue held.
            calendarValue.set(calendarValue.get(Calendar.YEAR), calendarValue.get(Calendar.MONTH), calendarValue.get(Calendar.DATE),
                    new Integer(timeValue.substring(0,timeValue.indexOf(":"))).intValue() , new Integer(timeValue.substring(timeValue.indexOf(":") + 1)).intValue());
            
            // An unreadable URL leaves specificSong null, the same as an unchecked box, so callers
            // see null as no song.
            if (specificSongBox.isSelected()== true)
            {   
            	try{
            		specificSong = new URL(songField.getText());
                }
            catch (MalformedURLException ex){
                specificSong = null;
                }
            	
            }
            else
                specificSong = null;
            
            
            dispose();
            return true;
        } else if (arg.equals("Cancel")) {
            dispose();
            return true;
        }
        // False lets other handlers see events this method does not use.
        return false;
    }
        
    public boolean handleEvent(Event evt) {
        // Only a close request aimed at this dialog disposes it, and the event still passes to the
        // superclass.
        if (evt.id == Event.WINDOW_DESTROY) {
            if (evt.target == this)
                dispose();
        }
        return super.handleEvent(evt);
    }

    public void stateChanged(ChangeEvent ev) {

    }

    /**
     * JCheckBox action commands default to their labels, which is why the power boxes match "Power
     * Off?" and "Power On?".
     */
    public void actionPerformed(ActionEvent e) {
        if ("recurring".equals(e.getActionCommand())) {
            recurring = true;
            dateField.setEnabled(false);
        } else if ("specific".equals(e.getActionCommand())) {
            recurring = false;
            dateField.setEnabled(true);
        } else if ("Power Off?".equals(e.getActionCommand())) {
            powerOff = powerOffBox.isSelected();
        } else if ("Power On?".equals(e.getActionCommand())) {
            if (powerOnBox.isSelected() == true)            
                powerOn = true;
            else
                powerOn = false;
        }
        else if ("specificsong".equals(e.getActionCommand())) {
            // The song URL field is enabled only while the specific-song box is ticked.
            if (specificSongBox.isSelected() == true)            
                songField.setEnabled(true);
            else
                songField.setEnabled(false);           
        }
    }
}
