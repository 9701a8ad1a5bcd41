/**
 * Holds one browsable entry, with a type string, a title, extra info and a position, and prints as
 * its title, so a list of these shows titles.
 */
public class infoObject
{
	static final int  Song = 1000;
	static final int  Artist = 1001;
	static final int  Album = 1002;
	static final int  Genre = 1003;
	static final int  Playlist = 1004;
	static final int  playing = 1005;
	static final int  notplaying = 1006;
	
	public String type;
	public String title;
	public String info;
	public int pos;
	
	/**
	 * Unlike the other constructors, this one leaves info null and pos 0.
	 */
	public infoObject(String aTitle)
	{
		type = "";
		title = aTitle;
	}
	
	public infoObject(String aType, String aTitle)
	{
		type = aType;
		title = aTitle;
		info = "";
		pos = 0;
	}
	
	public infoObject(String aType, String aTitle, int aPosition)
	{
		type = aType;
		title = aTitle;
		info = "";
		pos = aPosition;
	}
	
	/**
	 * With info but no position given, pos becomes -1, while the two-argument constructor uses 0.
	 */
	public infoObject(String aType, String aTitle, String aInfo)
	{
		type = aType;
		title = aTitle;
		info = aInfo;
		pos = -1;
	}
	
	public infoObject(String aType, String aTitle, String aInfo, int aPosition)
	{
		type = aType;
		title = aTitle;
		info = aInfo;
		pos = aPosition;
	}
	
	public String toString()
	{
		return title;
	}
	
	public int position()
	{
		return pos;
	}
	
	public void setType(String aType)
	{
		type = aType;
	}
}
