/**
 * Runs one bridge command on its own thread once started; only "marquee" does anything, passing
 * the parameter to displayMarquee.
 */
public class BridgeCommand extends Thread {
	
	SoundBridge bridge;
	int vol,idletime;
	String command,parameter;
	
	public BridgeCommand(SoundBridge aSb,String aCommand, String aParameter)
	{
		bridge = aSb;
		command=aCommand;
		parameter = aParameter;
	}
	
	private int str2time(String aStrTime)
	{
		// Parses "h:m:s" to seconds: "1:02:03" gives 3723.
		String pieces[] = aStrTime.split(":");
		int time = new Integer(pieces[0]).intValue() * 3600 + new Integer(pieces[1]).intValue() * 60 + new Integer(pieces[2]).intValue();
		Logger.Log("<str2time> \""+aStrTime+"\"= "+time);
		return time;
	}

	public void run()
	{
		if(command.equals("marquee"))
		{
			bridge.displayMarquee(parameter);
		}
	}
	
}
