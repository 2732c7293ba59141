package alvevel;

import hypercast.HyperCastAppl;
import hypercast.HyperCastConfig;
import hypercast.I_LogicalAddress;
import hypercast.I_PhysicalAddress;
import hypercast.events.NODE_ISSTABLE;
import hypercast.events.NODE_LEAVEOVERLAY;
import hypercast.events.NODE_NEIGHBORHOODCHANGED;
import hypercast.events.NOTIFICATION_EVENT;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import alvevel.event.SimEvent;
import alvevel.event.SimEventMsg;
import alvevel.event.SimEventTimer;
import alvevel.gateway.AlvevelGateway;
import alvevel.history.ConsoleOutputHistoryEvent;
import alvevel.history.NotificationHistoryEntry;

/**
 * Base class for simulated overlay applications. It keeps a bounded history of events and console
 * lines for the GUI, and the logical edges drawn from this node. Subclasses supply start, stop,
 * restart, receiveEvent, the color and the shape.
 */
public abstract class AlvevelHyperCastAppl extends HyperCastAppl
        implements  I_ProtocolInterface {

    // protocol interface
    private AlvevelAdapter nodeAdapter;
    private AlvevelAdapter scktAdapter;
    private I_PhysicalInterface phy;
    private simHCNetwork network;
    public Color color = Color.green;

    // simulation
    private boolean joined = false; // whether application has started
    static HyperCastConfig TEMP_CONFIG; // temporary config file until neighbors and register are completed

    public AlvevelHyperCastAppl(){
        alvevelDebug.errorln("Error creating application");
    }

    public AlvevelHyperCastAppl(HyperCastConfig config) {
      super(config);

      logical_neighbors = new Vector();
      logical_colors = new Vector();
      logical_width = new Vector();
      external_neighbors = new Vector();
      // The neighbor update timer is recognised by the identity of this object, so each instance
      // has its own key and handleEvent compares it with ==.
      neighborUpdateTimer = new Object();
    }

    // linked list to store application specific history events
    private LinkedList eventList = new LinkedList();
    /**
     * The history and the console each hold at most 300 entries; the oldest entries are dropped
     * first.
     */
    private static final int MAXIMUM_SIZE_OF_EVENT_HISTORY = 300;
    private LinkedList consoleList = new LinkedList();
    private static final int MAXIMUM_SIZE_OF_CONSOLE = 300;

    /**
     * Print message to the console.
     *
     * @param s Message to be printed to console
     */
    public void print(String s){
	    // Trimming happens before the add, so the list holds at most the maximum once the new
	    // event is in.
	    checkEventListSize();
        ConsoleOutputHistoryEvent event = new ConsoleOutputHistoryEvent(
	    SimEventProcessor.getSimTime(),
            getDetailedName(),
            s);

        getEventList().add(event);

	// If we're not tracing, this is null.
        if (SimConfig.log != null) {
    	    SimConfig.log.writeEvent(event);
        }

	    checkConsoleListSize();
	    consoleList.add(s);
    }

    public void println(String s){
      print(s);
    }
    /**
     * Debugging code for determining name of node
     *
     * @see alvevel.I_ProtocolInterface#getName()
     */
    public String getName(){
        I_LogicalAddress logicalAddress = getLogicalAddress();

        String s = "";
        // Parts appear in the order application/protocol, logical address, "@" physical address,
        // ":" security name, each only when its display flag is set.
        if ( network.displayNodeProtocol ) {
            s = s + ((PhysicalNode)phy).nodeInfo.application.name +
            "/" +
            ((PhysicalNode)phy).nodeInfo.protocol.name;

            //if the logical address and the physical address both
            //have something to display, include a : to distinguish
            //between them.
            if ( network.displayNodeLogicalAddress &&
                logicalAddress != null &&
                nodeAdapter.getPhysicalAddress() != null) {
                s = s + ":";
            }
        }

        if ( network.displayNodeLogicalAddress && logicalAddress != null ) {
            s = s + logicalAddress.toString();
        }

        if ( network.displayNodePhysicalAddress ) {
            s = s + "@" + nodeAdapter.getPhysicalAddress();
        }

        if ( network.displaySecuritySetting ) {
            if(((PhysicalNode)phy).nodeInfo.security != null){
                s = s + ":" + ((PhysicalNode)phy).nodeInfo.security.name;
            }
        }

        return s;
    }

    /**
     * Unlike getName, this ignores the network display flags; the application/protocol and the
     * physical address are always included.
     */
    public String getDetailedName() {
        I_LogicalAddress logicalAddress = getLogicalAddress();

        //We always display the logical address, if it exists and the
        //physical address.  The protocol and application names are
        //always included as well.
        String s = "" + ((PhysicalNode)phy).nodeInfo.application.name +
                    "/" +
                    ((PhysicalNode)phy).nodeInfo.protocol.name;

        //If the logical address and physical address are both non-null,
        //include a ':' to distinguish between them.
        //
        //  This result of this if statement is to ensure that
        //  application and protocol names are included, with the
        //  logical address.
        //  e.g.  codeapplication/topcast:1-2-0@4b4c00
        //  Otherwise the separating ':' would be missing
        if (logicalAddress != null &&
            nodeAdapter.getPhysicalAddress() != null) {
            s = s + ":";
        }
        if (logicalAddress != null) {
            s = s + logicalAddress.toString();
        }
        s = s + "@" + nodeAdapter.getPhysicalAddress();

        return s;
    }

    /**
     * Identify this application type based on its color
     *  (used by history events.)
     *
     * @return Color described application type.
     */
    public abstract Color getColor();

    public abstract int getShape();

    /**
     * Handle message passed within the node
     *
     * @param msg SimEventMsg of a protocol within the node
     */
    final public void handleMsg(SimEventMsg msg){
        // A message without a source is only logged; it is still dispatched by type below.
        if(msg.getSrc() == null) {
            alvevelDebug.errorln("AlvevelHyperCastAppl: recieved message from unknown source");
        }
        // Type 0 goes to the node adapter and type 1 to the socket adapter; any other type is
        // dropped without notice.
        if (msg.msgType == 0){
            nodeAdapter.handleEvent(msg); // node message
        }
        else if (msg.msgType == 1){
            scktAdapter.handleEvent(msg); // socket message
        }
    }

    /**
     * Handle an event: on the neighbor update timer the logical links are
     * refreshed and the timer is rescheduled, any other event is passed on
     * to receiveEvent.
     *
     * @param event event to handle
     */
    final public void handleEvent(SimEvent event){
        // The timer is handled here only while joined. Once the node has stopped or restarted, the
        // pending timer falls through to receiveEvent and is not rescheduled, which ends the
        // cycle.
        if(event instanceof SimEventTimer && ((SimEventTimer)event).getIndex() == neighborUpdateTimer && joined) {
            if (SimConfig.calcLogical) {
                updateLogicalLinks();
            }
                // The same event object is reinserted, so one timer drives every round; it is
                // rescheduled even when calcLogical is off.
                event.setTime(SimEventProcessor.getSimTime() + SimConfig.neighborsUpdateTime);
                SimEventProcessor.insertEvent(event);
        }
        else
            receiveEvent(event);
    }

    //queries the overlay for the neighbor list, then updates the current logical links.
    final private void updateLogicalLinks() {
        // Edges are rebuilt from scratch each round, so neighbors that have left the overlay
        // disappear; external neighbors are cleared as well.
        clearLogicalEdges();
        I_LogicalAddress[] addr_neighbors;
        try {
            addr_neighbors = getNeighbors();

            // A null neighbor array is treated as no neighbors.
            for (int i = 0; addr_neighbors != null && i < addr_neighbors.length; i++) {
                SimPhysicalAddress paddr = (SimPhysicalAddress)network.getPhysicalAddress(addr_neighbors[i]);
                PhysicalNode pn = (PhysicalNode)AlvevelAdapterManager.searchAddress(paddr);
                // Neighbors found among the simulated nodes become yellow edges of width 2; the
                // others are recorded as external.
                if(pn != null)
                    insertLogicalEdge(pn, Color.yellow, 2);
                else {
                    external_neighbors.add(paddr);
                    //to handle multiple external connections, this will have to be changed.
                    //it simply assumes that if there is a neighbor out of the region it is the
                    //gateway's out connection.
                    if (network.gateway_nodes.size() > 0) {
                        ((AlvevelGateway) ((PhysicalNode)network.gateway_nodes.get(0)).getProtocol()).fromLA = addr_neighbors[i];
                    }
                }
            }
        } catch (Exception e)
        {
            // An exception ends the loop; edges inserted before it remain until the next round.
            e.printStackTrace();
        }
    } // end of updateLogicalLinks

    public abstract void receiveEvent(SimEvent event);

    // start protocol
    final public void startProtocol(){
        // Repeated starts are ignored, so only one neighbor update timer is ever scheduled per
        // join. The first update fires neighborsUpdateTime after joining.
        if(joined)
            return;
        joined = true;
      joinOverlay();
      // schedule the periodic neighbor update timer
      SimEventProcessor.insertEvent(new SimEventTimer(SimEventProcessor.getSimTime() + SimConfig.neighborsUpdateTime,
              this, neighborUpdateTimer));

      start();
    }
    public abstract void start();

    // restart the protocol
    final public void restartProtocol(){
        if(!joined) // ignore dead nodes
            return;
        try{
            // The subclass hook runs first, while the node is still joined. Unlike stop, the
            // socket is left open and the adapters are reset rather than stopped. Clearing joined
            // lets startProtocol run again.
            restart();
            clearLogicalEdges();
            leaveOverlay();
            // clear all the queued and buffered packets
            nodeAdapter.Reset(null);
            scktAdapter.Reset(null);
            // clear all the events
            eventList.clear();
            // application is stopped
            joined = false;
        } catch (Exception e) {
            // If any step throws, the later steps are skipped and joined stays true.
            e.printStackTrace();
        }
    }

    public abstract void restart();

    /**
     * Shuts down the node: leaves the overlay, closes the socket and
     * stops both adapters.
     */
    final public void stopProtocol(){
        if(!joined)
            return;
        try{
            // The subclass hook runs before the overlay is left and the adapters are stopped. If a
            // step throws, joined stays true.
            stop();
            clearLogicalEdges();
            leaveOverlay();
            closeSocket(); // close all the connection with apps
            nodeAdapter.Stop();
            scktAdapter.Stop();
            eventList.clear();
            joined = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public abstract void stop();

    // ALVEVEL Interface
    public void setNodeAdapter(AlvevelAdapter nodeAdapter) {
        this.nodeAdapter = nodeAdapter;
        // phy comes from the node adapter, so this must be called before getName or
        // getDetailedName, which cast phy to PhysicalNode.
        phy = nodeAdapter.getPhyNode();
    }

    public void setScktAdapter(AlvevelAdapter scktAdapter) {
        this.scktAdapter = scktAdapter;
    }

    public AlvevelAdapter getNodeAdapter() {
        return nodeAdapter;
    }

    public AlvevelAdapter getScktAdapter() {
        return scktAdapter;
    }

    public I_PhysicalAddress getPhysicalAddress() {
        return nodeAdapter.createPhysicalAddress();
    }

    //do nothing implementation, overload this method if you need special support for these message types
    public void handle_NODE_NEIGHBORHOODCHANGED(NODE_NEIGHBORHOODCHANGED neighborhoodchanged) {

    }
    public void handle_NODE_LEAVEOVERLAY(NODE_LEAVEOVERLAY leaveoverlay){

    }
    public void handle_NODE_ISSTABLE(NODE_ISSTABLE isstable){

    }

    //
    // GUI interface
    //
    public LinkedList getEventList(){return eventList;}
    public LinkedList getConsoleList(){ return consoleList; }

    // keep only N event
    public void checkEventListSize(){
        // With >=, at most 299 entries remain, leaving room for the one about to be added.
        while (eventList.size() >= MAXIMUM_SIZE_OF_EVENT_HISTORY) {
            eventList.removeFirst();
        }
    }

    public void checkConsoleListSize(){
        while (consoleList.size() >= MAXIMUM_SIZE_OF_CONSOLE) {
            consoleList.removeFirst();
        }
    }



    public String getStatsName() {
        return "AlvevelApplication";
    }

    boolean hasLogicalEdge(PhysicalNode to){
        if(logical_neighbors.contains(to))
            return true;
        return false;
    }

    public Enumeration getLogicalNeighbor(){
        return logical_neighbors.elements();
    }

    public Enumeration getLogicalColor(){
        return logical_colors.elements();
    }

    public Enumeration getLogicalWidth(){
        return logical_width.elements();
    }

    int getLogicalNeighborNumber(){
        return logical_neighbors.size();
    }

    public void clearLogicalEdges(){
        logical_colors.clear();
        logical_neighbors.clear();
        logical_width.clear();
        external_neighbors.clear();
    }


    public Enumeration logicalLinks(){
        return getLogicalNeighbor();
    }

    //Adds a logical edge in the overlay tree as seen from the current node.
    public boolean insertLogicalEdge(PhysicalNode to, Color color, int width){
        // Each target node has at most one edge. The three vectors stay index-aligned: entry i of
        // colors and widths belongs to neighbor i.
        if(logical_neighbors.contains(to))
            return false;
        else {
            logical_neighbors.addElement(to);
            logical_colors.addElement(color);
            logical_width.addElement(new Integer(width));
            return true;
        }
    }

    //Remove a logical edge in the overlay tree as seen from the current node.
    public boolean removeLogicalEdge(PhysicalNode to){
        if(logical_neighbors.contains(to)) {
            // The same index is removed from all three vectors to keep them aligned.
            int index = logical_neighbors.indexOf(to);
            logical_neighbors.remove(index);
            logical_colors.remove(index);
            logical_width.remove(index);
            return true;
        }

        return false;
    }

    /**
     * Returns the live vector, so changes made by callers affect this node's edges.
     */
    public Vector getLogicalNeighbors(){
        return logical_neighbors;
    }

    public Vector getExternalNeighbors(){
        return external_neighbors;
    }

    public void setNetwork(simHCNetwork net){
        network = net;
    }

    public long currentTimeMillis() {
        // Simulation time in microseconds is divided by 1000 to give milliseconds, e.g. a time of
        // 3000 gives 3.
        return SimEventProcessor.getSimTime() / 1000L;
    }

    // records the overlay's notification in the event history, then lets the handle_NODE_* methods run
    protected void notificationHandler(NOTIFICATION_EVENT notification) {
        checkEventListSize();
        getEventList().add(new NotificationHistoryEntry(SimEventProcessor.getSimTime(), notification, getDetailedName()));
        super.notificationHandler(notification);
    }

    private Vector logical_neighbors;
    private Vector logical_colors;
    private Vector logical_width;
    private Vector external_neighbors;
    Object neighborUpdateTimer;
}
