import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An agent window inside the desktop of SoundBridgeUIstd. Closing it calls frameClosing, where
 * agents stop the threads they started.
 */
public class SoundBridgeWidget extends JInternalFrame {

	public SoundBridgeWidget(String aTitle) {
		super(aTitle, true, true, true, true);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				frameClosing();
			}
		});
	}

	public void frameClosing() {
	}
}
