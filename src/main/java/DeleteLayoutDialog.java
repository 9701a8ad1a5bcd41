import java.awt.Dialog;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DeleteLayoutDialog extends Dialog implements ActionListener {

  JComboBox genreList;
  JTextField numberOfTracks;
  JButton okButton, cancelButton;
  String[] strings;
  int chosenLayout;
  SoundBridge bridge;
  JFrame mommy;
 
  /**
   * The dialog is modal, so showing it blocks until it is disposed; read getDeletedLayout
   * afterwards. Its owner is a new, hidden JFrame rather than parent; disposing that owner
   * disposes the dialog with it.
   */
  public DeleteLayoutDialog(JFrame parent, SoundBridge aBridge, String[] aLayouts) {

    super(new JFrame(), "Delete Layout", true);

    mommy = parent;
    bridge = aBridge;
    setLayout(new MigLayout());

    add(new JLabel("Choose Layout:"));
    genreList = new JComboBox(aLayouts);
    add(genreList, "wrap");

    okButton = new JButton("OK");
    okButton.addActionListener(this);
    add(okButton, "right");
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    add(cancelButton);
    pack();

  }

  public void actionPerformed(ActionEvent evt) {

    // Branches on the button text, so relabelling either button stops its branch from running.
    if (evt.getActionCommand().equals("OK")) {
      chosenLayout = genreList.getSelectedIndex();
      getOwner().dispose();
    } else if (evt.getActionCommand().equals("Cancel")) {
      chosenLayout = -1;
      getOwner().dispose();
    }

  }

  /**
   * Returns an index into the aLayouts passed to the constructor, or -1 after Cancel. JComboBox
   * also gives -1 when nothing is selected.
   */
  public int getDeletedLayout() {
    return chosenLayout;
  }

  /**
   * This uses the old AWT event model, so the window's close box disposes the dialog here, as
   * Cancel does.
   */
  public boolean handleEvent(Event evt) {

    if ((evt.id == Event.WINDOW_DESTROY) && (evt.target == this)) {
      chosenLayout = -1;
      getOwner().dispose();
    }

    return super.handleEvent(evt);
  }

}
