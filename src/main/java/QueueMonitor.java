/*
 * Polls a SoundBridge unit every five seconds for its now-playing queue and playing index, and
 * mirrors them into the Swing list of an AudioQueue. run() remembers the last queue and position
 * and hands a change to showQueue(), which queues setQueue() on the event thread. setQueue() marks
 * the playing entry with ">> " in a copy and keeps the user's selection. refreshQueue() does one
 * fetch and calls setQueue() directly on the calling thread. The synchronized setters and
 * setQueue() share the monitor's lock.
 */
import java.net.SocketException;

import javax.swing.JList;
import javax.swing.SwingUtilities;

public class QueueMonitor extends Thread {
	SoundBridge bridge;
	AudioQueue aQueue;
	AppPreferences prefs;
	JList queueList;

	int infoLevel;
	
	public QueueMonitor (SoundBridge aSb, AudioQueue aAQueue) {
		try {
			// Polling goes over a new SoundBridge built from the same address, not over aSb; if
			// that constructor throws SocketException, bridge stays null.
			bridge = new SoundBridge(aSb.iIPAddress);
		} catch (SocketException e) {
			Logger.Log(e, Logger.DEBUG);
		}
		aQueue = aAQueue;
		queueList = aQueue.queueList;
		infoLevel = 1;
	}
	
	/**
	 * Two nulls match, and one null against an array does not; otherwise lengths must be equal. An
	 * entry starting with '^' on either side matches anything, so {"A","^x"} and {"A","B"} count
	 * as the same.
	 */
	boolean same(String[] queue1, String[] queue2) {
		if (queue1 == null) {
			if (queue2 == null)
				return true;
			else
				return false;
		} else
			if (queue2 == null) {
				return false;
			} else
				if (queue1.length != queue2.length) {
					return false;
				}
				else {
					for (int i = 0; i < queue1.length; i++)
						if ((!queue1[i].equals(queue2[i])) && (queue1[i].charAt(0) != '^') && (queue2[i].charAt(0) != '^'))
							return false;
				}
		return true;
	}
	
	public synchronized void setSelectedIndex(int aPos) {
		queueList.setSelectedIndex(aPos);
	}
	
	public synchronized void setQueue(String[] aTracks, int aNowPlayingPos) {
		int selected = -1;
		if (aTracks == null) {
			aQueue.clear();
		} else if (aTracks.length == 0) {
			aQueue.clear();
		} else if (aTracks.length > 0) {
			// A first entry containing "Error" leaves the list as it was.
			if (aTracks[0].indexOf("Error") == -1) {
				if (aNowPlayingPos > -1) {
					// just in case our nowplayingpos is longer than our queue...
					if (aNowPlayingPos >= aTracks.length)
						aNowPlayingPos = aTracks.length - 1;
					// The prefix goes into a copy, so the caller's array (run's oldqueue) stays as
					// the unit sent it and the next poll compares equal.
					aTracks = aTracks.clone();
					aTracks[aNowPlayingPos] = ">> " + aTracks[aNowPlayingPos];
				}
				// setListData drops the selection, so its index is read first and set again
				// afterwards.
				selected = queueList.getSelectedIndex();
				queueList.setListData(aTracks);
				queueList.setSelectedIndex(selected);
				queueList.ensureIndexIsVisible(aNowPlayingPos);
			}
			else selected = -1;
		} else selected = -1;
	}

	/**
	 * The polling thread hands the list its changes on the event thread, as Swing wants.
	 */
	void showQueue(String[] aTracks, int aNowPlayingPos) {
		SwingUtilities.invokeLater(() -> setQueue(aTracks, aNowPlayingPos));
	}

	public void refreshQueue() {
		String[] resp = bridge.listNowPlayingQueue();
		if (resp != null) {
			if (resp.length > 0) {
				if (resp[0].indexOf("Error") == -1) {
					int pos = bridge.getNowPlayingIndex();
					setQueue(resp, pos);				
				}
			}
		}
	}
	
	public void run() {
		int selected = -1;
		String[] oldqueue = null;
		String[] resp = null;
		int pos = -1,
			oldpos = -1; 
		while (true) {
			try {
				// An interrupt only cuts the wait short; polling goes on.
				sleep(5000);
			} catch (InterruptedException e) {
			}
			resp = bridge.listNowPlayingQueue();
			pos = -1;
			boolean pass = false;
			if (resp != null) {
				if (resp.length > 0) {					
					// An error reply sets pass, so neither the list nor oldqueue changes this
					// round.
					if (resp[0].indexOf("Error") == -1) {
						pos = bridge.getNowPlayingIndex();
					} else pass = true;
				} else {
					SwingUtilities.invokeLater(aQueue::clear);
					// Forgotten with the list, so a queue that comes back the same is drawn again.
					oldqueue = null;
					pos = -1;
					pass = true;
				}
			} else {
				SwingUtilities.invokeLater(aQueue::clear);
				oldqueue = null;
				pos = -1;
				pass = true;
			}

			if (!pass) {
				// The list is redrawn when the content differs, or when only the playing position
				// moved; oldqueue holds the unmarked array.
				if (!same(resp, oldqueue)) {
					Logger.Log("Setting queue bcs queue changed.", Logger.DEBUG);
					oldqueue = resp;
					oldpos = pos;
					showQueue(resp, pos);
				}
				else {
					if (pos != oldpos) {
						oldpos = pos;
						showQueue(resp, pos);
					}
				}
			}
		}
	}
	
	void setInfoLevel (int aInfoLevel) {
		infoLevel = aInfoLevel;
	}
}
