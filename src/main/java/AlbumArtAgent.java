/*
 * Window that shows an album cover in a centered label, with a placeholder icon whenever no image
 * can be had. A cover comes either straight from a URL through setArtURL or from a keyword search
 * in setArtByAlbum. That search sends artist and album to a web service, parses the XML reply and
 * takes the MediumImage URL of the first Item that has one. Both paths turn the URL into an icon
 * through createImageIcon, whose null result selects the placeholder. previousKeywords is kept
 * between calls, so a repeated artist and album makes no request.
 */
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AlbumArtAgent extends SoundBridgeWidget {

    public static final int                    ONE_SECOND = 1000;
   
    SoundBridge bridge;
    private JLabel      photographLabel = new JLabel();
    private MissingIcon placeholderIcon = new MissingIcon();
    
    String previousKeywords = null;

    /**
     * Loads a resource relative to this class; getResource returns null for a missing name, and
     * the logging call then throws NullPointerException.
     */
    ImageIcon getImage(String aFileName) {
        URL url = getClass().getResource(aFileName);
        Logger.Log(url.toString());
        return new ImageIcon(url);        
    }

    /**
     * Copies the image into a row-major int array of width times height with a scan width of w,
     * returning null if interrupted or aborted. The image must already be loaded, since getWidth
     * and getHeight give -1 until then.
     */
    int[] image2pixels(Image aImage) {
        int w = aImage.getWidth(null);
        int h = aImage.getHeight(null);
        int[] pixels = new int[w * h];
        PixelGrabber pg = new PixelGrabber(aImage, 0, 0, w, h, pixels, 0, w);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            Logger.Log("interrupted waiting for pixels!", e, Logger.ERROR);
            return null;
        }
        // The ABORT bit marks both an aborted and a failed fetch.
        if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
            Logger.Log("image fetch aborted or errored", Logger.ERROR);
            return null;
        }
        return pixels;
    }

 
    public AlbumArtAgent(SoundBridge aBridge) {
        super("Album Art");
        this.setMaximizable(false);
      
        photographLabel.setVerticalTextPosition(JLabel.BOTTOM);
        photographLabel.setHorizontalTextPosition(JLabel.CENTER);
        photographLabel.setHorizontalAlignment(JLabel.CENTER);
        photographLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        photographLabel.setIcon(placeholderIcon);
        this.getContentPane().add(photographLabel, BorderLayout.CENTER);
     
        
        this.pack();
    }

    public void setSoundBridge(SoundBridge aBridge) {
        this.bridge = aBridge;
    }

    
    /**
     * A malformed URL yields null, which puts back the placeholder.
     */
    public void setArtURL(String aArtURL) {
        ImageIcon icon = createImageIcon(aArtURL, "");
       
        if(icon == null) {
            this.photographLabel.setIcon(placeholderIcon);                       
        }
        else {
     
            this.photographLabel.setIcon(icon);                                
        }
    }

    public void setArtByAlbum(String aArtist, String aAlbum) {                

        String amazonPageStr = "http://webservices.amazon.com/onca/xml?Service=AWSECommerceService&AWSAccessKeyId=YOUR_AWS_ACCESS_KEY_ID&Operation=ItemSearch&SearchIndex=Music&ResponseGroup=Small,Images&Keywords=";

        // Encoded for the query, so "Pink Floyd" and "The Wall" give "Pink+Floyd+The+Wall" and an
        // '&' or '#' stays part of the names.
        String keywords = URLEncoder.encode(aArtist + ' ' + aAlbum, StandardCharsets.UTF_8);
        // skip the lookup when the album has not changed since the last call
        if(previousKeywords == null)
        {
            previousKeywords = keywords;
        }
        else
        {
            if(previousKeywords.equals(keywords))
                return;
            // Stored before the request, so a lookup that fails is not retried for the same album
            // until a different album is asked for in between.
            previousKeywords = keywords;
        }

        amazonPageStr += keywords;
        try 
        {                   
            URL amazon = new URL(amazonPageStr);

            URLConnection yc = amazon.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            DOMParser parser = new DOMParser();
            // Any reply carrying a DOCTYPE makes parse throw SAXException, which the catch below
            // reports.
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
           
            InputSource input = new org.xml.sax.InputSource(in);
            // The finally closes the reader whether or not parsing succeeds.
            try { parser.parse(input); } finally { in.close(); }

            Document doc = parser.getDocument();
            Node topNode = doc.getDocumentElement();
            NodeReader nr = new NodeReader(topNode);
            Node n, n2;
            String urlstr = null;

            n = nr.getFirstChild("Items");
            nr = new NodeReader(n);

            // Scans Item children in order and stops at the first with a MediumImage, taking the
            // text of its URL child.
            for(n = nr.getFirstChild("Item");  n != null; n = nr.getNextChild("Item"))
            {                
                NodeReader nr2 = new NodeReader(n);
                n2 = nr2.getFirstChild("MediumImage");
                if(n2 != null)
                {
                    nr2 = new NodeReader(n2);
                    n2 = nr2.getFirstChild("URL");
                    urlstr = n2.getTextContent();                    
                    break;
                }
            }

            // With no image found, the placeholder shows.
            if(urlstr != null) {                    
                ImageIcon icon = createImageIcon(urlstr, "");
                if(icon == null) {
                    this.photographLabel.setIcon(placeholderIcon);                       
                }
                else {
                    this.photographLabel.setIcon(icon);                                
                }
            }
            else this.photographLabel.setIcon(placeholderIcon);
        } catch (MalformedURLException e) {
            // On any failure the stack trace is printed and the current icon stays as it was.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  

    }

    /**
     * Returns null only when the path is not a valid URL; description is passed through as the
     * icon's text.
     */
    protected  ImageIcon createImageIcon(String path, String description) {
        
        try {   
            URL imgURL = new URL(path);        
            if (imgURL != null) {
                return new ImageIcon(imgURL, description);
            } else {
                System.err.println("Couldn't find file: " + path);
                return null;
            }                
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }        
        return null;
    }

    
}
