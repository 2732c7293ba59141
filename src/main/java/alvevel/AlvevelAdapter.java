/*
 * Connects a simulated node to the HyperCast adapter interfaces: outgoing unicast and multicast
 * messages become simulator message events, and incoming simulator events become callbacks. The
 * constructor reads the node's physical address from the configuration, finds the matching node in
 * AlvevelAdapterManager and registers itself with that node's protocol. SimEventProcessor then
 * delivers message and timer events through handleEvent. Sends and receipts update traffic
 * counters that the StatsProcessor exposes as read-only statistics, and messages and timers are
 * recorded in the protocol's event history when there is one. A started flag gates sending, timer
 * setting and event handling.
 */
package alvevel;

import hypercast.HyperCastConfig;
import hypercast.HyperCastStatsException;
import hypercast.INETv4TwoPorts;
import hypercast.I_AdapterCallback;
import hypercast.I_Message;
import hypercast.I_MulticastAdapter;
import hypercast.I_NetworkAddress;
import hypercast.I_PhysicalAddress;
import hypercast.I_UnderlayAddress;
import hypercast.I_UnicastAdapter;
import hypercast.SimpleStats;
import hypercast.StatsProcessor;
import hypercast.util.XmlUtil;

import alvevel.event.SimEvent;
import alvevel.event.SimEventApplMsg;
import alvevel.event.SimEventMsg;
import alvevel.event.SimEventProtocolMsg;
import alvevel.event.SimEventTimer;
import alvevel.gateway.AlvevelGateway;
import alvevel.history.MessageHistoryEntry;
import alvevel.history.TimerHistoryEntry;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance is bound to one simulated node; only multicastAddress is shared by all instances.
 */
public class AlvevelAdapter implements I_MulticastAdapter, I_EventHandler {

    // hold a back reference to the physical interface
    private I_PhysicalInterface phy;

    // the hypercast address of this instance of the adapter
    private SimPhysicalAddress phy_addr;

    // the callback class to notify when a message arrives
    public I_AdapterCallback callback;

    // gets set to false when the stop() function is called on this adapter
    private boolean started;

    /**
     * Name under which this adapter's statistics are reported; setStatsName may replace it.
     */
    String statsName = "NodeAdapter";

    //The statistics structure
    protected StatsProcessor statsPro;
    //the statistics data
    long UReceivedPackets = 0;
    /**
     * With UReceivedPackets above, the counters form unicast (U) and multicast (M) pairs.
     * handleEvent and the two send methods increase them, and Reset sets all eight back to zero.
     */
    long MReceivedPackets = 0;
    long USentPackets = 0;
    long MSentPackets = 0;
    long UReceivedBytes = 0;
    long MReceivedBytes = 0;
    long USentBytes = 0;
    long MSentBytes = 0;

    /**
     * Set in the constructor to "nodeadpt" for names starting with NodeAdpt and to "scktadpt"
     * otherwise.
     */
    String AdptIndicator;
    /**
     * Configuration path for this adapter's settings; it ends in a slash so attribute names can be
     * appended.
     */
    String PROPERTY_NAME_PREFIX;
    /**
     * <p/>
     * Insider Knowledge Alert!
     * <p/>
     * If multicastAddress is set to something different than null, then
     * the adapter will send all the broadcast messages to the mac address
     * that multicastAddress is pointing to
     */
    public static SimPhysicalAddress multicastAddress;

    /**
     * Marker used as the timer index for a delayed stop. handleEvent recognises it by identity, so
     * no other timer index can be mistaken for it.
     */
    Object stopTimer;
    /**
     * Null for the socket adapter and non-null for the node adapter; the constructor and
     * sendUnicastMessage use it to choose the adapter role and the message type.
     */
    public I_UnicastAdapter socketAdpt;

