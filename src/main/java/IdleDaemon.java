import java.net.SocketException;

// IdleDaemon is a NON-VISUAL daemon (thread) for providing functionality
//  when the application is otherwise idle.

public abstract class IdleDaemon extends Thread
{
	SoundBridge bridge;
	SoundBridgeUI sbui;

	/**
	 * Opens its own SoundBridge to the same address. If the socket fails, the error is logged and
	 * bridge stays null.
	 */
	public IdleDaemon(SoundBridge aSb, SoundBridgeUI aSbui)
	{
		sbui = aSbui;
		try
		{
			bridge = new SoundBridge(aSb.IPAddress());
		}
		catch (SocketException ex)
		{
			Logger.Log(ex, Logger.ERROR);
		}
	}

	/**
	 * Leaves bridge and sbui null. Such an instance serves only calls that use neither, such as
	 * config().
	 */
	public IdleDaemon()
	{
		sbui = null;
		bridge = null;
	}

	public void init(SoundBridge aSb, SoundBridgeUI aSbui, AppPreferences aPrefs)
	{
		// initialize the daemon

		// this routine should be used to capture data needed from the
		// SoundBridge or the UI so that later calls to startup() will not
		// have to read the data multiple times.
	}

	/**
	 * The default reports that initialization succeeded.
	 */
	public boolean init()
	{
		return true;
	}

	// set configuration options (local prefs)
	public abstract void config(SoundBridgeUI aSbui, AppPreferences aPrefs);

	public void startup()
	{
		// called when the daemon should start its presentation

		// if the daemon can change the SoundBridge state directly, this
		// routine should capture any state data so that the daemon can
		// restore the state upon shutdown.
	}

	public void run()
	{
		// do the work of the daemon
	}

	public void shutdown()
	{
		// called when the daemon should stop its presentation

		// reset any changes made to the SoundBridge using data captured
		//  in the startup() method.
	}
}
