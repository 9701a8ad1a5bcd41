import java.net.SocketException;

public class PowerOffDaemon extends IdleDaemon {

	SoundBridge		bridge;
	SoundBridgeUI		sbui;
	int			vol, idletime;

  	public PowerOffDaemon(SoundBridge aSb, SoundBridgeUI aSbui) {
    		super(aSb, aSbui);

		sbui = aSbui;

    		// bridge is a second, controlling connection to the same address, since powerOff sends
    		// nothing otherwise. It stays null if that throws SocketException, as it does in the
    		// no-argument constructor.
    		try {
			bridge = new SoundBridge(aSb.IPAddress(), true);
		} catch (SocketException e) {

		}
  	}

  	public PowerOffDaemon() {
		sbui 			= null;
		bridge 			= null;
  	}

   	public void config(SoundBridgeUI aSbui, AppPreferences aPrefs){

	}

  	// Turn the player off
  	public void run() {
		bridge.powerOff();
  	}
}
