import java.net.SocketException;

/**
 * <p>Description: This is the main class for invoking all the methods contained in RCPSession 
 * using the local IP address of the device.  It allows the user to send all of those 
 * respective commands through the object
 * </p>
 *
 */
public class SoundBridge {

    RCPSession rcp;
    String iIPAddress;
    /**
     * True while the device sits at the "sketch> " prompt. sketch() uses it so the enter and leave
     * commands are only sent on a change.
     */
    boolean sketchmode;
    /**
     * When false, each method guarded by this flag returns without sending anything.
     */
    boolean controlling;
    /**
     * Empty means the model has not been determined yet.
     */
    String modelNumber = "";
    int swversionNumber;
    /**
     * -1 means unknown. Zero or more is a cached count.
     */
    int presetCount;
    
    public SoundBridge() {}
    
    /**
     * 
     * @param aIPAddress IP address
     * @throws SocketException
     */
    public SoundBridge(String aIPAddress) throws SocketException
    {
        if (aIPAddress.equals("0.0.0.0"))
        {
            rcp = null;
        }
        else {
            rcp = new RCPSession(aIPAddress);
            // A session whose socket is null did not connect. Throwing here keeps callers from
            // holding an object that cannot issue commands.
            if (rcp.sock == null)
            {
                throw new SocketException("Cannot connect to SoundBridge");
            }
        }
        iIPAddress = aIPAddress;
        sketchmode = false;
        modelNumber = "";  // cleared so modelNumber() queries the device
        // modelNumber() stores its answer in this field, so later calls don't query the device
        // again.
        modelNumber = modelNumber();      
        // Must run after rcp is set, because it queries the device. It must also run before any
        // power call, since power(), powerOn() and powerOff() branch on swversionNumber.
        swversionNumber = swVersionNumber();
        controlling  = false;
        // -1 marks the preset count as unknown, so presetCount() asks the device.
        presetCount = -1;
    }
    
    /**
     * 
     * @param aIPAddress IP address
     */
    public void jsConstructor(String aIPAddress)
    {
        if (aIPAddress.equals("0.0.0.0"))
        {
            rcp = null;
        }
        else {
            rcp = new RCPSession(aIPAddress);
        }
        iIPAddress = aIPAddress;
        // controlling is not set here. On an instance from the no-argument constructor it stays
        // false, and every command guarded by it is skipped.
        sketchmode = false;
        modelNumber = "";  // cleared so modelNumber() queries the device
        modelNumber = modelNumber();      
        swversionNumber = swVersionNumber();
        presetCount = -1;
        System.out.println("Constructing");
    }
    
    /**
     * 
     * @param aIPAddress IP address
     * @param aController allows the RCP server to execute commands
     * @throws SocketException
     */
    public SoundBridge(String aIPAddress, boolean aController) throws SocketException
    {
        if (aIPAddress.equals("0.0.0.0"))
        {
            rcp = null;
        }
        else {
            // aController is passed on to the session as well, and controlling is set to match
            // below.
            rcp = new RCPSession(aIPAddress,aController); 
            if (rcp.sock == null)
            {
                throw new SocketException("Cannot connect to SoundBridge");
            }
        }
        iIPAddress = aIPAddress;
        sketchmode = false;
        modelNumber = "";  // cleared so modelNumber() queries the device
        modelNumber = modelNumber();      
        swversionNumber = swVersionNumber();
        controlling  = aController;
        presetCount = -1;
    }
    
    /**
     * 
     * @return name of this class
     */
    public String getClassName()
    {
        return "SoundBridge";
    }
    
    /**
     * Allows the user to retrieve the IP address of the device
     * @return IP address of the device
     */
    String IPAddress()
    {
        return iIPAddress;
    }
    
    /**
     * Reports whether the device is powered on
     * @return true or false statement if the device is on
     */
    boolean power()
    {
        // Below 3024 (see swVersionNumber) the process list is used instead of GetPowerState. The
        // device counts as off only while a process named StandbyApp shows in the "ps" output.
        if (swversionNumber < 3024)
        {
            String processinfo = rcp.issueCommand("ps","SoundBridge> ");
            if (processinfo.indexOf("StandbyApp") >= 0)
            {
                return false;
            }
            return true;
        }
        else
        {
            // Only an exact "on" counts as powered. Any other first line, including an empty one,
            // reports off.
            String []resp = rcp.issueMMCCommand("GetPowerState",1);
            if (resp[0].equals("on"))
            {
                return true;
            }
            return false;
        }
    }
    
    /**
     * 
     * @return true or false statement if the device is on
     */
    public boolean jsGet_power()
    {
        return power();
    }
    
    /**
     * Allows the user to send the RCP server a Reboot command
     */
    void restart()
    {
        rcp.issueMMCCommand("Reboot",1);
    }
    
    /**
     * Invoked if the user runs restart directly from the device code
     */
    public void jsFunction_restart() {
        restart();
    }
    
    /**
     * Checks whether a software upgrade is available
     * @return second line of the response, or null if there is none
     */
    String checkSoftwareUpgrade()
    {
        String []swu = rcp.issueMMCCommand("CheckSoftwareUpgrade",3);
        // Returns the second line when present. A one-line reply gives null.
        if (swu.length >= 2)
        {
            return swu[1];
        }
        return null;
    }
    
    /**
     * Checks whether a software upgrade is available when invoked from device code
     * @return second line of the response, or null if there is none
     */
    public String jsGet_checkSoftwareUpgrade()
    {
        return checkSoftwareUpgrade();
    }
    
    /**
     * Runs a software upgrade on the Soundbridge device
     * @param aLocal true to run the upgrade with the "local" option
     */
    public void executeSoftwareUpgrade(boolean aLocal)
    {
        if (aLocal)
        {
            // The reply is not used, so the caller gets no sign of which listed result ended the
            // upgrade.
            rcp.issueMMCCommand("ExecuteSoftwareUpgrade local","(UpgradeComplete)|(NoUpgradeAvailable)|(ErrorAwaitingPostUpgradeReboot)|(ErrorUpgradeInProgress)|(ErrorCantRunWithServerConnected)|(ErrorNoMACAddress)|(ErrorNoDNS)|(ErrorDNSFailed)|(ErrorTimeoutReceivingData)|(ErrorHTTPResult)|(ErrorOutOfMemory)|(ErrorUpgradeTooLarge)|(ErrorFileNotFound)|(ErrorFileReadError)|(ErrorMD5VerificationFailed)|(ErrorFlashEraseFailed)|(ErrorFlashBurnFailed)|(ErrorFlashVerifyFailed)");
        }
        else {
            rcp.issueMMCCommand("ExecuteSoftwareUpgrade","(UpgradeComplete)|(NoUpgradeAvailable)|(ErrorAwaitingPostUpgradeReboot)|(ErrorUpgradeInProgress)|(ErrorCantRunWithServerConnected)|(ErrorNoMACAddress)|(ErrorNoDNS)|(ErrorDNSFailed)|(ErrorTimeoutReceivingData)|(ErrorHTTPResult)|(ErrorOutOfMemory)|(ErrorUpgradeTooLarge)|(ErrorFileNotFound)|(ErrorFileReadError)|(ErrorMD5VerificationFailed)|(ErrorFlashEraseFailed)|(ErrorFlashBurnFailed)|(ErrorFlashVerifyFailed)");
        }
    }
    
