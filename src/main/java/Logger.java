/*
 * Static logger that writes each accepted message to every registered stream. A message passes
 * when its level is at or below the threshold (INFO by default) and, if a filter is set, when it
 * contains the filter text. addFile and both addStream methods share one 20-slot array and
 * counter. Until one of them is called, Log writes nothing.
 */
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

// Handles all logging

// use setFilter() to display only messages containing the filter text

public class Logger
{

	/**
	 * Lower values are more severe: with the threshold at INFO, ERROR (0) passes and DEBUG (2) is
	 * dropped.
	 */
	public static final int FATAL = -1;
	public static final int ERROR = 0;
	public static final int INFO = 1;
	public static final int DEBUG = 2;
	public static final int VERBOSEDEBUG = 3;

	private static PrintStream[] logstreams;
	private static int streamcount = 0;
	private static int logthreshold = Logger.INFO;
	private static String logFilter = "";

	private Logger()
	{
		// only static functions used
	}

	private static void close()
	{
		for (int i = 0; i < streamcount; ++i)
		{
			logstreams[i].close();
		}
	}

	public static boolean addFile(String aFileName)
	{
		if (logstreams == null)
		{
			logstreams = new PrintStream[20];
		}
		try
		{
			FileOutputStream fos = new FileOutputStream(aFileName);
			logstreams[streamcount++] = new PrintStream(fos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void addStream(DataOutputStream aDOS)
	{
		if (logstreams == null)
		{
			logstreams = new PrintStream[20];
		}
		logstreams[streamcount++] = new PrintStream(aDOS);
	}

	public static void addStream(PrintStream aPS)
	{
		if (logstreams == null)
		{
			logstreams = new PrintStream[20];
		}
		logstreams[streamcount++] = aPS;
	}

	public static void setThreshold(int aLogLevel)
	{
		Logger.logthreshold = aLogLevel;
	}

	public static void setFilter(String aFilter)
	{
		Logger.logFilter = aFilter;
	}

	/**
	 * Clears the filter whatever argument is passed.
	 */
	public static void eraseFilter(String aFilter)
	{
		Logger.logFilter = "";
	}

	public static void Log(String aMessage, Throwable aException, int aLogLevel)
	{
		if (aLogLevel <= logthreshold)
		{
			if ((logFilter.length() == 0) || (aMessage.indexOf(logFilter) >= 0))
			{
				Date date = new Date();
				// Lines look like "[<date> ERROR] message"; INFO and the debug levels get no tag.
				String msg = "[";
				msg += date.toString();
				switch (aLogLevel)
				{
					case Logger.FATAL:
						msg += " FATAL";
						break;
					case Logger.ERROR:
						msg += " ERROR";
						break;
					case Logger.INFO:
					case Logger.DEBUG:
					case Logger.VERBOSEDEBUG:
					default:
						break;
				}
				msg += "] " + aMessage;
				for (int i = 0; i < streamcount; ++i)
				{
					logstreams[i].println(msg);
					if (aException != null)
					{
						aException.printStackTrace(logstreams[i]);
					}
				}
			}
		}
	}

	public static void Log(String aMessage, int aLogLevel)
	{
		Log(aMessage, null, aLogLevel);
	}

	public static void Log(String aMessage)
	{
		Log(aMessage, null, Logger.INFO);
	}

	public static void Log(Throwable aException, int aLogLevel)
	{
		// While a filter is set, these empty-message calls never pass, since "" contains no
		// non-empty text.
		Log("", aException, aLogLevel);
	}
}
