import java.awt.Dialog;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

//
// A modal dialog for getting the parameters for random selection
// of tracks.
//

public class RandomDialog extends Dialog implements ActionListener {

    JComboBox artistList;
    JComboBox genreList;
    JTextField numberOfTracks;
    JButton okButton;
    JButton cancelButton;
    
    String selectedGenre;
    String selectedArtist;
    String[] strings;
    int[] chosenTracks;
    
    SoundBridge bridge;
    MusicLibraryAgent mommy;
    
    public RandomDialog( MusicLibraryAgent parent, SoundBridge aBridge ) {

        // Modal, and owned by a new hidden frame. A caller's setVisible(true) blocks until one of
        // the dispose calls below closes that frame and the dialog with it.
        super (new JFrame(), "Random Songs", true);
        mommy = parent;
        bridge = aBridge;
        selectedGenre = "";
        selectedArtist = "";

        //
        // Create and populate the Artist list
        //

        setLayout( new MigLayout() );
        
        add( new JLabel( "Artist:"));
        strings = bridge.listArtists();
        artistList = new JComboBox( strings );
        // "All" sits at index 0, so the artist from listArtists at position i is at index i+1.
        // actionPerformed treats index 0 as no filter.
        artistList.insertItemAt( "All Artists", 0 );
        artistList.setSelectedIndex( 0 );
        add( artistList, "wrap" );
        
        //
        // Create and populate the Genre list
        //

        add( new JLabel( "Genre:"));
        strings = bridge.listGenres();
        genreList = new JComboBox( strings );
        genreList.insertItemAt( "All Genres", 0 );
        genreList.setSelectedIndex( 0 );
        add( genreList, "wrap" );
        
        //
        // Create the field for requesting a random number of tracks
        //

        add( new JLabel( "Number of Tracks:" ));
        numberOfTracks = new JTextField( 5 );
        add( numberOfTracks, "wrap" );

        //
        // Create OK and cancel buttons
        //

        okButton = new JButton( "OK" );
        okButton.addActionListener( this );
        add( okButton, "right" );

        cancelButton = new JButton( "Cancel" );
        cancelButton.addActionListener( this );
        add( cancelButton );
       
        pack();
    }

    public void actionPerformed (ActionEvent evt) {
       
        // Buttons fire their label as the action command, so these strings must match the button
        // texts.
        if ( evt.getActionCommand().equals( "OK" )) {
            
           //
           // Set the artist and genre filters unless the "All" entry
           // is selected, then generate random track indices within
           // the filtered track count.
           //
        
           int a = artistList.getSelectedIndex();
           selectedArtist = (String) artistList.getSelectedItem();
           int g = genreList.getSelectedIndex();
           selectedGenre = (String) genreList.getSelectedItem();
           
           if ( a != 0 ) {
              bridge.setArtistListFilter( selectedArtist );
           }
           
           if ( g != 0 ) {
              bridge.setGenreListFilter( selectedGenre );
           }

           // The count is read after the filters are set, so the indices fall within the filtered
           // track list.
           int nt = bridge.numberOfTracks();
           // The field must hold a whole number. Blank or other text throws here, and the dialog
           // stays open.
           int ntrequested = new Integer( numberOfTracks.getText());
           
           // If more tracks are requested than exist, no new array is made. chosenTracks keeps its
           // earlier value (null at first) and the dialog still closes.
           if ( nt >= ntrequested ) {
              
              chosenTracks = new int[ntrequested ];
           
              //
              // Generate random indices into the track array.
              //

              Random generator = new Random();
           
              for ( int i=0; i < ntrequested; i++ ) {
                 // Each index is in 0..nt-1, and repeats are possible. For example, with nt = 50
                 // and 3 requested, the result might be {12, 40, 12}.
                 chosenTracks[i] = generator.nextInt( nt);
              }
           }
           
           getOwner().dispose();
        } else if ( evt.getActionCommand().equals( "Cancel" )) {
           // Cancel clears everything so the getters report that nothing was chosen.
           chosenTracks = null; 
           selectedArtist = "";
           selectedGenre = "";
           
           getOwner().dispose();
        }
      }

      public int[] getChosenTracks() {
         return chosenTracks;
      }
      
      public String getSelectedArtist() {
         return selectedArtist;
      }
      
      public String getSelectedGenre() {
         return selectedGenre;
      }
      
      /**
       * Closing the window from its title bar disposes the dialog without touching the selections.
       * The event is still passed on for default handling.
       */
      @Override
    public boolean handleEvent (Event evt) {
        if ((evt.id == Event.WINDOW_DESTROY) && (evt.target == this)) {
            getOwner().dispose();
        }
        return super.handleEvent (evt);
    }
}
