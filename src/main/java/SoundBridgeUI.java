/**
 * What soundBridgeMonitor reports to a skin: power, transport state, track names, times, volume,
 * shuffle and repeat.
 */
public interface SoundBridgeUI {

	public void setPowerOn();

	public void setPowerOff();

	public void setPlay();

	public void setStop();

	public void setPause();

	public void setNOP();

	public void setArtistTitle(String aArtist);

	public void setArtistTitle(String aArtist, String aTitle);

	public void setAlbumTitle(String aAlbum);

	public void setAlbumTitle(String aAlbum, String aTitle);

	public void setTrackTitle(String aTrack);

	public void setWindowTitle(String aTitle);

	public String getServerName();

	public void setElapsedTime(String aString, int aElapsed, int aTotal);

	public int getVolume();

	public void setVolume(int vol);

	public void setShuffleStatus(String aStatus);

	public void setRepeatStatus(String aStatus);
}