    /**
     * Runs a software upgrade on the Soundbridge device when invoked from the device code
     * @param aLocal true to run the upgrade with the "local" option
     */
    public void jsGet_executeSOftwareUpgrade(boolean aLocal)
    {
        executeSoftwareUpgrade(aLocal);
    }
    
    /**
     * Outputs the current transport state of the remote server
     * @return current transport state of the remote server
     */
    String getTransportState()
    {
        String []state = rcp.issueMMCCommand("GetTransportState",1);
        // An empty first line is replaced by a readable message. The returned state is logged at
        // DEBUG.
        if (state[0].equals(""))
        {
            state[0] = "No SoundBridge Connected";
        }
        Logger.Log("<GetTransportState> return " + state[0],Logger.DEBUG);
        return state[0];
    }
    
    /**
     * Outputs the current transport state of the remote server when invoked from device code
     * @return current transport state of the remote server
     */
    public String jsGet_getTransportState()
    {
        return getTransportState();
    }
    
    /**
     * Executes the IR code associated to the particular device
     * @param aRemoteCommand IR code
     */
    void sendRemoteCommand(String aRemoteCommand)
    {
        // aRemoteCommand follows the command name unchanged. The command is sent whether or not
        // controlling is set.
        rcp.issueMMCCommand("IrDispatchCommand "+aRemoteCommand,"OK");
    }
    
    /**
     * Executes the IR code associated to the particular device when invoked from device code
     * @param aRemoteCommand IR code
     */
    public void jsFunction_sendRemoteCommand(String aRemoteCommand) {
        sendRemoteCommand(aRemoteCommand);
    }
    
    /**
     * Gets the media server the current device is connected to
     * @return media server name and IP Address
     */
    public String getConnectedServer()
    {
        String []resp = rcp.issueMMCCommand("GetConnectedServer",1);    
        return resp[0];
    }
    
    /**
     * Gets the media server the current device is connected to when invoked from device code
     * @return media server name and IP Address
     */
    public String jsGet_getConnectedServer()
    {
        return getConnectedServer();
    }
    
    /**
     * Outputs current song information including Song Name, Artist, Album.
     * @return current song information including Song Name, Artist, Album.
     */
    String[] getCurrentTrackInfo()
    {
        return rcp.issueMMCCommand("GetCurrentSongInfo", "(OK)|(GenericError)");
    }
    
