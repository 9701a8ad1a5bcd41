/*
 * Runs as a polling thread that mirrors a SoundBridge's state into SoundBridgeUI, sleeping 50 ms
 * between polls. It copies power, transport state, artist, album and title, elapsed and total
 * time, volume, shuffle and repeat. While the bridge is on but not playing, it times an idle
 * stretch and, once the configured idle time has passed, builds and starts an idle daemon chosen
 * from preferences. When playback resumes, it shuts that daemon down and waits for its thread to
 * end. pause(true) makes the loop skip polling until pause(false).
 */
import java.io.File;
import java.util.Date;

public class soundBridgeMonitor extends Thread {
   SoundBridge bridge;
   SoundBridgeUI sbui;

   int idleChoice;
   int idleTimeConfig;

   int vol;
   int uivol;
   int lastvol;
   int idletime;

   boolean cleared;
   boolean turnedOff;
   boolean powerOn;
   /**
    * null means no idle stretch is being timed. It is set on the first idle poll and cleared by
    * Play.
    */
   Date idleCycleStart;
   Date now;
   AppPreferences prefs;

   /**
    * Read on every loop pass; while true, the loop only sleeps.
    */
   boolean pausing;
   /**
    * Non-null from a successful checkIdle start until Play stops the daemon.
    */
   IdleDaemon daemon;

   public void setSBUI(SoundBridgeUI aSbui) {
      sbui = aSbui;
   }

   public void pause(boolean aPauseValue) {
      pausing = aPauseValue;
   }

   
   public soundBridgeMonitor(SoundBridge aSb, 
                             SoundBridgeUI aSbui,
                             AppPreferences aPref) {
      bridge = aSb;
      sbui = aSbui;
      prefs = aPref;
      lastvol = -1;
      turnedOff = false;
      pausing = false;      
   }

   /**
    * Converts "h:m:s" to seconds, e.g. "1:02:03" gives 3723. Fewer than three parts, or any part
    * that is not an integer, gives 0.
    */
   private int str2time(String aStrTime) {
      String pieces[] = aStrTime.split(":");
      int time = 0;
      try {
         time = new Integer(pieces[0]).intValue()*3600+
		 		new Integer(pieces[1]).intValue()*60+
				new Integer(pieces[2]).intValue();
      } catch (Exception ex) {
         time = 0;
      }

      return time;
   }

   /**
    * The idle daemon that idleConfig chooses (1 Weather, 2 Headlines, 3 Turn off, 4 the class
    * daemonName under classPath), or null for 0. With aSb null it is a no-argument instance, as
    * config() needs.
    */
   static IdleDaemon idleDaemon(SoundBridge aSb, SoundBridgeUI aSbui, AppPreferences aPrefs) throws Exception {
      switch (new Integer(aPrefs.get("idleConfig", "0")).intValue()) {
         case 1: return (aSb == null) ? new WeatherDaemon() : new WeatherDaemon(aSb, aSbui, aPrefs);
         case 2: return (aSb == null) ? new HeadlineDaemon() : new HeadlineDaemon(aSb, aSbui, aPrefs);
         case 3: return (aSb == null) ? new PowerOffDaemon() : new PowerOffDaemon(aSb, aSbui);
         case 4:
            // The file under classPath is added to the loader before daemonName is looked up, so
            // that class can be found there.
            ClassPathHacker.addURL(new File(aPrefs.get("classPath", "")).toURI().toURL());
            return (IdleDaemon) ClassPathHacker.loader.loadClass(aPrefs.get("daemonName", ""))
                  .getDeclaredConstructor().newInstance();
         default: return null;
      }
   }

   /**
    * Starts the idle daemon once the bridge has not been playing for idleTime seconds.
    */
   void checkIdle() {
      // The first idle poll starts the clock, using the now that run set just before the call.
      if (idleCycleStart == null) idleCycleStart = now;
      // Re-read on every call, so a changed preference takes effect in the current idle stretch.
      idleTimeConfig = new Integer(prefs.get("idleTime", "600")).intValue();
      // With idleTime 600, a daemon starts once 600000 ms have passed since idleCycleStart.
      // Nothing happens while a daemon already exists.
      if (daemon != null || now.getTime() - idleCycleStart.getTime() < idleTimeConfig * 1000L) return;
      try {
         daemon = idleDaemon(bridge, sbui, prefs);
         // idleConfig 0 yields no daemon. The clock is kept, so this check repeats on every idle
         // poll.
         if (daemon == null) return;
         daemon.init(bridge, sbui, prefs);
         daemon.init();
         daemon.startup();
         daemon.start();
      } catch (Exception ex) {
         Logger.Log(ex, Logger.ERROR);
         // Restarting the clock after a failure makes the next attempt wait a full idle time
         // rather than retry on every poll.
         idleCycleStart = now;
      }
   }