    /**
     * Example: the name "NodeAdpt1" gives the prefix "/Public/NodeAdapter/NodeAdpt1/", so the
     * address is read from "/Public/NodeAdapter/NodeAdpt1/PhysicalAddress". Any other name goes
     * under "/Public/SocketAdapter/".
     */
    public AlvevelAdapter(HyperCastConfig hcc, I_UnicastAdapter socketAdpt, String groupNameString, String shortAdapterNameString) {
        String physAddr;
        if (shortAdapterNameString.startsWith("NodeAdpt")) {
            AdptIndicator = "nodeadpt";
            PROPERTY_NAME_PREFIX = "/Public/NodeAdapter/" + shortAdapterNameString + "/";
        } else {
            AdptIndicator = "scktadpt";
            PROPERTY_NAME_PREFIX = "/Public/SocketAdapter/" + shortAdapterNameString + "/";
        }
        this.socketAdpt = socketAdpt;
        InitStatisticsStructure();
        physAddr = hcc.getTextAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX + "PhysicalAddress"));

        // In hybrid mode the configured text is parsed as an INETv4TwoPorts address. Otherwise it
        // must be a plain integer, and Integer.parseInt throws NumberFormatException for anything
        // else.
        if (SimConfig.hybrid) {
            phy_addr = new SimPhysicalAddress(new INETv4TwoPorts(physAddr));
        } else {
            phy_addr = new SimPhysicalAddress(Integer.parseInt(physAddr));
        }

        // The node must already be registered in AlvevelAdapterManager under this address's string
        // form. If it is not, phy is null and the next call throws.
        phy = AlvevelAdapterManager.searchAddress(phy_addr);

        // The adapter starts enabled, so it can send and set timers right after construction.
        started = true;
        // A null socketAdpt makes this the protocol's socket adapter. A non-null one makes it the
        // node adapter, which keeps the socket adapter in its field.
        if (socketAdpt == null) {
            phy.getProtocol().setScktAdapter(this);
        } else {
            phy.getProtocol().setNodeAdapter(this);
        }
        stopTimer = new Object();
    }


    ///Initialise the statistics structure
    private void InitStatisticsStructure(){
        // Each counter is registered under its statistics name with a SimpleStats wrapper that
        // reads the live field on demand, so reported values reflect the counter at the time of
        // the query.
        statsPro = new StatsProcessor(this,true,true);
        statsPro.addStatsElement("UPacketsReceived", new UnicastPacketsReceived(), 1, 1);
        statsPro.addStatsElement("UBytesReceived", new UnicastBytesReceived(), 1, 1);
        statsPro.addStatsElement("UPacketsSent", new UnicastPacketsSent(), 1, 1);
        statsPro.addStatsElement("UBytesSent", new UnicastBytesSent(), 1, 1);

        statsPro.addStatsElement("MPacketsReceived", new MulticastPacketsReceived(), 1, 1);
        statsPro.addStatsElement("MBytesReceived", new MulticastBytesReceived(), 1, 1);
        statsPro.addStatsElement("MPacketsSent", new MulticastPacketsSent(), 1, 1);
        statsPro.addStatsElement("MBytesSent", new MulticastBytesSent(), 1, 1);

    }
    /**
     * All eight wrapper classes follow one pattern: getStats returns the counter as a decimal
     * string, setStats throws because the counters are read-only through the statistics interface,
     * and the read schema declares the value as xsd:Long.
     */
    class UnicastPacketsReceived extends SimpleStats {
        protected String getStats() {
            return UReceivedPackets + "";
        }

        /**
         * Error code 2 is raised for any write attempt; the counter changes only through traffic
         * or Reset.
         */
        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class UnicastBytesReceived extends SimpleStats {
        protected String getStats() {
            return UReceivedBytes + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class UnicastPacketsSent extends SimpleStats {
        protected String getStats() {
            return USentPackets + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class UnicastBytesSent extends SimpleStats {
        protected String getStats() {
            return USentBytes + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class MulticastPacketsReceived extends SimpleStats {
        protected String getStats() {
            return MReceivedPackets + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class MulticastBytesReceived extends SimpleStats {
        protected String getStats() {
            return MReceivedBytes + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class MulticastPacketsSent extends SimpleStats {
        protected String getStats() {
            return MSentPackets + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }

    class MulticastBytesSent extends SimpleStats {
        protected String getStats() {
            return MSentBytes + "";
        }

        protected String setStats(String value) throws HyperCastStatsException {
            throw new HyperCastStatsException(statisticsName, 2);
        }

        public Element[] getReadSchema(Document doc, XPath xpath)
                throws HyperCastStatsException {

            return XmlUtil.createSchemaElement(doc, statisticsName,
                    "xsd:Long", null, null);
        }
    }


    /************************************************************
     * This is a function which is unique to the simulator
     * imlementation. This returns the physicalnode instance
     * which this adapter is attached to
     *
     * @return I_PhysicalInterface
     *************************************************************/


    public I_PhysicalInterface getPhyNode() {
        // Not null once the constructor has returned, since the constructor dereferences it.
        return phy;
    }


    /************************************************************
     * These are the functions used by the simulator
     *************************************************************/

    /*
     * This is called by the node to notify the adapter of an
     * incoming message
     *
     */
    public void handleEvent(SimEvent ev) {
        // immediately return if we have already been stopped
        if (started == false)
            return;

        // distinguish between message and timer events
        if (ev instanceof SimEventMsg) {
            // Message events: counters are updated, the arrival is recorded in the receiving
            // protocol's history, and the HyperCast message is handed to the callback. Exceptions
            // are printed and swallowed, so the caller keeps running.
            try {
                SimEventMsg m = (SimEventMsg) ev;

                // A null destination node marks a broadcast. sendMulticastMessage creates its
                // events with a null destination, so they arrive here as multicast.
                if (m.dst == null){
                    this.MReceivedPackets += 1;
                    this.MReceivedBytes += m.msgSize;
                } else {
                    this.UReceivedPackets += 1;
                    this.UReceivedBytes += m.msgSize;
                }
                
                // log the message if we have a protocol
                I_ProtocolInterface proto = phy.getProtocol();
                // Without a protocol there is no history to record into, but the callback below is
                // still invoked.
                if (proto != null) {

                    // The log shows the receiving protocol's name for unicast and "Broadcast" for
                    // multicast. The sender is named after its protocol, or "@Unknown" when the
                    // source node or its protocol is missing.
                    String dstName = proto.getName();
                    if ( m.getDst() == null)
                        dstName = "Broadcast";
                    String peerName = "@Unknown";
                    PhysicalNode src = m.getSrc();
                    if (src != null) {
                        I_ProtocolInterface peerProto = src.getProtocol();
                        if (peerProto != null)
                            peerName = peerProto.getName();
                    }

                    // Holding the message's lock while recording and delivering serialises this
                    // work with any other code that synchronises on the same message object.
                    synchronized (m.hc_message) {
                    
                        // checkEventListSize runs before each add, here and in the send and timer
                        // paths.
                        proto.checkEventListSize();

                        MessageHistoryEntry entry = new MessageHistoryEntry(SimEventProcessor.getSimTime(), false, m, peerName, dstName, proto.getDetailedName());
                        proto.getEventList().add(entry);

                        if (SimConfig.log != null)
                            SimConfig.log.writeEvent(entry);
                    }                   

                }
                synchronized (m.hc_message) {
                    // Messages that arrive before setCallback has been called are counted and
                    // logged but not delivered.
                    if (callback != null)
                        callback.messageArrivedFromAdapter(m.getHCMessage());
                }

            }
            catch (Exception e) {
                alvevelDebug.errorln("AlvevelAdapter#handleMsg: " + ev.toString());
                e.printStackTrace();
            }
        }
        else if (ev instanceof SimEventTimer) {
            // Timer events: the expiry is logged first, then either the adapter stops or the
            // callback is told which timer fired.
            try {
                Object o = ((SimEventTimer) ev).getIndex();

                // log the message if we have a protocol
                I_ProtocolInterface proto = phy.getProtocol();
                if (proto != null) {

                    proto.checkEventListSize();

                    // The expiry is recorded with delay 0.0, whereas setTimer records the
                    // requested delay in seconds.
                    TimerHistoryEntry entry = new TimerHistoryEntry(SimEventProcessor.getSimTime(), false, o, 0.0f, proto.getDetailedName());
                    proto.getEventList().add(entry);

                    if (SimConfig.log != null)
                        SimConfig.log.writeEvent(entry);

                }

                // Because the test is by identity with the private stopTimer, only a timer set by
                // Stop(long) stops the adapter, and that expiry is not passed to the callback.
                if (o == stopTimer) {
                    Stop();
                    return;
                }

                callback.timerExpired(o);
                return;
            }
            catch (Exception e) {
                alvevelDebug.errorln("AlvevelAdapter#handleTimer: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a message with no destination node. Counters and history are updated before the event
     * is handed to the node, and nothing happens while the adapter is stopped.
     */
    public void sendMulticastMessage(I_Message packet) {
        if (started == false)
            return;
        this.MSentPackets += 1;
        // The sent byte count is the serialised length, while receivers count the event's msgSize.
        this.MSentBytes += packet.toByteArray().length;
        I_ProtocolInterface proto = phy.getProtocol();
        // Passing null as the destination node is what makes receivers count this as multicast.
        SimEventProtocolMsg simPackage = new SimEventProtocolMsg((PhysicalNode) phy, null, packet);

        String protoName = "unknown";
        if (proto != null) {
            protoName = proto.getName();
            String peerName = "Broadcast";
            proto.checkEventListSize();

            MessageHistoryEntry entry = new MessageHistoryEntry(SimEventProcessor.getSimTime(), true, simPackage, protoName, peerName, proto.getDetailedName());
            proto.getEventList().add(entry);

            if (SimConfig.log != null)
                SimConfig.log.writeEvent(entry);

        }

        simPackage.srcaddr = phy_addr;
        // While the shared multicastAddress is still null, the event carries a null destination
        // address.
        simPackage.dstaddr = multicastAddress;
        phy.sendMsg(simPackage);
    }

    /**
     * Insider Knowledge Alert!
     * <p/>
     * If multicastAddress is set to something different than null, then
     * the adapter will send all the broadcast messages to the mac address
     * that multicastAddress is pointing to
     */
    public I_PhysicalAddress getMulticastAddress() {
        return multicastAddress;
    }


    /**
     * Start and Stop only flip the flag. Timers already queued stay in SimEventProcessor, but
     * handleEvent ignores them while the adapter is stopped.
     */
    public void Start() {
        started = true;
    }

    public void Stop() {
        started = false;
    }

    /*
    * At what time delay, after this function is invoked,
    * should the adapter stop ticking
    *
    * @param delay delay in milli-seconds
    */
    public void Stop(long delay) {
        // The stop happens when this timer fires in handleEvent. The delay is in milliseconds as
        // for any timer, and setTimer ignores the request if the adapter is already stopped.
        setTimer(stopTimer, delay);
        return;
    }

    /**
     * Resolves the destination to a simulated node, records the send and hands an event to this
     * node. If no node matches and the network has no gateway, the message is counted and logged
     * but not sent.
     */
    public void sendUnicastMessage(I_NetworkAddress dst, I_Message packet) {
        if (started == false)
            return;
        I_ProtocolInterface proto = phy.getProtocol();
        this.USentPackets += 1;
        this.USentBytes += packet.toByteArray().length;
        
        // Only SimPhysicalAddress and INETv4TwoPorts destinations are accepted. Any other type
        // raises IllegalArgumentException after the counters have already been increased.
        SimPhysicalAddress saddr;
        PhysicalNode r = null;
        if (dst instanceof SimPhysicalAddress) {
            saddr = (SimPhysicalAddress) dst;
        } else if (dst instanceof INETv4TwoPorts) {
            saddr = new SimPhysicalAddress((INETv4TwoPorts) dst);
        } else {
            throw new IllegalArgumentException("dst is of type " + dst);
        }
        // A hybrid address without a socket-adapter port gets the node-adapter port plus one,
        // matching AlvevelAdapterManager.createAddress: physical address 3 gives ports 5006 and
        // 5007. When dst is already a SimPhysicalAddress, this replaces the inetAddr of that same
        // object.
        if (SimConfig.hybrid && saddr.inetAddr.getScktAdptPort() == 0)
            saddr.inetAddr = new INETv4TwoPorts(saddr.inetAddr.getInetAddress(), saddr.inetAddr.getNodeAdptPort(),
                    saddr.inetAddr.getNodeAdptPort() + 1);

        // if node exists in node list, send using AdapterManager.
        // otherwise, send to the gateway.
        if (AlvevelAdapterManager.addr_list.containsKey(saddr.toString())) {
            // The key is the address string, which must match the key under which the node was
            // registered.
            r = (PhysicalNode) AlvevelAdapterManager.addr_list.get(saddr.toString());
        } else if (((PhysicalNode) phy).net.gateway_nodes.size() > 0) {
            // Unknown addresses go to the first gateway node of this node's network.
            r = (PhysicalNode) ((PhysicalNode) phy).net.gateway_nodes.get(0);
        }
        SimEventMsg simEvent;
        // A node adapter (socketAdpt set) sends protocol messages, and a socket adapter sends
        // application messages.
        if (socketAdpt != null) {
            simEvent = new SimEventProtocolMsg((PhysicalNode) phy, r, packet);
        } else {
            simEvent = new SimEventApplMsg((PhysicalNode) phy, r, packet);
        }
        if (proto != null) {
            String protoName = proto.getName();
            // The peer defaults to "@" plus the address. It is replaced by the peer protocol's
            // name only for a non-gateway node, so messages sent through a gateway show the target
            // address.
            String peerName = "@" + saddr;
            if (r != null && (!(r.getProtocol() instanceof AlvevelGateway))) {
                I_ProtocolInterface peerProto = r.getProtocol();
                if (peerProto != null)
                    peerName = peerProto.getName();
            }
            // add the message to the history list
            synchronized (packet) {

                proto.checkEventListSize();

                MessageHistoryEntry entry = new MessageHistoryEntry(SimEventProcessor.getSimTime(), true, simEvent, protoName, peerName, proto.getDetailedName());
                proto.getEventList().add(entry);

                if (SimConfig.log != null)
                    SimConfig.log.writeEvent(entry);

            }
        }

        // only try to send if we have a possible peer
        if (r != null) {
            // The addresses are stamped after logging, and the history entry holds the same event
            // object that is then sent.
            simEvent.srcaddr = phy_addr;
            simEvent.dstaddr = saddr;
            
            phy.sendMsg(simEvent);
        }       
    }


    public I_PhysicalAddress createPhysicalAddress(byte[] bytes, int start) {
        return new SimPhysicalAddress(bytes, start);
    }

    public I_PhysicalAddress getPhysicalAddress() {
        return phy_addr;
    }


    public void setCallback(I_AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Logs the timer for Protocol instances and queues a SimEventTimer for this adapter. The delay
     * is in milliseconds and the simulator clock runs 1000 ticks per millisecond, so a delay of
     * 250 fires 250000 ticks from now and is logged as 0.25.
     */
    public void setTimer(Object index, long delay) {
        if (started == false)
            return;

        // only Protocol instances get the timer logged in their history
        if (((PhysicalNode) phy).getProtocol() instanceof Protocol) {
            Protocol proto = (Protocol) ((PhysicalNode) phy).getProtocol();
            if (proto != null) {

                proto.checkEventListSize();

                // The log time comes from the protocol's network clock, while the event time uses
                // SimEventProcessor's clock.
                TimerHistoryEntry entry = new TimerHistoryEntry(proto.network.simTime(), true, index, delay/1000.0f, proto.getDetailedName());
                proto.eventList.add(entry);

                if (SimConfig.log != null)
                    SimConfig.log.writeEvent(entry);

            }
        }
        SimEventProcessor.insertEvent(new SimEventTimer(SimEventProcessor.getSimTime() + (delay * 1000), this, index));

        return;
    }

    public void clearTimer(Object index) {
        // A probe event with time 0 that carries this adapter and the index identifies the queued
        // timer to remove.
        SimEventProcessor.clearEvent(new SimEventTimer(0, this, index));
        return;
    }

    /**
     * Uses the same kind of probe as clearTimer; the result comes straight from
     * SimEventProcessor.getEvent.
     */
    public long getTimer(Object index) {
        return SimEventProcessor.getEvent(new SimEventTimer(0, this, index));
    }

    /**
     * Integer division turns simulator ticks into milliseconds; for example, 1234567 ticks give
     * 1234.
     */
    public long getCurrentTime() {
        return SimEventProcessor.getSimTime() / 1000;
    }


    public I_PhysicalAddress createPhysicalAddress(String s) {
        return new SimPhysicalAddress(s);
    }

    /**
     * Unlike the other overloads, this one returns the adapter's own address instead of building a
     * new one, as createUnderlayAddress() does too.
     */
    public I_PhysicalAddress createPhysicalAddress() {
        return phy_addr;
    }

    /**
     * Size of this adapter's own address; both size methods return the same value.
     */
    public int getPhysicalAddressSize() {
        return phy_addr.getSize();
    }

    public I_UnderlayAddress createUnderlayAddress(byte[] bytes, int start) {
        return new SimPhysicalAddress(bytes, start);
    }

    public I_UnderlayAddress createUnderlayAddress(String s) {
        return new SimPhysicalAddress(s);
    }

    public I_UnderlayAddress createUnderlayAddress() {
        return phy_addr;
    }

    public int getUnderlayAddressSize() {
        return phy_addr.getSize();
    }

    /**
     * Zeroes all eight counters whatever obj is, and always reports success.
     */
    public boolean Reset(Object obj) {
        this.UReceivedPackets = 0;
        this.MReceivedPackets = 0;
        this.USentPackets = 0;
        this.MSentPackets = 0;
        this.UReceivedBytes = 0;
        this.MReceivedBytes = 0;
        this.USentBytes = 0;
        this.MSentBytes = 0;
        return true;
    }

    /**
     * The info object is this adapter's physical address.
     */
    public Object getInfo() {
        return phy_addr;
    }

    /**
     * Releases nothing; only Stop, through the started flag, silences the adapter.
     */
    public void close() {
    }

    public String getStatsName() {
        return statsName;
    }

    public void setStatsName(String statsName) {
        this.statsName = statsName;
    }

    /**
     * All four statistics calls delegate to the StatsProcessor built in InitStatisticsStructure,
     * which serves the eight counters registered there.
     */
    public Element[] getStats(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsPro.getStatsResult(doc,xpath);
    }
    
    public Element[] setStats(Document doc, XPath xpath, Element element)
            throws HyperCastStatsException {
        return statsPro.setStatsResult(doc,xpath,element);
    }
    
    public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsPro.getReadSchemaResult(doc,xpath);
    }

    public Element[] getWriteSchema(Document doc, XPath xpath)
            throws HyperCastStatsException {
       return statsPro.getWriteSchemaResult(doc,xpath);
    }

}