    /**
     * Checks whether the active server is an Internet radio service
     * @return true if the device is connected to a radio service
     */
    boolean isConnectedToInternetRadio()
    {
        String []resp = getActiveServerInfo();
        // Only an exact "Type: radio" first line counts as radio.
        if (resp[0].equals("Type: radio"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Checks whether the active server is an Internet radio service when invoked from device code
     * @return true if the device is connected to a radio service
     */
    public boolean jsGet_isConnectedToInternetRadio()
    {
        return isConnectedToInternetRadio();
    }
    
    /**
     * Outputs a list of all Media Servers discovered by the RCP server attached
     * @return list of all media servers discovered by the RCP server attached
     */
    String[] getServerList()
    {
        
        String []resp = rcp.issueMMCCommand("ListServers","ListResultEnd");
        String []ret;
        if (resp.length > 2)  // server list not empty
        {
            // The first and last lines frame the list, so 5 lines yield 3 servers, resp[1..3].
            ret = new String[resp.length-2];
            for(int i= 0;i<(resp.length-2); i++)
            {
                ret[i] = resp[i+1];
            }
        }
        else ret = null;
        return ret;
    }
    
    /**
     * Outputs the current Volume of the Soundbridge device
     * @return current Volume of the Soundbridge device
     */
    int getVolume()
    {
        String []resp = rcp.issueMMCCommand("GetVolume",1);   
        String s = resp[0];
        int vol;
        try {
            vol = new Integer(s).intValue();
        }
        catch(Exception ex) {
            // A non-numeric reply gives 0, so 0 also stands for an unreadable volume.
            vol = 0;
        }
        return vol;
    }
    
    /**
     * Output the current Volume of the Soundbridge device
     * @return current Volume of the Soundbridge device
     */
    public int jsGet_getVolume()
    {
        return getVolume();
    }
    
    /**
     * To change the current Volume of the device
     * @param aSetting Volume level
     */
    void setVolume(int aSetting)
    {
        // Without control the call is ignored and nothing is sent.
        if (controlling)
        {
            rcp.issueMMCCommand("SetVolume "+aSetting,"OK");
        }
    }
    
    /**
     * To change the current Volume of the device using Jscript
     * @param aSetting Volume level
     */
    public void jsSet_setVolume(int aSetting)
    {
        setVolume(aSetting);
    }
    
    /**
     * Outputs the list of songs in the Now Playing Queue
     * @return list of songs in the Now Playing Queue
     */
    String[] listNowPlayingQueue()
    {
        return listNowPlayingQueue(1);
    }
  
    /**
     * Outputs the list of songs in the Now Playing Queue
     * @param aInfoLevel
     * @return list of songs in the Now Playing Queue
     */
    String [] listNowPlayingQueue(int aInfoLevel)
    {
        String []resp = rcp.issueMMCCommand("ListNowPlayingQueue","(ListResultEnd)|(GenericError)");
        String []ret;
        // A two-line reply passes this test and gives an empty array rather than null. Only a
        // single-line reply returns null.
        if (resp.length > 1)  
        {
            // The first and last lines are dropped: 5 lines give resp[1..3].
            ret = new String[resp.length-2];
            for(int i= 0;i<(resp.length-2); i++)
            {
                ret[i] = resp[i+1];
            }
        }
        else ret = null;
        return ret;
    }
    
    /**
     * Outputs the number of tracks in the songlist of the device
     * @return number of tracks in the songlist of the device
     */
    public int numberOfTracks()
    {
        int num;
        // Partial results make ListSongs return only a count. Full results are restored right
        // after, before any other list call, because the other list methods run with the full
        // result type.
        setListResultsType(false);  // set partial results
        // 500000 is fifty times the 10000 default (10 seconds per the comment below), so roughly
        // 500 seconds.
        rcp.setTimeout(500000);  // allow very long time to execute response
        String []resp = rcp.issueMMCCommand("ListSongs", "(TransactionComplete)|(ErrorTransactionPending)");  // get the song count
        rcp.setTimeout(10000);  // reset timeout to default value of 10 secs
        setListResultsType(true);
        if (resp.length == 3)
        {
            String numstr = resp[1].substring(15);  // extract the number from the data string
            num = new Integer(numstr).intValue();
        }
        else {
            resp = listTracks();  // number not returned, so actually list the tracks and return list size
            if (resp == null)
            {
                num = 0;
            }
            else {
                num = resp.length;
            }
        }
        return num;        
    }
    
    /**
     * To set response results type to either full or partial list of information
     * @param aFull true if outputting full list of information
     */
    void setListResultsType(boolean aFull)
    {
        if (aFull)
        {
            rcp.issueMMCCommand("SetListResultType full","OK");
        }
        else {
            rcp.issueMMCCommand("SetListResultType partial","OK");
        }
    }
    
    /**
     * To sort lists by alphbetical order or by Album Tracking order
     * @param aSpecifier specifies "alpha" for alphbetical or "albumTrack" for Album Tracking order sorting
     */
    void setTrackListSort(String aSpecifier)
    {
        if (aSpecifier.equals("alpha"))
        {
            rcp.issueMMCCommand("SetSongListSort alpha","OK");
        }
        else {
            rcp.issueMMCCommand("SetSongListSort albumTrack","OK");
        }
    }
    
    /**
     * Outputs the list of songs on the current media server
     * @return the list of songs on the current media server
     */
    String[] listTracks()
    {
        // 30000 is three times the 10000 default.
        rcp.setTimeout(30000);  // allow very long time to execute response
        String []resp = rcp.issueMMCCommand("ListSongs", "(TransactionComplete)|(ErrorTransactionPending)");
        rcp.setTimeout(10000);  // reset timeout to default value of 10 secs
        if (resp == null) return null;
        if (resp.length == 1) return null;  // server empty or no response
        String []ret;
        // Reply framing: one line means nothing was listed, and a GenericError second line means
        // failure. Three lines hold a single entry in resp[1]. Longer replies wrap the entries in
        // two lines before and two after, so 7 lines yield resp[2..4], three entries.
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else if (resp.length == 3)
        {
                ret = new String[1];
                ret[0] = resp[1];
        }
        else {
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Lists all artists on the current media server
     * @return list of every artist with media on the server
     */
    String[] listArtists()
    {
        String []resp = rcp.issueMMCCommand("ListArtists", "TransactionComplete");
        if (resp == null) return null;
        if (resp.length == 1) return null;  // no artists on server
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            // Entries sit between two leading and two trailing lines, so 6 lines give resp[2] and
            // resp[3].
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Lists albums on the current media server
     * @return list of albums
     */
    String[] listAlbums()
    {
        String []resp = rcp.issueMMCCommand("ListAlbums", "TransactionComplete");
        if (resp == null) return null;
        if (resp.length == 1)  return null;  // no albums on server
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            // Same framing as listArtists: 6 lines give two albums.
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Lists genres on the current media server
     * @return list of genres
     */
    String[] listGenres()
    {
        String []resp = rcp.issueMMCCommand("ListGenres", "TransactionComplete");
        if (resp == null) return null;
        if (resp.length == 1)  return null;  // no genres on server
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            // Same framing as listArtists: 6 lines give two genres.
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Lists playlists on the current media server
     * @return list of playlists
     */
    String[] listPlaylists()
    {
        String []resp = rcp.issueMMCCommand("ListPlaylists", "TransactionComplete");
        if (resp == null) return null;
        if (resp.length == 1)  return null;  // no playlists on server
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            // Same framing as listArtists: 6 lines give two playlists.
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * List songs included in the specifed playlist
     * @param aPos index of the playlist
     * @return list of songs contained in the specified playlist
     */
    String[] listPlaylistTracks(int aPos)
    {
        // The playlist list is fetched first and its result dropped. aPos indexes that list, so
        // this call has to come before ListPlaylistSongs.
        listPlaylists();
        String []resp = rcp.issueMMCCommand("ListPlaylistSongs "+aPos, "(TransactionComplete)|(ParameterError)");
        if (resp == null) return null;
        String []ret;
        // ParameterError comes as the first line and is checked before the length test, so a bad
        // index returns null.
        if (resp[0].equals("ParameterError"))
        {
            ret = null;
        }
        else {
            if (resp.length == 1)  return null;  // no items in playlist on server
            if (resp[1].equals("GenericError"))
            {
                ret = null;
            }
            else {
                // Entries are copied from between two leading and two trailing lines.
                ret = new String[resp.length-4];
                for(int i= 0;i<(resp.length-4); i++)
                {
                    ret[i] = resp[i+2];
                }
            }
        }
        return ret;
    }    
    
    /**
     * does nothing
     */
    void doNothing() {}
    
    /**
     * Filter the RCP server to display information regarding Artist displayed
     * @param aArtist specifies artist
     */
    void setArtistListFilter(String aArtist)
    {
        if (controlling)
        {
            // An empty name sends nothing. A null name throws NullPointerException.
            if (aArtist.length() == 0)
            {
                doNothing();
            }
            else {  // apply filter
                rcp.issueMMCCommand("SetBrowseFilterArtist "+aArtist,"OK");
            }
        }
    }
    
    /**
     * Filter the RCP server to display information regarding album displayed
     * @param aAlbum specifies album display
     */
    void setAlbumListFilter(String aAlbum)
    {
        if (controlling)
        {
            // An empty name sends nothing. A null name throws NullPointerException.
            if (aAlbum.length() == 0)
            {
                doNothing();
            }
            else {  // apply filter
                rcp.issueMMCCommand("SetBrowseFilterAlbum "+aAlbum,"OK");
            }
        }
    }
    
    /**
     * Filter the RCP server to display information regarding Genre displayed
     * @param aGenre specifies Genre to add to list
     */
    void setGenreListFilter(String aGenre)
    {
        if (controlling)
        {
            // An empty name sends nothing. A null name throws NullPointerException.
            if (aGenre.length() == 0)
            {
                doNothing();
            }
            else {  // apply filter
                rcp.issueMMCCommand("SetBrowseFilterGenre "+aGenre,"OK");
            }
        }
    }
    
    /**
     * Outputs a list of replies with the specifed track name information such as album, song name, artist, etc.  
     * Searches songs by the track name and returns details of the first match
     * @param aTrackName specifies name of track to be searched
     * @return list of replies regarding the specifed track name
     */
    String[] getTrackDetails(String aTrackName)
    {
        // GetSongInfo 0 refers to the first match of this search, so the search must run first.
        // Its own reply is not used.
        rcp.issueMMCCommand("SearchSongs "+aTrackName,"TransactionComplete");   // perform search of songs
        String []resp = rcp.issueMMCCommand("GetSongInfo 0", "(TransactionComplete)|(ParameterError)");   // get details of first found song
        if (resp[0].equals("ParameterError")) return null;
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            // Same framing as the list methods: 6 lines give resp[2] and resp[3].
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Disconnect a media server from a device
     * @return server responses to the disconnect, or null
     */
    String[] disconnectServer()
    {
        if (controlling)
        {
            String []more = rcp.issueMMCCommand("ServerDisconnect","(TransactionComplete)|(ErrorDisconnected)|(ResourceAllocationError)|(GenericError)|(Disconnected)");
            // contains() matches both "Disconnected" and "ErrorDisconnected", so either first line
            // returns the reply as is.
            if (more[0].contains("Disconnected"))
            {
                return more;
            }
            else {
                String []resp = new String[3];
                resp[0] = more[0];      // get response before possible Disconnected
                // Otherwise the rest of the reply is read up to TransactionComplete. Exactly two
                // more lines are expected and are placed after the first in a three-element
                // result. Any other count returns null.
                more = rcp.getMoreOutput("TransactionComplete");
                if (more.length == 2)
                {
                    resp[1] = more[0];
                    resp[2] = more[1];
                    return resp;  
                }
                return null; // error
            }  
        }
        else {
            return null;
        }
    }
    
    /**
     * Connect a media server from a device
     * @param aPos  index of specified server to connect to
     * @return connection status between an RCP server and media server
     */
    boolean connectServer(int aPos)
    {
        if ((aPos < 0) || (!controlling)) return false;
        // The server list is fetched first so that aPos refers to the current list. If no servers
        // are found, no connect command is sent.
        String []resp = getServerList();   // get list of servers
        if (resp == null)
        {
            return false;
        }
        resp = rcp.issueMMCCommand("ServerConnect "+aPos, "(TransactionComplete)|(Error)");  // connect to server
        // Success is exactly three lines with "Connected" in the second. Anything else, including
        // a line matching Error, returns false.
        if (resp.length == 3)
        {
            if (resp[1].equals("Connected"))
            {
                rcp.issueMMCCommand("GetConnectedServer",1);   // discard current server & continue
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * Info on active server including media server name, server type
     * and IP address for Server Definition
     * @return active server information
     */
    String[] getActiveServerInfo()
    {
        return rcp.issueMMCCommand("GetActiveServerInfo", "(OK)|(ErrorDisconnected)");
    }
    
    /**
     * Get capabilities of server connected to the RCP server
     * @return list of capabilities of server connected to RCP server
     */
    String[] getServerCapabilities()
    {
        return rcp.issueMMCCommand("ServerGetCapabilities", "(TransactionComplete)|(Error)|(GenericError)");
    }
    
    /**
     * Search artists in the library for a specific name
     * @param aSearchString Artist name 
     * @return list of the servers response
     */
    String[] searchArtists(String aSearchString)
    {
        String []resp = rcp.issueMMCCommand("SearchArtists "+aSearchString, "TransactionComplete");
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Search albums for a specific album name
     * @param aSearchString album name
     * @return list of response from the server pertaining to the search string
     */
    String[] searchAlbums(String aSearchString)
    {
        String []resp = rcp.issueMMCCommand("SearchAlbums "+aSearchString, "TransactionComplete");
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Search genres for a specified name
     * @param aSearchString 
     * @return list of genres from the search string specifed
     */
    String[] searchGenres(String aSearchString)
    {
        String []resp = rcp.issueMMCCommand("SearchGenres "+aSearchString, "TransactionComplete");
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Search tracks for a specified track name
     * @param aSearchString track name for the search
     * @return list of tracks from the search string specifed
     */
    String[] searchTracks(String aSearchString)
    {
        String []resp = rcp.issueMMCCommand("SearchSongs "+aSearchString, "TransactionComplete");   
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Search Playlists based on specific Playlist name
     * @param aSearchString Playlist name
     * @return list of Playlists from the search string specifed
     */
    String[] searchPlaylists(String aSearchString)
    {
        String []resp = rcp.issueMMCCommand("SearchPlaylists "+aSearchString, "TransactionComplete");

        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        return ret;
    }
    
    /**
     * Queue and play items starting at the given list index
     * @param aPos index of the list item being played
     */
    void queueAndPlay(int aPos)
    {
        if (controlling)
        {
          rcp.issueMMCCommand("QueueAndPlay "+aPos, "(OK)|(Error)");
        }
    }
    
    /**
     * Play item by adding it to the Now Playing Queue
     * @param aPos index of the list item being added
     */
    void queueAndPlayOne(int aPos)
    {
        if (controlling)
        {
          rcp.issueMMCCommand("QueueAndPlayOne "+aPos, "(OK)|(Error)");
        }
    }
    
    /**
     * Adds item by adding it to the Now Playing Queue
     * @param aPos index of the queue position to insert at
     */
    void queueInsert(int aPos)
    {
        if (controlling)
        {
          // Inserts list item 0 at queue position aPos. The two-argument overload sets both
          // positions.
          rcp.issueMMCCommand("NowPlayingInsert 0 "+aPos, "(OK)|(Error)");
        }
    }
    
    /**
     * Add item by adding it to the Now Playing Queue
     * @param aListPos index of the list item being inserted
     * @param aQueuePos index of the queue position to insert at
     */
    void queueInsert(int aListPos,int aQueuePos)
    {
        if (controlling)
        {
          rcp.issueMMCCommand("NowPlayingInsert "+aListPos+" "+aQueuePos, "OK");
        }
    }
    
    /**
     * Append all items of the current list to the Now Playing Queue
     */
    void queueAppend()
    {
        // This call is not gated by controlling. Nor are queueAppend(int), the working-song
        // methods or the preset methods below.
        rcp.issueMMCCommand("NowPlayingInsert all", "(OK)|(GenericError)|(ParameterError)");
    }
    
    /**
     * Append items to end of list
     * @param aPos index of the list item being appended
     */
    void queueAppend(int aPos)
    {
        rcp.issueMMCCommand("NowPlayingInsert "+aPos, "(OK)|(GenericError)|(ParameterError)");
    }
    
    /**
     * Remove items from current list at specifc index
     * @param aPos index of item being removed
     */
    void queueRemove(int aPos)
    {
        if (controlling)
        {  
            rcp.issueMMCCommand("NowPlayingRemoveAt "+aPos, "(OK)|(Error)");
        }
    }
    
    /**
     * Plays the item at the given index
     * @param aIndex
     */
    void playIndex(int aIndex)
    {
        if (controlling)
        {
            rcp.issueMMCCommand("PlayIndex "+aIndex, "(OK)|(Error)");
        }
    }
    
    /**
     * Replys with specifed information regarding a particular media track such as album, song name, artist, etc.
     * @param aTrackPosition index of given track position
     * @return list detailed information regarding the specifcied track position
     */
    String[] getQueueTrackDetails(int aTrackPosition)
    {
        String []resp = rcp.issueMMCCommand("GetSongInfo "+aTrackPosition, "(TransactionComplete)|(ParameterError)");   // get details of the song at the position
        if (resp[0].equals("ParameterError")) return null;
        String []ret;
        if (resp[1].equals("GenericError"))
        {
            ret = null;
        }
        else {
            // Same two-before, two-after framing as getTrackDetails.
            ret = new String[resp.length-4];
            for(int i= 0;i<(resp.length-4); i++)
            {
                ret[i] = resp[i+2];
            }
        }
        
        return ret;
    }
    
    /**
     * Play the working song
     */
    void playWorkingSong()
    {
        if (controlling)
        {  
            rcp.issueMMCCommand("QueueAndPlayOne working", "(OK)|(Error)");
        }
    }
    
    /**
     * Stop the playing media track
     */
    void stop()
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Stop", "(OK)|(Error)");
        }
    }
    
    /**
     * Stop the playing media track when invoked from device code
     */
    public void jsFunction_stop() {
        stop();
    }
    
    /**
     * Start to play media
     */
    void play()
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Play", "(OK)|(Error)");
        }
    }
    
    /**
     * Start to play media when invoked from device code
     */
    public void jsFunction_play() {
        play();
    }
    
    /**
     * Pause the media being played
     */
    void pause()
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Pause", "(OK)|(Error)");
        }
    }
    
    /**
     * Pause the media being played when invoked from device code
     */
    public void jsFunction_pause() {
        pause();
    }
    
    /**
     * Go back to previous media item in Now Playing Queue
     */
    void previous()
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Previous", "(OK)|(Error)");
        }
    }
    
    /**
     * Go back to previous media item in Now Playing Queue when invoked from device code
     */
    public void jsFunction_previous() {
        previous();
    }
    
    /**
     * Go to next media item in Now Playing Queue
     */
    void next()
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Next", "(OK)|(Error)");
        }
    }
    
    /**
     * Go to next media item in Now Playing Queue when invoked from device code
     */
    public void jsFunction_next() {
        next();
    }
    
    /**
     * Set the shuffle mode of the Now Playing Queue
     * @param aMode shuffle mode
     */
    void shuffle(String aMode)
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Shuffle "+aMode, "(OK)|(Error)");
        }
    }
    
    /**
     * Allows a media collection to repeat media
     * @param aMode determines whether media collection will repeat tracks
     */
    void repeat(String aMode)
    {
        if (controlling)
        {
            rcp.issueMMCCommand("Repeat "+aMode, "(OK)|(Error)");
        }
    }
    
    /**
     * Outputs the time lapse  for currently selected media item
     * @return playback time lapse
     */
    String getElapsedTime()
    {
        String []resp = rcp.issueMMCCommand("GetElapsedTime", 1);
        return resp[0];
    }
    
    /**
     * Outputs the time lapse  for currently selected media item when invoked from device code
     * @return playback time lapse
     */
    public String jsGet_getElapsedTime()
    {
        return getElapsedTime();
    }
    
    /**
     * Outputs the total time for currently selected media item
     * @return total time for currently selected media item
     */
    String getTotalTime()
    {
        String []resp = rcp.issueMMCCommand("GetTotalTime", 1);
        return resp[0];
    }
    
    /**
     * Outputs the total time for currently selected media item when invoked from device code
     * @return total time for currently selected media item
     */
    public String jsGet_getTotalTime()
    {
        return getTotalTime();
    }
    
    /**
     * Outputs the current shuffle state of the device
     * @return current shuffle state of the device
     */
    String getShuffleStatus()
    {
        String []resp = rcp.issueMMCCommand("Shuffle", 1);
        return resp[0];
    }
    
    /**
     * Outputs the current shuffle state of the device when invoked from device code
     * @return current shuffle state of the device
     */
    public String jsGet_getShuffleStatus()
    {
        return getShuffleStatus();
    }
 
    /**
     * Outputs the current repeat state of the device
     * @return current repeat state of the device
     */
    String getRepeatStatus()
    {
        String []resp = rcp.issueMMCCommand("Repeat", 1);
        return resp[0];
    }
    
    /**
     * Outputs the current repeat state of the device when invoked from device code
     * @return current repeat state of the device
     */
    public String jsGet_getRepeatStatus()
    {
        return getRepeatStatus();
    }
    
    /**
     * Outputs the index of the current item in the Now Playing Queue
     * @return current now playing index, or -1 on error
     */
    int getNowPlayingIndex()
    {
        String []resp = rcp.issueMMCCommand("GetCurrentNowPlayingIndex", 1);
        int index;
        String s = resp[0];
        // GenericError and an unparsable reply both give -1. Only the parse failure is logged, at
        // ERROR.
        if (s.equals("GenericError")) return -1;
        try {
            index = new Integer(s).intValue();
        }
        catch(Exception ex) {
            Logger.Log(ex, Logger.ERROR);
            index = -1;
        }        
        return index;
    }
    
    /**
     * Outputs the index of the current item in the Now Playing Queue when invoked from device code
     * @return current now playing index, or -1 on error
     */
    public int jsGet_getNowPlayingIndex()
    {
        return getNowPlayingIndex();
    }
    
    /**
     * Clears the Now Playing Queue
     */
    void clearQueue()
    {
        if (controlling)
        {
          rcp.issueMMCCommand("NowPlayingClear", "OK");
        }
    }
    
    /**
     * Clears the Now Playing Queue when invoked from device code
     */
    public void jsFunction_clearQueue() {
        clearQueue();
    }
    
    /**
     * Outputs the fourth word of the display data response
     * @return fourth word of the display data, or an empty string
     */
    String getDisplayData()
    {
        String []resp = rcp.issueMMCCommand("GetDisplayData", 2);
        // The first reply line is split on single spaces and the fourth field returned, so "a b c
        // d e" gives "d". Fewer than four fields gives "".
        String []resp2 = resp[0].split(" ");
        if (resp2.length >= 4)
        {
            return resp2[3];
        }
        return "";
    }
    
    /**
     * Subscribe to display update events
     * @return false if the device reports ErrorAlreadySubscribed
     */
    boolean displayUpdateEventsSubscribe()
    {
        String []resp = rcp.issueMMCCommand("DisplayUpdateEventSubscribe", "(OK)|(Subscribed)");
        // Only ErrorAlreadySubscribed counts as failure. Any other first line returns true.
        if (resp[0].equals("ErrorAlreadySubscribed"))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Unsubscribe from display update events
     * @return false if the device reports ErrorNotSubscribed
     */
    boolean displayUpdateEventsUnsubscribe()
    {
        String []resp = rcp.issueMMCCommand("DisplayUpdateEventUnsubscribe", "(OK)|(Subscribed)");
        // Only ErrorNotSubscribed counts as failure. Any other first line returns true.
        if (resp[0].equals("ErrorNotSubscribed"))
        {
            return false;
        }
        return true;
    }
   
    /**
     * Lists the visualizers available on the device
     * @return list of visualizers
     */
    String[] listVisualizers()
    {
        String []resp = rcp.issueMMCCommand("ListVisualizers", "(OK)|(ListResultEnd)");
        String []ret;
        if (resp[1].equals("GenericError"))
        {                           
            ret = null;
        }
        else {
            // Entries start at resp[1] and the last two lines are dropped, so 6 lines give
            // resp[1..3].
            ret = new String[resp.length-3];
            for(int i= 0;i<(resp.length-3); i++)
            {
                ret[i] = resp[i+1];
            }
        }
        return ret;
    }
    
    /**
     * Switches the current visualizer and display
     * @param aVisualizer visualizer to load
     */
    void setVisualizer(String aVisualizer)
    {
        if (controlling)
        {
            rcp.issueMMCCommand("SetVisualizer "+aVisualizer, 1);
        }
    }
    
    /**
     * Switches to selected visualization mode
     * @param aVisualizerMode indicates visualization mode
     */
    void setVisualizerMode(String aVisualizerMode)
    {
        if (controlling)
        {
            rcp.issueMMCCommand("VisualizerMode "+aVisualizerMode, 1);
        }
    }
    
    /**
     * Output marquee message across device display
     * @param text desired text to be output on Soundbridge display
     */
    void displayMarquee(String text) {
        // Both commands wait for the "SoundBridge> " prompt and never change sketchmode. The text
        // is wrapped in double quotes so it reaches the device as one argument.
        rcp.issueCommand("sketch -c marquee \""+text+"\"", "SoundBridge> ");
        rcp.issueCommand("sketch -c quit", "SoundBridge> ");
    }
    
    /**
     * Go to Attract Mode
     */
    void attract()
    {
        rcp.issueCommand("attract", "SoundBridge> ");
    }
    
    /**
     * Go to Attract Mode when invoked from device code
     */
    public void jsFunction_attract() {
        attract();
    }
    
    /**
     * Turns Power off to Soundbridge device
     */
    void powerOff()
    {
        if (controlling)
        {
            // Uses the same 3024 threshold as power(). Older firmware is switched by dispatching
            // the power key code, newer firmware by SetPowerState.
            if (swversionNumber < 3024)
            {
                rcp.issueMMCCommand("IrDispatchCommand CK_POWER_OFF",1);
            }
            else {
                rcp.issueMMCCommand("SetPowerState standby",1);
            }
        }
    }
    
    /**
     * Turns Power off to Soundbridge device when invoked from device code
     */
    public void jsFunction_powerOff() {
        powerOff();
    }
    
    /**
     * Restores Power to turn on Soundbridge device
     */
    void powerOn()
    {
        if (controlling)
        {
            if (swversionNumber < 3024)
            {
                rcp.issueMMCCommand("IrDispatchCommand CK_POWER_ON",1);
            }
            else {
                rcp.issueMMCCommand("SetPowerState on yes",1);
            }
        }
    }
        
    /**
     * Restores Power to turn on Soundbridge device when invoked from device code
     */
    public void jsFunction_powerOn() {
        powerOn();
    }
    
    /**
     * Outputs Soundbridge system software version of device as an alphanumeric string
     * @return system software version of device as an alphanumeric string
     */
    String swVersionString()
    {
        // Without a session (the 0.0.0.0 placeholder) the reply counts as empty.
        String resp = rcp == null ? "" : rcp.issueCommand("version","SoundBridge> ");
        // An empty reply gives "0.0.0". swVersion then finds the dot at index 1, fails its pos > 1
        // test and returns "", so swVersionNumber becomes 0 and the older-firmware branches are
        // taken.
        if (resp.length() == 0) return "0.0.0";
        return resp.substring(0,resp.length()-13);  // remove trailing "SoundBridge> "
    }
    
    /**
     * Outputs Soundbridge system software version of device as an alphanumeric string when invoked from device code
     * @return system software version of device as an alphanumeric string
     */
    public String jsGet_swVersionString()
    {
        return swVersionString();
    }
    
    /**
     * Outputs Soundbridge system software version of device in x.x.x format
     * @return system software version of device in x.x.x format
     */
    String swVersion()
    {
        String vstr = swVersionString();
        int pos = vstr.indexOf(".");
        // At least two characters must come before the first dot. Only the one character just
        // before that dot is kept, and the version ends at the next space. For "v 2.6.4 x" the dot
        // is at 3, so substring(2) is "2.6.4 x", which is cut to "2.6.4".
        if (pos > 1)
        {
            vstr = vstr.substring(pos-1);
            vstr = vstr.substring(0,vstr.indexOf(" "));
        }
        else vstr = "";
        return vstr;
    }
    
    /**
     * Outputs Soundbridge system software version of device in x.x.x format when invoked from device code
     * @return system software version of device in x.x.x format
     */
    public String jsGet_swVersion()
    {
        return swVersion();
    }
    
    /**
     * Outputs the int form of the Soundbridge system software version for device ie. 2.6.4 version  = 264.
     * @return int form of the Soundbridge system software version for device
     */
    public int swVersionNumber()
    {
        // Digits are joined and dots skipped, so "2.6.4" gives 264 and "3.0.24" gives 3024. An
        // empty version string gives 0.
        String num = swVersion();
        int dotcount=0;
        int ver=0;
        for(int i=0;i<num.length();i++)
        {
            if (num.charAt(i) == '.') {}
            else ver = (ver*10) + num.charAt(i) - '0';
        }
        return ver;
    }
    
    /**
     * Outputs the int form of the Soundbridge system software version for device ie. 2.6.4 version  = 264 when invoked from device code
     * @return int form of the Soundbridge system software version for device
     */
    public int jsGet_swVersionNumber()
    {
        return swVersionNumber();
    }
    
    /**
     * Outputs a list of the network statistics for the device 
     * @return  list of network statistics for the device
     */
    String ifconfig()
    {
        return rcp.issueCommand("ifconfig", "SoundBridge> ");
    }
    
    /**
     * Outputs a list of the network statistics for the device when invoked from device code
     * @return  list of network statistics for the device
     */
    public String jsGet_ifconfig()
    {
        return ifconfig();
    }
    
    /**
     * Outputs the uptime or time lapse since the last reboot of Soundbridge device
     * @return uptime or time lapse since the last reboot of Soundbridge device
     */
    String uptime()
    {
        return rcp.issueCommand("uptime", "SoundBridge> ");
    }
    
    /**
     * Outputs the uptime or time lapse since the last reboot of Soundbridge device in seconds
     * @return uptime or time lapse since the last reboot of Soundbridge device in seconds
     */
    double uptimeSeconds()
    {
        String message = rcp.issueCommand("uptime", "SoundBridge> ");
        String []words = message.split(" ");
        // The fourth space-separated word of the uptime reply is parsed. A non-numeric word throws
        // NumberFormatException, and fewer than four words throws ArrayIndexOutOfBoundsException.
        return new Double(words[3]).doubleValue();
    }
    
    /**
     * Outputs the uptime or time lapse since the last reboot of Soundbridge device when invoked from device code
     * @return uptime or time lapse since the last reboot of Soundbridge device
     */
    public String jsGet_uptime()
    {
        return uptime();
    }
    
    /**
     * Outputs the Soundbridge device's display type
     * @return display type of Soundbridge device
     */
    String displayType()
    {
        return rcp.issueCommand("displaytype", "SoundBridge> ");
    }
    
    /**
     * Outputs the Soundbridge device's model number
     * @return model number of Soundbridge device
     */
    String modelNumber()
    {
        // An empty field means the model is not yet determined. "unknown" is stored too, so an
        // unmatched display type is not queried again.
        if (modelNumber.length() == 0 && rcp != null)  // not yet established, so work it out
        {
            String displaytype = displayType();
            if (displaytype.startsWith("LCD") || displaytype.startsWith("String"))
            {
                modelNumber = "M500";
            }
            else if (displaytype.startsWith("Small VFD Direct"))
            {
                modelNumber = "M1001";
            }
            else if (displaytype.startsWith("Small VFD"))
            {
                modelNumber = "M1000";
            }
            else if (displaytype.startsWith("Large VFD"))
            {
                modelNumber = "M2000";
            }
            else if (displaytype.startsWith("Small and Tall VFD Direct"))
            {
                modelNumber = "R1000";
            }
            else {
                modelNumber = "unknown";
            }
        }
        return modelNumber;
    }
    
    /**
     * Outputs the Soundbridge device's model number when invoked from device code
     * @return model number of Soundbridge device
     */
    public String jsGet_modelNumber()
    {
        return modelNumber();
    }

    /**
     * Outputs list of Preset information saved on the server
     * @return list of Preset information saved on the server
     */
    String[] listPresets()
    {
        String []resp = rcp.issueMMCCommand("ListPresets", "(ListResultEnd)|(Error)");
        if (resp == null) return null;
        if (resp.length == 1) return null;  // no presets on server
        if (resp[1].equals("GenericError")) return null;
        String []ret;
        // A three-line reply holds one preset in resp[1]. Longer replies drop the first and last
        // lines, so 6 lines give 4 presets. The cached count is refreshed only in the multi-entry
        // branch.
        if (resp.length == 3)
        {
            ret = new String[1];
            ret[0] = resp[1];
        }
        else {
            ret = new String[resp.length-2];
            for(int i= 0;i<(resp.length-2); i++)
            {
                ret[i] = resp[i+1];
            }
            presetCount = resp.length-2;  // update size value if this called directly
        }
        return ret;
    }
    
    /**
     * Outputs the number of presets on the device
     * @return number of presets
     */
    int presetCount()
    {
        if (presetCount > -1) return presetCount;  // no need to query server if already known
        String []resp = rcp.issueMMCCommand("ListPresets", "(ListResultEnd)|(Error)");
        if (resp == null) return 0;
        if (resp.length == 1) return 0;  // no presets on server
        if (resp[1].equals("GenericError")) return 0;
        int cnt = 0;
        // The count follows a 15-character prefix in the first line. A non-numeric remainder
        // throws NumberFormatException. The value is returned but not stored in presetCount, so
        // the next call queries again.
        cnt = new Integer(resp[0].substring(15)).intValue(); // get value and convert to int
        return cnt;
    }

    /**
     * clears all saved media items saved to the working song 
     */
    void clearWorkingSong()
    {
        rcp.issueMMCCommand("ClearWorkingSong", "OK");
    }
    
    /**
     * Edit and change information of the working song / working station
     * @param aKeyword tag to be set
     * @param aInfoString value that will be associated with the tag
     */
    void setWorkingSongInfo(String aKeyword, String aInfoString)
    {
        rcp.issueMMCCommand("SetWorkingSongInfo "+aKeyword+" "+aInfoString, "OK");
    }
    
    /**
     * Plays the given preset
     * @param aStation  name of the preset to be played
     */
    void playPreset(String aStation)
    {
        rcp.issueMMCCommand("PlayPreset "+aStation, "(OK)|(Error)");
    }
    
    /**
     * Plays the preset at the given position
     * @param aStationPos  index of station in One Touch Presets to be played
     */
    void playPreset(int aStationPos)
    {
        String key;
        // Positions map to keys in banks of six: 0-5 give A1..A6, 6-11 give B1..B6, and 12 and up
        // all give C. For example, 7 gives "B2", 14 gives "C3" and 19 gives "C2".
        if (aStationPos < 6) key = "A";
        else if (aStationPos < 12) key = "B";
        else key = "C";
        key += (aStationPos%6)+1;
        rcp.issueMMCCommand("PlayPreset "+key, "(OK)|(Error)");
    }
    
    /**
     * Output information about the given preset
     * @return preset information from the RCP server
     */
    String[] getPresetInfo(String aPreset)
    {
        return rcp.issueMMCCommand("GetPresetInfo "+aPreset,"(OK)|(ParameterError)");
    }
    
    /**
     * Save the working song to selected location in One Touch Presets view
     * @param aPreset index of location in One Touch Presets
     */
    void savePreset(String aPreset)
    {
        setPreset(aPreset, "working");
    }
    
    /**
     * Save media from the given source to selected location in One Touch Presets view
     * @param aPreset index of location in One Touch Presets
     * @param aSource source of the media to save
     */
    void setPreset(String aPreset, String aSource)
    {
        rcp.issueMMCCommand("SetPreset "+aPreset+" "+aSource, "(OK)|(Error)");
        // The cached count is dropped because the set of presets may have changed.
        presetCount = -1;  // reset any existing count
    }
    
    /**
     * turns sketch mode either on if true or off if false
     * @param on mode to be activated via sketchmode
     */
    public void sketch(boolean on)
    {
        // Enter and leave commands are sent only when the state changes, because each expects a
        // different prompt: "sketch> " inside, "SoundBridge> " outside.
        if (on)
        {
            if (!sketchmode)
            {
                rcp.issueCommand("sketch", "sketch> ");
                sketchmode = true;
            }
        }
        else if (sketchmode)
        {
            rcp.issueCommand("quit", "SoundBridge> ");
            sketchmode = false;
        }
    }
    
    /**
     * turns sketch mode either on if true or off if false when invoked from device code
     * @param on mode to be activated via sketchmode
     */
    public void jsFunction_sketch(boolean on) {
        sketch(on);
    }
    
    /**
     * Sketches a filled rectangle on the device display based on coordinates and lengths specified
     * @param aX int
     * @param aY int
     * @param aW int
     * @param aH int
     */
    void sketchrect(int aX, int aY, int aW, int aH)
    {
        // Drawing commands wait for the "sketch> " prompt, so sketch mode is entered first. It
        // stays on until sketch(false) is called.
        sketch(true);
        rcp.issueCommand("rect "+aX+" "+aY+" "+aW+" "+aH, "sketch> ");
    }
    
    /**
     * Sketches a filled rectangle on the device display based on coordinates and lengths specified when invoked from device code
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public void jsFunction_sketchrect(int x, int y, int w, int h) {
        sketchrect(x,y,w,h);
    }
    
    /**
     * Sketches the device display frame rectangularly based on coordinates and lengths specified
     * @param aX int
     * @param aY int
     * @param aW int
     * @param aH int
     */
    void sketchframerect(int aX, int aY, int aW, int aH)
    {
        sketch(true);
        rcp.issueCommand("framerect "+aX+" "+aY+" "+aW+" "+aH, "sketch> ");
    }

    /**
     * Sketches the device display frame rectangularly based on coordinates and lengths specified when Invoked from device code
     * @param aX int
     * @param aY int
     * @param aW int
     * @param aH int
     */
    public void jsFunction_sketchframerect(int aX, int aY, int aW, int aH) {
        sketchframerect(aX,aY,aW,aH);
    }
    
    /**
     * Sketches a point on the device display based on coordinates specified
     * @param aX int
     * @param aY int
     */
    void sketchpoint(int aX, int aY)
    {
        sketch(true);
        rcp.issueCommand("point "+aX+" "+aY, "sketch> ");
    }
    
    /**
     * Sketches a point on the device display based on coordinates specified when invoked from device code
     * @param x int
     * @param y int
     */
    public void jsFunction_sketchpoint(int x, int y) {sketchpoint(x,y);}
    
    /**
     * Sketches a line on the device display based on coordinates specified
     * @param x1 int
     * @param y1 int
     * @param x2 int
     * @param y2 int
     */
    void sketchline(int x1, int y1, int x2, int y2)
    {
        sketch(true);
        rcp.issueCommand("line "+x1+" "+y1+" "+x2+" "+y2, "sketch> ");
    }
    
    /**
     * Sketches a line on the device display based on coordinates specified when invoked from device code
     * @param x1 int
     * @param y1 int
     * @param x2 int
     * @param y2 int
     */
    public void jsFunction_sketchline(int x1, int y1, int x2, int y2) {sketchline(x1,y1,x2,y2);}
    
    /**
     * Sends a blit command to the device display
     * @param x1 int
     * @param y1 int
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    void sketchblit(int x1, int y1, int x, int y, int w, int h)
    {
        sketch(true);
        rcp.issueCommand("blit "+x1+" "+y1+" "+x+" "+y+" "+w+" "+h, "sketch> ");
    }
    
    /**
     * Sends a blit command to the device display when invoked from device code
     * @param x1 int
     * @param y1 int
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public void jsFunction_sketchblit(int x1, int y1, int x, int y, int w, int h) {sketchblit(x1,y1,x,y,w,h);}
    
    
    /**
     * Sends a slide command to the device display
     * @param aIndex int
     * @param aDuration int
     */
    void sketchslide(int aIndex, int aDuration)
    {
        sketch(true);
        rcp.issueCommand("slide " + aIndex + " " + aDuration, "sketch> ");
    }
    
    /**
     * Sends a slide command to the device display when invoked from device code
     * @param x int
     * @param y int
     */
    public void jsFunction_sketchslide(int x,int y) {sketchslide(x,y);}
    
    /**
     * Sketches the device display font based on index
     * @param aNumber int
     */
    void sketchfont(int aNumber)
    {
        sketch(true);
        rcp.issueCommand("font "+aNumber, "sketch> ");
    }
    
    /**
     * Sketches the device display font based on index when invoked from device code
     * @param n int
     */
    public void jsFunction_sketchfont(int n) {sketchfont(n);}
    
    /**
     * Selects the device display font based on the font name specified
     * @param aFontName String
     */
    void sketchfont(String aFontName)
    {
        sketch(true);
        String fontlist = rcp.issueCommand("font list", "sketch> ");
        int pos = fontlist.indexOf(aFontName);
        if (pos >= 0)
        {
            String fontnumber;
            // The font number ends three characters before the name. A space five characters
            // before the name means a single digit at pos-4. Otherwise there are two digits at
            // pos-5 and pos-4. A name not found in the list sends nothing.
            if (fontlist.charAt(pos-5) == ' ')
                // single digit
                fontnumber = fontlist.substring(pos-4,pos-3);
            else
                // double digit
                fontnumber = fontlist.substring(pos-5,pos-3);
            rcp.issueCommand("font "+ fontnumber, "sketch> ");
       }
    }

    /**
     * Selects the device display font based on the font name specified when invoked from device code
     * @param aFontName String
     */
    public void jsFunction_sketchfontbyname(String aFontName) {sketchfont(aFontName);}
    
    /**
     * Sets the color of the font being sketch by the device display
     * @param aNumber int
     */
    void sketchcolor(int aNumber)
    {
        // Only colors 0 and 1 are sent. Other values are ignored without entering sketch mode.
        if ((aNumber == 0) || (aNumber == 1))
        {
            sketch(true);
            rcp.issueCommand("color "+aNumber, "sketch> ");
        }
    }
    
    /**
     * Sets the color of the font being sketch by the device display when invoked from device code
     * @param n int
     */
    public void jsFunction_sketchcolor(int n) {sketchcolor(n);}
    
    /**
     * Sketches text on the device display based on coordinate and text information
     * @param aX int
     * @param aY int
     * @param aText text to draw, quoted if it contains spaces
     */
    void sketchtext(int aX, int aY, String aText)
    {
        sketch(true);
        // Text containing a space is wrapped in double quotes so the device takes it as one
        // argument. Text without spaces is sent bare.
        if (aText.indexOf(" ") >= 0)
        {
            rcp.issueCommand("text "+aX+" "+aY+" \""+aText+"\"", "sketch> ");
        }
        else {
            rcp.issueCommand("text "+aX+" "+aY+" "+aText, "sketch> ");
        }
    }
    
    /**
     * Sketches text on the device display based on coordinate and text information when invoked from device code
     * @param x int
     * @param y int
     * @param text text to draw
     */
    public void jsFunction_sketchtext(int x, int y, String text)  {sketchtext(x,y,text);}
    
    /**
     * outputs marquee text across device display
     * @param aText marquee text
     */
    void sketchmarquee(String aText)
    {
        displayMarquee(aText);
    }
    
    /**
     * outputs marquee text across device display when invoked from device code
     * @param aText marquee text
     */
    public void jsFunction_sketchmarquee(String aText)  {sketchmarquee(aText);}
    
    /**
     * Sets the character encoding for text being output to the device display
     * @param aText encoding name
     */
    void sketchencoding(String aText)
    {
        sketch(true);
        rcp.issueCommand("encoding "+aText, "sketch> ");
    }
    
    /**
     * Sets the character encoding for text being output to the device display when invoked from device code
     * @param aText encoding name
     */
    public void jsFunction_sketchencoding(String aText)  {sketchencoding(aText);}
    
    /**
     * Clears the Sketch on the device
     */
    void sketchclear()
    {
        // This does not call sketch(true). It waits for the "sketch> " prompt, so sketch mode must
        // already be on.
        rcp.issueCommand("clear", "sketch> ");
    }
    
    /**
     * Clears the Sketch on the device when invoked from device code
     */
    public void jsFunction_sketchclear()  {sketchclear();}

}