   public void run() {
      String status;
      String time, ttime, strtime;
      int selected = -1;
      cleared = false;
      String oldqueue[] = null;
      int oldpos = -1;
      for (;; ) {
         try {
            // An interrupted sleep is ignored and polling carries on.
            sleep(50);
            if (pausing) continue;
         } catch (InterruptedException ie) {
         }
         powerOn = bridge.power();
         if (powerOn) {
         	sbui.setPowerOn();
            status = bridge.getTransportState();

            if (status.equals("Play")) {
               sbui.setPlay();
               turnedOff = false;
               // Clearing the clock makes the next idle stretch count from zero.
               idleCycleStart = null;
               if (daemon != null) {
                  daemon.shutdown();
                  // A read of the bridge catches an interrupt and goes on, so the daemon is
                  // interrupted again, once a second, until it has ended. Closer interrupts would
                  // keep that read from ever seeing its reply.
                  try {
                     while (daemon.isAlive()) {
                        daemon.interrupt();
                        daemon.join(1000);
                     }
                  } catch (InterruptedException ie) {
                  }
                  // Cleared so that checkIdle can start a fresh daemon in a later idle stretch.
                  daemon = null;
               }
            } else if (!status.endsWith("Error")) {
               // an error state is treated as a nop
               now = new Date();
               checkIdle();
               if (status.equals("Stop")) {
                  sbui.setStop();
               } else if (status.equals("Pause")) {
                  sbui.setPause();
               } else {
                  // For any other non-error state, the track, time and volume updates are skipped
                  // on this pass.
                  sbui.setNOP();
                  continue;
               }
            }

            
            
            // Get current track info
            String resp[] = bridge.getCurrentTrackInfo();
            // The entries come as "key: value" before the closing OK; below they are read by
            // position as artist, album and title.
            if (resp.length > 1) resp = new String[] { DisplayMonitor.find(resp, "artist"),
                  DisplayMonitor.find(resp, "album"), DisplayMonitor.find(resp, "title") };
            else resp = new String[0];

            // Set the artist title
            // No track info: no source
            if (resp.length == 0) {
	            // An empty reply, or one with a single line, is shown as no source.
	            sbui.setArtistTitle("");
          		sbui.setAlbumTitle("");
            	sbui.setTrackTitle("No source");
            	sbui.setWindowTitle("SBC: No source");
            } else {
	            String artiststr = "";
    	        // For Internet radio, the album entry holds the source name and the artist entry
    	        // holds the stream text. The window title joins them as "source/stream".
    	        if (sbui.getServerName().equals("Internet Radio")) {
        	       // Internet radio, special treatment
       	          if (resp[0].length() ==0) {
           	       	sbui.setArtistTitle("");
              		sbui.setAlbumTitle("");
               		artiststr = "";
           	  	  } else if (!resp[1].equals("http") && resp[1].length() > 0) {
           	   	   	sbui.setArtistTitle(resp[1], "Source --------------------");
			   	   	artiststr = resp[1];
    	          	 // An artist entry that is empty or equal to " http" means there is no stream
    	          	 // text to show.
    	          	 if (resp[0].length()==0 || resp[0].equals(" http")) {
        	          	sbui.setAlbumTitle("");
            	      } else {      			 
            	  			sbui.setAlbumTitle(resp[0]);       			
							artiststr += "/" + resp[0];
                  	 }
              	 } else {
              	 	sbui.setAlbumTitle("");
              	 	if (resp[0].length() == 0 || resp[0].equals(" http")) {
              	 		sbui.setArtistTitle("");
               	    	artiststr = "";
	                } else {
	                	sbui.setArtistTitle(resp[0], "Source --------------------");
              		   	artiststr = resp[0];
              		}
 	              }              	
            	      
              } else {
              	    // Other servers show artist and album as they are, each left blank when empty.
              	    if (resp[0].length() ==0) {
           	       		sbui.setArtistTitle("");
               			artiststr = "";
           	  		} else {
	                sbui.setArtistTitle(resp[0], "Artist --------------------");
              		artiststr = resp[0];
              	}
            	if (resp[1].length() ==0) {
            		sbui.setAlbumTitle("");
            	} else {
            		sbui.setAlbumTitle(resp[1], "Album --------------------");
            	}
             }              	
               
            // Set the track title
            sbui.setTrackTitle(resp[2]); 
            // Artist "A" with title "T" gives "SBC: A/T", and an empty artist gives "SBC: T".
            if (artiststr.length() > 0) {
	            sbui.setWindowTitle("SBC: " + artiststr + "/" + resp[2]);
           } else {
               sbui.setWindowTitle("SBC: " + resp[2]);
            }
            }
            // Get and set elapsed time
            if (status.equals("Play") || status.equals("Pause")) {
               time = bridge.getElapsedTime();

               strtime = time;
               ttime = "0:00:00";
               // Radio has no total time, so ttime stays "0:00:00" and the total passed on is 0.
               if (!sbui.getServerName().equals("Internet Radio")) {
                  strtime +=  " / ";
                  ttime = bridge.getTotalTime();
                  strtime += ttime;
               }

               sbui.setElapsedTime(strtime,
                                   str2time(time),
                                   str2time(ttime));
            } else {
               // When neither playing nor paused, the time text is blank and both numbers are 10.
               sbui.setElapsedTime("", 10, 10);
            }

            // check volume change
            vol = bridge.getVolume();
            uivol = sbui.getVolume();
            // The UI volume is only set when it differs from the bridge's.
            if (vol != uivol) {
            sbui.setVolume(vol);
            }
            
            String shuffle = bridge.getShuffleStatus();
            sbui.setShuffleStatus(shuffle);

            String repeat = bridge.getRepeatStatus();
            sbui.setRepeatStatus(repeat);
          } else {
            // Power off clears every track field and sets the title to show the power state.
            sbui.setPowerOff();
	
    	    sbui.setArtistTitle("");
     		sbui.setAlbumTitle("");
  		    sbui.setTrackTitle("");
         	sbui.setElapsedTime("",10, 10);
            sbui.setWindowTitle("SBC: Power Off");
         }
      }
   }
}
