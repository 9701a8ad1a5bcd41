/*
 * Paints a now-playing card: a dark purple rounded box with the track name in large bold text and
 * the artist and album in smaller white text below it. The setters only store strings; the canvas
 * shows them on its next paint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class TrackCanvas extends Canvas
{
	String trackName;
	String artistName;
	String albumName;
	
	Font trackFont = new Font("Arial", Font.BOLD, 20);
	Font artistFont = new Font("Arial", Font.BOLD | Font.ITALIC, 12);
	Font albumFont = new Font("Arial", Font.PLAIN, 12);
	
	/**
	 * Starting with empty strings lets paint run before any setter is called.
	 */
	TrackCanvas()
	{
		super();
		albumName = "";
		artistName = "";
		trackName = "";
	}
	
	public void setTrackName(String aName)
	{
		trackName = aName;
	}

	public void setArtistName(String aName)
	{
		artistName = aName;
	}

	public void setAlbumName(String aName)
	{
		albumName = aName;
	}

	public void paint(Graphics g){
       
        g.setColor(new Color(51, 0, 100));
        
        // The box starts 5 px in and is getWidth()-5 wide, so it reaches the right edge; its
        // height of getHeight()-20 leaves 15 px free at the bottom.
        g.fillRoundRect(5, 5, getWidth()-5, getHeight()-20, 15, 15);
        
        g.setFont(trackFont);
       	g.setColor(Color.white);
       	g.drawString(trackName, 10, 30);
       	
		g.setFont(artistFont);
       	g.setColor(Color.white);
       	// With no artist, the "by " line is left out and the album stays at its own place below.
       	if (artistName.length() > 0)
       		g.drawString("by " + artistName, 15, 55);
       	
		g.setFont(albumFont);
       	g.setColor(Color.white);
       	g.drawString(albumName, 15, 75);
       	
        
	}
	
}
