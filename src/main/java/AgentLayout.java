/**
 * Holds agent layout data.  Methods are provided for
 * adding data to an instance and for retrieving data.
 * The data can be encoded into a string for storage,
 * and similarly can be loaded from a string.
 */

public class AgentLayout {

    /**
     * Starts empty with a zero-sized main window. The agent table has room for ten rows of five
     * ints, so an eleventh addAgent, or a decoded count above ten, throws
     * ArrayIndexOutOfBoundsException.
     */
    public AgentLayout() {
        this.agentCount = 0;
        this.mainWindowHeight = this.mainWindowWidth = 0;        
        this.agents = new int[10][5];
        
        // Shown by default here and in the sized constructor; the string constructor takes the
        // flag from the encoded text instead.
        statusWindowVisible = true;       
    }

    /**
     * Every field comes from decode, so a malformed string fails here with the exceptions decode
     * throws.
     */
    public AgentLayout(String aLayoutString) {
        this.agents = new int[10][5];
        this.decode(aLayoutString);
    }

    public AgentLayout(int aMainWindowWidth, int aMainWindowHeight) 
    {
        this.agentCount = 0;
        this.mainWindowWidth = aMainWindowWidth;
        this.mainWindowHeight = aMainWindowHeight;    
        this.agents = new int[10][5];
        
        this.statusWindowVisible = true;   
    }

    public void setMainWindow(int aMainWindowWidth, int aMainWindowHeight)
    {
        this.mainWindowWidth = aMainWindowWidth;
        this.mainWindowHeight = aMainWindowHeight;
    }

    public int getMainWindowWidth()
    {
        return this.mainWindowWidth;
    }

    public int getMainWindowHeight()
    {
        return this.mainWindowHeight;
    }
    
    public void setStatusWindowVisible(boolean pVisible)
    {
        this.statusWindowVisible = pVisible;
    }
    
    public boolean getStatusWindowVisible()
    {
        return this.statusWindowVisible;
    }
    
    /**
     * Appends a row at index agentCount without checking for a duplicate aWhich, so isPresent can
     * match more than one row.
     */
    public void addAgent(int aWhich, int aX, int aY, int aWidth, int aHeight) {
        this.agents[this.agentCount][0] = aWhich;
        this.agents[this.agentCount][1] = aX;
        this.agents[this.agentCount][2] = aY;
        this.agents[this.agentCount][3] = aWidth;
        this.agents[this.agentCount][4] = aHeight;
        this.agentCount++;
    }

    public int numberOfAgents() {
        return this.agentCount;
    }

    /**
     * Joins width, height, status flag (1 or 0), agent count, then five values per agent, all with
     * semicolons. A layout 800 by 600, visible, with agent 2 at 10,20 sized 300 by 200 gives
     * "800;600;1;1;2;10;20;300;200", the exact text decode reads back.
     */
    public String encode() 
    {
        String e = new String();

        
        e = e + this.mainWindowWidth + ";";
        e = e + this.mainWindowHeight + ";";       
        e = e + (this.statusWindowVisible ? 1 : 0) + ";";

        e = e + this.agentCount;
        for(int i = 0; i < this.agentCount; i++) {
            for(int j = 0; j < 5; j++) {
                e = e + ";";
                e = e + this.agents[i][j];
            }
        }
        return e;
    }

    public void decode(String aConfigString) 
    {
        int i, j;

        // Expects the layout encode writes. Too few pieces throw ArrayIndexOutOfBoundsException
        // and a non-numeric piece throws NumberFormatException, possibly after some fields are
        // already overwritten.
        String[] pieces = aConfigString.split(";");
        int pos = 0;
        this.mainWindowWidth = new Integer(pieces[pos++]).intValue();
        this.mainWindowHeight = new Integer(pieces[pos++]).intValue();       
        // Any value other than 1 means hidden.
        this.statusWindowVisible = (new Integer(pieces[pos++]).intValue() == 1);
        
        this.agentCount = new Integer(pieces[pos++]).intValue();
       
        for(i = 0; i < this.agentCount; i++) {
            for(j = 0; j < 5; j++) {
                this.agents[i][j] = new Integer(pieces[pos++]).intValue() ;
            }
        }
    }

    /**
     * Indexes by row position, not by the agent number in column 0, and hands back the live row,
     * so writes to it change this layout.
     */
    public int[] getAgentSpecification(int pWhich)
    {
        return this.agents[pWhich];
    }

    /**
     * Returns the furthest right edge, x plus width, over all agents, or 0 with none; rows at x 10
     * width 300 and x 400 width 100 give 500.
     */
    public int getMaxWidth()
    {
        int maxwidth = 0;
        for(int i = 0; i < this.agentCount; i++)
        {
            if((this.agents[i][1] + this.agents[i][3]) > maxwidth)
                maxwidth = this.agents[i][1] + this.agents[i][3];
        }
        return maxwidth;
    }

    /**
     * Same as getMaxWidth for bottom edges, y plus height.
     */
    public int getMaxHeight()
    {
        int maxheight = 0;
        for(int i = 0; i < this.agentCount; i++)
        {
            if((this.agents[i][2] + this.agents[i][4]) > maxheight)
                maxheight = this.agents[i][2] + this.agents[i][4];
        }
        return maxheight;
    }

    /**
     * Hands back the largest right and bottom edges in aWidth[0] and aHeight[0].
     */
    public void getMaxDimensions(int[] aWidth, int[] aHeight)
    {
        // Callers pass arrays of at least one element; both maxima come from one pass and equal
        // what getMaxWidth and getMaxHeight return.
        int maxwidth = 0, maxheight = 0;
        for(int i = 0; i < this.agentCount; i++)
        {
            if((this.agents[i][1] + this.agents[i][3]) > maxwidth)
                maxwidth = this.agents[i][1] + this.agents[i][3];
            if((this.agents[i][2] + this.agents[i][4]) > maxheight)
                maxheight = this.agents[i][2] + this.agents[i][4];
        }
        aWidth[0]  = maxwidth;
        aHeight[0] = maxheight;
    }

    public boolean isPresent(int aWhich)
    {
        // Searches column 0, the agent number, across the filled rows only.
        for(int a = 0; a < this.agentCount; a++)
        {
            if(agents[a][0] == aWhich)
                return true;
        }
        return false;
    }

    int                 mainWindowWidth;
    int                 mainWindowHeight;    
    int                 agentCount;
    // each row: which agent, x, y, width, height
    int                 agents[][];
 
    boolean             statusWindowVisible;
}
