/**
 * Callbacks that let a status poller mirror the device's playback state, volume and track
 * information in a controls view.
 */
public interface ControlsInterface {

  //--- update methods ---

  public void setStop();				// turns off play and pause, turns on stop

  public void setPause();  	   	// turns off play and stop, turns on pause

  public void setPlay();				// turns off stop and pause, turns on play

  public void setNOP();         // does nothing

  public int getVolume();       // gets volume bar

  public void setVolume(int vol);       // sets volume bar

  public void setArtistTitle(String aArtist);

  public void setArtistTitle(String aArtist, String aTitle);

  public void setAlbumTitle(String aAlbum);

  public void setAlbumTitle(String aAlbum, String aTitle);

  public void setTrackTitle(String aTrack);

  public void setRadioTitle(String aTrack, String aStationName);

  public void setElapsedTime(String aString, int aElapsed, int aTotal);

  public void setTotalTime(String aString, int aSeconds);

  public void setShuffleStatus(String aStatus);

  public void setRepeatStatus(String aStatus);

  public void setCurrentTrack(int aTrack);

  public void setAlbumArtAgent(AlbumArtAgent aAgent);

}
