package alvevel;

import hypercast.HyperCastStatsException;
import hypercast.I_Stats;
import hypercast.SimpleStats;
import hypercast.StatsProcessor;
import hypercast.util.XmlUtil;

import java.util.Enumeration;
import java.util.Vector;

import alvevel.event.SimEvent;
import alvevel.event.SimEventApplMsg;
import alvevel.event.SimEventMsg;
import alvevel.event.SimEventTimer;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Physical node for simple physical network configuration
 *
 */

public class PhysicalNode implements I_PhysicalInterface,
    I_Stats, I_EventHandler   {

    /**
     * Taken from net.nextNodeID() at construction; reported by the NodeID statistic and printed in
     * relay error messages.
     */
    int id;

    /**
     * Only read back through getStatsName and replaced through setStatsName.
     */
    String statsName = "PhysicalNode";

    /**
     * Created in initStats, which must run before any wired edge, MAC or protocol registers its
     * statistics here, or those calls would meet a null processor.
     */
    StatsProcessor statsPro;

    NodeInfo nodeInfo;

    /**
     * Null means stationary; isMobile, move and getMobilityStr all test this field.
     */
    I_MobilityInterface mobility;

    /**
     * Link flags checked by every neighbor test, edge insertion and send path; a node with both
     * false can neither insert edges nor send over either medium.
     */
    public boolean wired_link = true;
    public boolean wireless_link = false;

    /**
     * Used by the one-argument setMobility and as the starting speed before any model is set.
     */
    public final static float DEF_MOBILE_SPEED = 0.2F;

    float mobile_speed = DEF_MOBILE_SPEED;

    /**
     * wireless_neighbors and wireless_distances are parallel, so index i of one matches index i of
     * the other; insertWirelessEdge and removeWirelessEdge change both together to keep that true.
     */
    Vector wireless_neighbors;
    Vector wireless_distances;
    /**
     * Nodes outside signal range but inside sense range, filled only by updateWirelessNeighbors.
     */
    Vector wireless_sensing_neighbors;

    /**
     * When false, handleEvent still delivers to the protocol but neither re-broadcasts nor relays
     * unicast messages.
     */
    boolean forwarding = true;

    /**
     * Modes accepted by the public setLinkType; any other value falls to the empty default and
     * leaves both flags unchanged.
     */
    public static final int INTERFACE_WIRED = 0;
    public static final int INTERFACE_WIRELESS = 1;
    public static final int INTERFACE_BOTH = 2;


    public boolean isWireless()
    {
      return wireless_link;
    }

    public boolean isWired()
    {
      return wired_link;
    }

    /**
     * setMobileSpeed passes this string back into setMobility, so a model is only rebuilt there if
     * its toString equals one of the names setMobility recognises; otherwise mobility becomes
     * null.
     */
    public String getMobilityStr()
    {
      if (mobility == null)
        return null;

      return mobility.toString();
    }

    public void setMobility(String mobility)
    {
      setMobility(mobility,DEF_MOBILE_SPEED);
    }

    /**
     * A null name clears mobility and sets the speed to 0; names are matched exactly, and an
     * unrecognised name also clears mobility but keeps the given speed. Example: ("Linear Motion",
     * 0.5F) builds a MobiReflectiveLinear with speed 0.5.
     */
    public void setMobility(String mobility, float speed)
    {
      if (mobility == null) {
        this.mobility = null;
        this.mobile_speed = 0F;
        return;
      }
      mobile_speed = speed;

      if (mobility.equals("Random Motion"))
        this.mobility = new MobiRandomStep(mobile_speed);
      else if (mobility.equals("Linear Motion"))
        this.mobility = new MobiReflectiveLinear(mobile_speed);
      else
        this.mobility = null;
    }

    public boolean isMobile()
    {
      return (mobility != null);
    }

    /**
     * Rebuilds the current model through its string name so the new speed takes effect; with no
     * model set only the stored speed changes.
     */
    public void setMobileSpeed(float speed)
    {
      mobile_speed = speed;

      if (mobility != null)
        setMobility(mobility.toString(),mobile_speed);
    }

    /**
     * Both radius getters read the MAC's signal range, so they need wl_MAC to be non-null;
     * GetRadius truncates toward zero, so 99.9 becomes 99.
     */
    public float GetRadiusF()
    {
        return wl_MAC.SIGNAL_RANGE;
    }

    public int GetRadius()
    {
      return (int)wl_MAC.SIGNAL_RANGE;
    }


    /** Set interface node is connected to */
    private void setLinkType(boolean wired, boolean wireless)
    {

      // Turning a medium off replaces its lists with empty vectors, so old wired neighbors or
      // wireless neighbors cannot be used afterwards; turning a medium on keeps whatever its lists
      // already hold.
      wired_link = wired;
      wireless_link = wireless;

      if (!wired_link)
      {
        physical_neighbors = new Vector();
        physical_distances = new Vector();
        physical_edges = new Vector();
      }

      if (!wireless_link)
      {
        wireless_neighbors = new Vector();
        wireless_distances = new Vector();
        wireless_sensing_neighbors = new Vector();
      }


    }

    /** Set interface node is connected to */
    public void setLinkType(int mode)
    {

      // INTERFACE_WIRED keeps only wired links, INTERFACE_WIRELESS only wireless ones and
      // INTERFACE_BOTH keeps both.
      switch(mode)
      {
          case INTERFACE_WIRED:
            setLinkType(true,false);
            break;
          case INTERFACE_WIRELESS:
            setLinkType(false,true);
            break;
          case INTERFACE_BOTH:
            setLinkType(true,true);
            break;
          default:
      }

    }

    public void move()
    {
      if (!isMobile()) return;

      if(mobility != null)
      {
        // The mobility model works in the plane, so z is 0; simulation time is divided by 1E06
        // before being passed, so 2,500,000 becomes 2.5.
        Position curpos = new Position(addr.getXF(),addr.getYF(),0F);
        Position nxtpos = mobility.move(net.simTime()/1E06F,curpos);
        moveTo(nxtpos.getX(),nxtpos.getY());
      }
    }

    public void moveTo(float x, float y)
    {
      // Replaces the address object rather than changing it, so code still holding the old
      // XYAddress keeps seeing the old position.
      addr = new XYAddress(x,y);
    }

    /**
     * calcultes the direct distance <b>ignoring</b> other
     * nodes and the process of routing/ad hoc networking
     * @param node node to calculate distance to
     */
    public final float getDirectDistanceTo(PhysicalNode node) {
        // Plain Euclidean distance between the two addresses; nodes at (0,0) and (3,4) give 5.
        if (node == this)
            return 0.0F;
        return (float)Math.sqrt(Math.pow(node.addr.x - this.addr.x,2) +
                Math.pow(node.addr.y - this.addr.y,2));
    }


    /**
     * return the wired meter distance between the two points.
     * If only wireless connections return using a direct line.
     *
     */
    public final float getWiredDistanceTo(PhysicalNode node)
    {

      // physical_edges is indexed like physical_neighbors, so the matching edge supplies the
      // length for a wired neighbor; any other node falls back to the straight line.
      int index = physical_neighbors.indexOf(node);
      if (index < 0)
          return getDirectDistanceTo(node);
      else
          return (((WiredEdge)physical_edges.get(index))).distance;
    }

    /** return the meter distance between the two points.
     * @param node to determine distance to
     */
    public final float getDistanceTo(PhysicalNode node)
    {
        // Tries, in order, a stored wired distance, the straight line to a wireless neighbor, and
        // finally a walk along the routing tables; -1 means no distance could be found.
        if (node == this)
            return 0.0F;
        int index = physical_neighbors.indexOf(node);
        if (index != -1)
            return ((Float)physical_distances.elementAt(index)).floatValue();
        if (isWirelessNeighbor(node)) {
            return getDirectDistanceTo(node);
        }

        // Without a table from clearRoutingTable there is no route to walk.
        if (routing_nexthop == null)
            return -1.0F;

        // The routing table is indexed by position in net.getPhyNodes(), the same index
        // insertIntoRoutingTable and getPhyNextHop use.
        index = net.getPhyNodes().indexOf(node);
        if (index != -1)
        {
            PhysicalNode next = routing_nexthop[index];
            if (null == next) {
                return -1.0F;
            }

            float distance = 0.0F;
            PhysicalNode cur_node = this;
            // Sums hop lengths along the chain, asking each hop for its own next hop toward node.
            // Example: this to A is 2 and A to B is 3, with B's next hop being node; the loop adds
            // 2 then 3, and the last step adds B's straight-line distance to node.
            while (next != node)
            {
                distance += cur_node.getDistanceTo(next);
                cur_node = next;
                next = next.getPhyNextHop(node);
            }
            distance += cur_node.getDirectDistanceTo(next);
            return distance;
        } else
        {
            alvevelDebug.errorln("can not route between the two points");
            return -1.0F;
        }
    }

    /** Return true if the node is a direct wired neighbor of the given node
     * (and both support wired links).
     */
    boolean isWiredNeighbor(PhysicalNode node)
    {

      // Both ends must have wired links enabled, and the edge must be in this node's own list.
      if (!wired_link) return false;

      if (!node.wired_link) return false;

      return (physical_neighbors.indexOf(node) >= 0);

    }

    /** Return true if node is within sensing range (and both support wireless links)
     */
    boolean isSensingNeighbor(PhysicalNode node)
    {

      if (!wireless_link) return false;

      if (!node.wireless_link) return false;

      // The boundary counts as inside. This test does not exclude nodes that are also in signal
      // range; updateWirelessNeighbors checks signal range first to keep the two lists apart.
      if (getDirectDistanceTo(node) <= wl_MAC.SENSE_RANGE)
        return true;

      return false;

    }


    /** Return true if node is within signal range (and both support wireless links)
     */
    boolean isWirelessNeighbor(PhysicalNode node)
    {

      if (!wireless_link) return false;

      if (!node.wireless_link) return false;

      // A node exactly SIGNAL_RANGE away counts as a neighbor; the range comes from this node's
      // wl_MAC, so a wireless-enabled node needs a MAC.
      if (getDirectDistanceTo(node) <= wl_MAC.SIGNAL_RANGE)
        return true;

      return false;

    }


    /** Return true if the given node is this node, a direct wired
     * neighbor or a wireless neighbor.
     */
    boolean isNeighbor(PhysicalNode node)
    {
      // A node counts as its own neighbor, so handleEvent does not flag events it sent to itself.
      if (node == this) return true;

      return (isWiredNeighbor(node) || isWirelessNeighbor(node));
    }


    /** Insert a new wireless edge.
     * @param node to add an edge to
     * @param distance distance to the node
     * @return true if successful
     */
    boolean insertWirelessEdge(PhysicalNode node, float distance)
    {
        // Duplicates are refused so each neighbor appears once and the two parallel vectors stay
        // aligned.
        if (!wireless_link) return false;

        if (wireless_neighbors.contains(node))
            return false;
        else
        {
            wireless_neighbors.addElement(node);
            wireless_distances.addElement(new Float(distance));
            return true;
        }
    }

    /** Remove the wireless edge to the given node. */
    boolean removeWirelessEdge(PhysicalNode node) {
        // Removing the same index from both vectors keeps each distance matched to its neighbor.
        if (wireless_neighbors.contains(node))
        {
            int index = wireless_neighbors.indexOf(node);
            wireless_neighbors.remove(index);
            wireless_distances.remove(index);
            return true;
        }
        else
            return false;
    }

    /** Return the vector of wired neighbors. */
    public Vector getWiredNeighbors() {
        // Returns the field itself, so changing the returned vector changes this node's edge list
        // and breaks its alignment with physical_distances and physical_edges.
        return physical_neighbors;
    }

    /** Get the wired neighbor distance to node. */
    public float getWiredEdgeLen(PhysicalNode node)
    {
      // The index in physical_neighbors is also the index in physical_distances.
      int index = physical_neighbors.indexOf(node);
      if (index >= 0)
      {
            return getWiredEdgeLen(index);
      } else
        return -1F;
    }

    /** Get the wired neighbor distance for neighbor # index (this is a
     * non-specific index that is used internally)
     *
     */
    public float getWiredEdgeLen(int index)
    {
      // The index must be valid for physical_distances, otherwise Vector.elementAt throws
      // ArrayIndexOutOfBoundsException.
      return ((Float)physical_distances.elementAt(index)).floatValue();
    }

    public Vector getWirelessNeighbors() {
        return wireless_neighbors;
    }

    /** Return nodes in radio sensing range */
    public Vector getSensingNeighbors() {
        return wireless_sensing_neighbors;
    }

    /** Get all direct neighbors (both wired and wireless). */
    public Vector getAllNeighbors()
    {
        // Wired neighbors come first, then wireless ones only under SimConfig.AD_HOC_ROUTING; the
        // getPhy helpers below rely on this order.
        Vector neighbors = new Vector();

        // Add list of wired neighbors
        if (wired_link)
          neighbors.addAll(physical_neighbors);

        // If using ad hoc routing, append list of wireless neighbors
        if ((SimConfig.AD_HOC_ROUTING) && wireless_link)
          neighbors.addAll(wireless_neighbors);

        return neighbors;
    }

    /** Get all neighbor distances (both wired and wireless). */
    public Vector getAllDistances()
    {
        // getPhyEdgeLen looks up this list with positions from getAllNeighbors; both start with
        // the wired entries in the same order.
        Vector distances = new Vector();

        if (wired_link)
          distances.addAll(physical_distances);

        if (wireless_link)
          distances.addAll(wireless_distances);

        return distances;
    }

    /** Update all wireless neighbors. */
    public void updateWirelessNeighbors()
    {

      // Wired-only nodes return at once and leave their wireless lists as they are.
      if (!wireless_link) return;

      // Remove current list of neighbors
      wireless_neighbors.clear();
      // All three lists are rebuilt from scratch each call, so the call must be repeated after
      // nodes move.
      wireless_distances.clear();
      wireless_sensing_neighbors.clear();

      // Get new list of neighbors (nodes in wireless range)
      for(int i = 0; i < net.nodes.size(); i++) {
          PhysicalNode cur_node = (PhysicalNode)net.nodes.elementAt(i);
          if (cur_node == this)
            continue;
          if (this.isWirelessNeighbor(cur_node))
            this.insertWirelessEdge(cur_node,this.getDirectDistanceTo(cur_node));
          else if (this.isSensingNeighbor(cur_node))
            this.wireless_sensing_neighbors.addElement(cur_node);
      }


    }



    // may be either wired or wireless interface
    I_ProtocolInterface protocol;    // any user specified protocol

    String name;	    // any user specified name
    /**
     * Replaced as a whole by moveTo and setAddress.
     */
    XYAddress addr;  // my address (location)

    /**
     * Read by handleEvent: while true, any arriving wireless message is counted as a collision and
     * dropped instead of being delivered.
     */
    public boolean wl_lastMsgCollision = false;

    /**
     * Contains list of neighboring wired nodes
     */
    Vector physical_neighbors;

    /**
     * contains the lengths of each physical link corresponds to the vector
     * physical_neighbors
     */
    Vector physical_distances;

    /**
     * WiredEdge objects parallel to physical_neighbors and physical_distances; the send and
     * receive paths find an edge through the neighbor's index in physical_neighbors.
     */
    public Vector physical_edges;    // contains wired_edges
    /**
     * routing_nexthop[i] is the next hop on the path towards the i-th
     * node of the network
     */
    PhysicalNode routing_nexthop[];

    public AdhocMAC wl_MAC;	// wireless MAC (null if none)

    /**
     * Set to the simulation time when the node is built.
     */
    public float timeLastMsg;

    PhysicalNetwork net;

    public PhysicalNode(XYAddress addr, PhysicalNetwork net, String name) {
        // Each node built here gets the next ID from the network; link flags keep their defaults
        // of wired only.
        this.id = net.nextNodeID();
        this.addr = addr;
        this.net = net;
        this.name = name;
        physical_neighbors = new Vector();
        physical_distances = new Vector();
        physical_edges = new Vector();
        nodeInfo = new NodeInfo();
        timeLastMsg = (this.net.simTime());

        // the legend node gets no radio
        if (!"legend".equals(name))
          wl_MAC = new AdhocMAC(this, 1375000);

        // Wireless lists exist even for nodes without a MAC, so later clears and lookups never
        // meet null.
        wireless_neighbors = new Vector();
        wireless_distances = new Vector();
        wireless_sensing_neighbors = new Vector();


        // The MAC built above is not added to statsPro in this constructor.
        this.initStats();

    }

    public PhysicalNode(PhyNodeProp prop, PhysicalNetwork net, String name) {
        this.id = net.nextNodeID();
        this.addr = new XYAddress(prop.GetX(),prop.GetY());
        this.net = net;
        this.name = name;
        physical_neighbors = new Vector();
        physical_distances = new Vector();
        physical_edges = new Vector();
        timeLastMsg = (this.net.simTime());
        nodeInfo = new NodeInfo();

        // initStats must come before the MAC block because that block registers the MAC with
        // statsPro.
        this.initStats();

        if (prop.wireless)
        {
          wl_MAC = new AdhocMAC(this, 1375000);
          statsPro.addStatsElement(
                    wl_MAC.getStatsName(),
                    wl_MAC,
                    1,
                    1);
        }

        wireless_neighbors = new Vector();
        wireless_distances = new Vector();
        wireless_sensing_neighbors = new Vector();

        // Mobility and link flags from the properties are applied last; setLinkType empties the
        // lists of any medium it disables.
        setMobility(prop.mobility,prop.speed);
        setLinkType(prop.wired,prop.wireless);

    }

    /** Retrieve any configured node name. */
    public String getName() { return name; }

    /** Set name of node */
    public void setName(String name) { this.name = name; }

    /** Get node address */
    public XYAddress getAddress() {
        return addr;
    }

    public void setAddress(XYAddress addr) {
        this.addr = addr;
    }

    /** Return true if there is a link between this node and the given node.
     */
    boolean hasWiredEdge(PhysicalNode node)
    {

        // Only checks membership; unlike isWiredNeighbor it ignores whether either side has wired
        // links enabled.
        if (physical_neighbors.contains(node))
            return true;
        else
            return false;
    }

    /**
     * Return true if there is a link between this node and the given
     * node, whether it is wired or wireless.
     */
    boolean hasPhyNeighbor(PhysicalNode node)
    {

      // Wireless membership here uses the stored list from updateWirelessNeighbors, not a fresh
      // distance test as isWirelessNeighbor does.
      if (hasWiredEdge(node)) return true;

      if (wireless_neighbors.contains(node)) return true;

      return false;

    }

    /**
     * Insert a new wired edge.
     */
    boolean insertWiredEdge(PhysicalNode node, WiredEdge wireedge) {
        // Refused when wired links are off or the neighbor is already present; on success the
        // three parallel vectors grow together and the edge registers its own stats.
        if (!wired_link) return false;

        if (physical_neighbors.contains(node))
            return false;
        else
        {
            physical_neighbors.addElement(node);
            physical_distances.addElement(new Float(wireedge.distance));
            physical_edges.addElement(wireedge);
            statsPro.addStatsElement(wireedge.getStatsName(),
                    wireedge,
                    1,
                    1);
            return true;
        }
    }

    /**
     * These helpers rebuild the combined list on every call, so an index from getPhyNeighborIndex
     * stays valid only until a neighbor list changes.
     */
    Enumeration getPhyNeighbor() {
        return getAllNeighbors().elements();
    }

    int getPhyNeighborNumber() {
        return getAllNeighbors().size();
    }

    int getPhyNeighborIndex(PhysicalNode node) {
        return getAllNeighbors().indexOf(node);
    }

    float getPhyEdgeLen(int index) {
        return ((Float)getAllDistances().elementAt(index)).floatValue();
    }

    /**
     * Removing the same index from all three vectors keeps them aligned, and the edge's stats are
     * unregistered with it.
     */
    boolean removeWiredEdge(PhysicalNode node) {
        if (physical_neighbors.contains(node))
        {
            int index = physical_neighbors.indexOf(node);
            physical_neighbors.remove(index);
            physical_distances.remove(index);
            WiredEdge edge = (WiredEdge)physical_edges.remove(index);
            statsPro.removeStatsElement(edge);
            return true;
        } else
            return false;
    }

    public void clearRoutingTable() {
        // One empty slot per node currently in net.getPhyNodes(); it must be called again after
        // nodes are added, because insertIntoRoutingTable indexes by that list.
        routing_nexthop = new PhysicalNode[net.getPhyNodes().size()];
    }

    /**
     * len is not stored. dest must be in net.getPhyNodes() and the table must exist: an index of
     * -1 or a null array makes the store throw.
     */
    public void insertIntoRoutingTable(PhysicalNode dest, PhysicalNode nexthop, float len) {
        int index = net.getPhyNodes().indexOf(dest);
        routing_nexthop[index] = nexthop;
    }

    /**
     * Returns null for an unknown node, a missing table or an empty slot, and sendMsg treats null
     * as no route.
     */
    public PhysicalNode getPhyNextHop(PhysicalNode node) {
        int index = net.getPhyNodes().indexOf(node);
        if (index < 0)
            return null;
        if (routing_nexthop == null)
            return null;
        if (routing_nexthop[index] == null)
            return null;

        return routing_nexthop[index];
    }

    // I_PhysicalInterface

    /**
     * return list of physical links to peers that may be
     * used for communication
     */
    @Override
    public Enumeration physicalLinks() {
        return getPhyNeighbor();
    }

    /**
     * return a unique physical network address by which
     * this interface is reachable on any associated link
     */
    @Override
    public XYAddress physicalAddress() {
        return getAddress();
    }


    @Override
    public boolean sendMsg(SimEventMsg msg) {

        // Nothing is queued while the network is stopped.
        if(net.isRunning()==false)
            return false;

        // Application messages are replaced by msg.clone(this) before any field is set, so the
        // setters below act on the clone.
        if(msg instanceof SimEventApplMsg) {
            msg = (SimEventMsg) msg.clone(this);
        }

        boolean eventAdded = false;

        msg.setSender(this);

        PhysicalNode dst = msg.getDst();

        // Sending to itself returns false without queuing anything.
        if(dst == this) {
            return false;
        }

        // A hop limit of 0 disables broadcasting; otherwise it becomes the TTL that receivers
        // count down. Each wired neighbor gets its own clone on its edge, while the wireless side
        // sends the message itself once through the MAC.
        if(dst == null) {  // broadcast
            if (net.multicast_hop_limit == 0) return false;

            msg.setTTL(net.multicast_hop_limit);

            if (wired_link)
            /* broadcast is sent to all wired neighbors */
            {
              for( int i = 0; i < physical_neighbors.size(); i++)
              {

              // Clone the message
              SimEventMsg clnmsg = (SimEventMsg) msg.clone(this);

                clnmsg.setTransType(0); // wired
                clnmsg.setSender(this);
                clnmsg.setSrc(this);
                clnmsg.setTTL(msg.getTTL()); // Set the time-to-live
                // physical_edges.get(i) is the edge to physical_neighbors.get(i) because the
                // vectors are kept parallel.
                PhysicalNode next_hop = (PhysicalNode)physical_neighbors.get(i);
                clnmsg.setNextHop(next_hop);
                WiredEdge edge = (WiredEdge)physical_edges.get(i);
                edge.addMessage(clnmsg, net.seq.getSimTime());
                eventAdded = true;

              }
          }


            if (wireless_link) {
              // wl_MAC is used without a null check, so a node with wireless_link set must have a
              // MAC.
              msg.setTransType(1); // wireless
              msg.setSender(this);
              msg.setSrc(this);
              msg.setNextHop(null);
              if(msg.eventType()==1) {
                wl_MAC.sendMsg(msg);
                eventAdded = true;
              } else {
                wl_MAC.sendMsg(msg);
                eventAdded = true;
              }
            }
          } else {  // unicast

            // With no table entry next_hop is null, and the message then goes to the MAC with no
            // next hop set.
            PhysicalNode next_hop = getPhyNextHop(dst);

            if (!(next_hop != null && isWiredNeighbor(next_hop)) && next_hop == null)
            {
              // print debug info if the packet can not be delivered
              if(SimConfig.AD_HOC_ROUTING){

                alvevelDebug.errorln(
                    "PhysicalNode.sendMsg: packet can not be routed between " +
                    net.nodes.indexOf(this)
                    + " and " + net.nodes.indexOf(dst));

              }
            }

            // Wired only when the next hop is a wired neighbor with both sides wired; every other
            // case, including no route, uses the MAC, and a node without a MAC returns false.
            if(next_hop != null && isWiredNeighbor(next_hop))
            {
              msg.setTransType(0); // wired
            } else
            {
              if (wl_MAC == null) return false;
              msg.setTransType(1); // wireless
            }


            msg.setSender(this);
            msg.setSrc(this);
            msg.setNextHop(next_hop);

            // Type 1 messages go onto the wired edge found by the neighbor's index or to the MAC;
            // other types are inserted directly into the network event queue.
            if(msg.eventType()==1) {
              if (next_hop != null && isWiredNeighbor(next_hop) )
              {
                WiredEdge edge = (WiredEdge)physical_edges.get( physical_neighbors.indexOf(next_hop));  //the edge with the neighbor
                edge.addMessage(msg, net.seq.getSimTime());

              } else if (wl_MAC != null)
              {
                wl_MAC.sendMsg(msg);
              }

              eventAdded = true;
            }

            else {
                alvevelDebug.println("??? msg is of type SimEventMsg, so this should never happen");
                net.insertEvent(msg);
                eventAdded = true;
            }
        }

	// True when at least one message was queued on an edge, in the MAC or in the event queue.
	return eventAdded;
    }


    public long simTime()
    {
        return net.simTime();
    }


    @Override
    public void handleEvent(SimEvent event)  {

      try{

        // Only events of type 1 are handled here; everything else returns at once.
        if (event.eventType() != 1)
            return;

        // Counted for every message event that reaches a node, before any drop check.
        net.sum_sent++;
        SimEventMsg msg = (SimEventMsg) event;

        if(!isNeighbor(msg.sender))
            alvevelDebug.errorln("recieved msg from nonneighbor");

        // update edge stats
        if (msg.isWired() && (physical_neighbors.indexOf(msg.getSender()) >= 0))
        {
            WiredEdge edge = (WiredEdge)physical_edges.get(physical_neighbors.indexOf(msg.getSender()));
            edge.packetsRec++;
            edge.bytesRec+=msg.msgSize;
        }

        // A set collision flag drops the wireless message after it was counted in sum_sent but
        // before the MAC receive counters rise.
        if (msg.isWireless() && wl_lastMsgCollision)
        {
            alvevelDebug.errorln("collision. message dropped. time="+net.simTime()+" source="+msg.srcaddr+" dest="+msg.dstaddr);


            net.sum_collision++;
            return;
        }

        if (msg.isWireless())
        {
            // If queued wireless original message, clone before passing on to higher layer
            if (msg.msgType==1)
            {
                msg = (SimEventMsg)msg.clone(msg.src);
            }

            // Wireless receive counts go to the MAC, not to any WiredEdge, so the per-node totals
            // from initStats do not include them.
            wl_MAC.bytesRec+=msg.getSize();
            wl_MAC.packetsRec++;
        }

        // Messages whose source is not a node of the network are dropped.
        if (!net.getPhyNodes().contains(msg.getSrc()))
        {
            alvevelDebug.errorln("unknown sender/receiver packet");
            return;
        }

        // if it is for this node, and the protocol is set, append it to the protocol's queue
        if((msg.getDst() == this) || (msg.getDst() == null)) {

          // TTL is only decremented while positive, so it never goes below 0. Example: a broadcast
          // sent with hop limit 3 arrives with TTL 3, becomes 2 here, and is relayed because 2 >
          // 0.
          if (msg.getTTL() > 0) msg.setTTL(msg.getTTL() - 1);

          if (forwarding && (msg.getDst() == null) && (msg.getTTL() > 0)) {

              Vector neighbors = getAllNeighbors();

              for( int i = 0; i < neighbors.size(); i++)
              {

                  PhysicalNode next_hop = (PhysicalNode)neighbors.elementAt(i);

                  // Reverse-path check: a copy goes only to neighbors whose own route back to the
                  // source runs through this node, so a neighbor that would reach the source
                  // another way gets nothing.
                  if(next_hop.getPhyNextHop(msg.getSrc()) == this)
                  {
                      // Clone the message
                      SimEventMsg msg_new = (SimEventMsg)msg.clone(msg.src);

                      // Set Transmission type
                    if(isWiredNeighbor(next_hop)) {
                    msg_new.setTransType(0); // wired
                    } else {
                    msg_new.setTransType(1); // wireless
                    }

                      msg_new.setSender(this);
                      msg_new.setNextHop(next_hop);
                      msg_new.setTTL(msg.getTTL());

                      // if I am a wired neighbor, I have the edge in my structure
                      if (isWiredNeighbor(next_hop)) {
                          WiredEdge edge = (WiredEdge)physical_edges.get( physical_neighbors.indexOf(next_hop));
                          edge.addMessage(msg_new, net.simTime());

                      } else
                          wl_MAC.sendMsg(msg_new);
                  }
              }

          }

          // When a protocol is attached it receives local and broadcast messages after any
          // relaying.
          if (protocol != null) {

    	      protocol.handleMsg(msg);

          }

          return;
        }

        // Transit messages lose one TTL step and are then dropped when forwarding is off, the TTL
        // has reached 0, or they arrived wirelessly without ad hoc routing.
        if (msg.getTTL() > 0) msg.setTTL(msg.getTTL() - 1);

        // If ad hoc routing is not being used, wireless connections will not have a next_hop set, so drop message immediately
        if ((!forwarding) || (msg.getTTL()==0)
                         ||(msg.isWireless()&&(!SimConfig.AD_HOC_ROUTING)) ) return;

        // Relays along this node's routing table, choosing the wired edge or the MAC the same way
        // sendMsg does.
        PhysicalNode next_hop = getPhyNextHop(msg.getDst());
        if (null != next_hop) {

            if(isWiredNeighbor(next_hop)) {
            msg.setTransType(0); // wired
            } else {
            msg.setTransType(1); // wireless
            }

            msg.setSender(this);
            msg.setNextHop(next_hop);
            if(isWiredNeighbor(next_hop)) {
                WiredEdge edge = (WiredEdge)physical_edges.get(physical_neighbors.indexOf(next_hop));
                edge.addMessage(msg, net.simTime());
                return;
            } else {
            wl_MAC.sendMsg(msg);
            return;
            }
        } else {
            alvevelDebug.errorln("packet can not be routed - forwarding: node:"+this.id+" src: "+ msg.getSrc().id+" dst:" + msg.getDst().id);
            return;
        }


      } catch ( Exception e)
      {
        // An exception while handling is logged with its stack trace and not passed to the caller,
        // so the event is simply lost.
        alvevelDebug.errorln("Exception when handling event: "+ event);
        e.printStackTrace();
      }


    }

    /**
     * Empties the queued messages of every wired edge; the edges and neighbors remain.
     */
    void resetWiredEdge() {
        Enumeration list = physical_edges.elements();
        while (list.hasMoreElements()) {
            ((WiredEdge)list.nextElement()).clearMsgs();
        }
    }

    /**
     * Swapping protocols unregisters the old one's stats before registering the new one; passing
     * null detaches the protocol.
     */
    void setProtocol(I_ProtocolInterface protocol) {
        if (this.protocol != null)
            statsPro.removeStatsElement(this.protocol);
        this.protocol = protocol;
        if (this.protocol != null)
            statsPro.addStatsElement(this.protocol.getStatsName(),
                    this.protocol,
                    1,
                    1);
    }

    /** Return the assigned protocol */
    @Override
    public I_ProtocolInterface getProtocol()
    {
        return protocol;
    }


    @Override
    public String toString() {
        // Nodes without a protocol print as "@" followed by their address.
        if (getProtocol() == null) {
            return "@"+addr;
        } else {
            return getProtocol().toString();
    	}
    }

    public long getTimer(Object nhi)
    {
	// Builds a SimEventTimer for this node and key nhi and lets the network look up the matching
	// scheduled event; clearTimer passes the same kind of timer to net.clearEvent.
	return net.getEvent(new SimEventTimer(0, this, nhi));
    }

    public void clearTimer(Object nhi)
    {
	net.clearEvent(new SimEventTimer(0, this, nhi));
    }

    /**
     * Two phynodes are equal only if they are the same object.
     */
    @Override
    public boolean equals(Object object)
    {
      // Identity equality makes Vector.indexOf and contains match exact node objects, which every
      // neighbor and routing lookup relies on.
      return this==object;
    }


    class stat_location extends SimpleStats{

        protected String getStats()
        {
            // Reports the current address string, so it follows moveTo and setAddress.
            return addr.toString();
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            // Every statistic in this class set is read-only: setStats throws
            // HyperCastStatsException with code 2.
            throw new HyperCastStatsException(statisticsName, 2);
        }

        @Override
        public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
        {
            return XmlUtil.createSchemaElement(doc,statisticsName,"xsd:String",null,null);
        }
    }

    class stat_nodeID extends SimpleStats{

        protected String getStats()
        {
            return Integer.toString(id);
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        @Override
        public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
        {
            return XmlUtil.createSchemaElement(doc,statisticsName,"xsd:Integer",null,null);
        }
    }

    class stat_bytesSent extends SimpleStats{

        protected String getStats()
        {
            long bytes = 0;
            // Sums bytesSent over the current wired edges only; wireless traffic counted by the
            // MAC is not included.
            for (int i=0; i<physical_edges.size(); i++)
                bytes += ((WiredEdge)physical_edges.get(i)).bytesSent;
            return Long.toString(bytes);
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }

      @Override
      public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
      {
        return XmlUtil.createSchemaElement(doc,statisticsName,
                                           "xsd:Long",null,null);
      }

    }

    class stat_packetsSent extends SimpleStats{

        protected String getStats()
        {
            long packets = 0;
            // Removed edges leave the sum, so this total can fall after removeWiredEdge.
            for (int i=0; i<physical_edges.size(); i++)
                packets += ((WiredEdge)physical_edges.get(i)).packetsSent;
            return Long.toString(packets);
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        @Override
        public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
        {
            return XmlUtil.createSchemaElement(doc, statisticsName,
                                               "xsd:Long", null, null);
        }
    }

    class stat_bytesRec extends SimpleStats{

        protected String getStats()
        {
            long bytes = 0;
            // Receive bytes come from the counters handleEvent raises on each edge.
            for (int i=0; i<physical_edges.size(); i++)
                bytes += ((WiredEdge)physical_edges.get(i)).bytesRec;
            return Long.toString(bytes);
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }

      @Override
      public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
      {
        return XmlUtil.createSchemaElement(doc,statisticsName,
                                           "xsd:Long",null,null);
      }

    }

    class stats_packetsRec extends SimpleStats{

        protected String getStats()
        {
            long packets = 0;
            for (int i=0; i<physical_edges.size(); i++)
                packets += ((WiredEdge)physical_edges.get(i)).packetsRec;
            return Long.toString(packets);
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        @Override
        public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
        {
            return XmlUtil.createSchemaElement(doc, statisticsName,
                                               "xsd:Long", null, null);
        }
    }

    class stat_packetsRec extends SimpleStats{

        protected String getStats()
        {
            long packets = 0;
            // Same per-edge sum as the packet count handleEvent raises on wired receipt.
            for (int i=0; i<physical_edges.size(); i++)
                packets += ((WiredEdge)physical_edges.get(i)).packetsRec;
            return Long.toString(packets);
        }

        protected String setStats(String statValue) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }

            @Override
            public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
            {
                return XmlUtil.createSchemaElement(doc, statisticsName,
                                                   "xsd:Long", null, null);
            }
    }

    @Override
    public String getStatsName()
    {
        return statsName;
    }

    public void setStatsName(String newStatsName)
    {
        // Only changes the string returned by getStatsName.
        statsName = newStatsName;
    }


    private void initStats()
    {
      // Created with this node as owner; the six elements below are registered under the fixed
      // names shown, which appear as keys in the statistics output.
      statsPro = new StatsProcessor(this, true, true);


      statsPro.addStatsElement("NodeID",
                               new stat_nodeID(),
                               1,
                               1);

      statsPro.addStatsElement("Location",
                               new stat_location(),
                               1,
                               1);

      statsPro.addStatsElement("TotalPacketsSent",
                               new stat_packetsSent(),
                               1,
                               1);

      statsPro.addStatsElement("TotalBytesSent",
                               new stat_bytesSent(),
                               1,
                               1);

      statsPro.addStatsElement("TotalPacketsRecieved",
                               new stat_packetsRec(),
                               1,
                               1);

      statsPro.addStatsElement("TotalBytesRecieved",
                               new stat_bytesRec(),
                               1,
                               1);
    }

   /**
    * {@inheritDoc}
    */

   @Override
   public Element[] getStats(Document document, XPath xpath) throws
      HyperCastStatsException
  {
    // Delegates to statsPro, which combines all elements registered by initStats, insertWiredEdge,
    // the property-based constructor and setProtocol.
    return statsPro.getStatsResult(document, xpath);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public Element[] setStats(Document document, XPath xpath,
                            Element stateValues) throws HyperCastStatsException
  {
    // Writes go through statsPro; the node's own elements reject them by throwing.
    return statsPro.setStatsResult(document, xpath, stateValues);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public Element[] getReadSchema(Document document,
                                 XPath xpath) throws
      HyperCastStatsException
  {
    // Read schema comes from the schemas of the registered elements via statsPro.
    return statsPro.getReadSchemaResult(document, xpath);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public Element[] getWriteSchema(Document document,
                                  XPath xpath) throws
      HyperCastStatsException
  {
    // Write schema is also built by statsPro from the registered elements.
    return statsPro.getWriteSchemaResult(document, xpath);
  }

} //end of PhysicalNode
