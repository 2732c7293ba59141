// Stand-in for the HyperCast library: an overlay member. Members multicast heartbeats through the
// node adapter, sit on a ring ordered by logical address, and send data through the socket adapter.
package hypercast;

import hypercast.events.NODE_ISSTABLE;
import hypercast.events.NODE_LEAVEOVERLAY;
import hypercast.events.NODE_NEIGHBORHOODCHANGED;
import hypercast.events.NOTIFICATION_EVENT;
import hypercast.util.XmlUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HyperCastAppl implements I_Stats, I_AdapterCallback {

    private static final I_LogicalAddress[] NONE = new I_LogicalAddress[0];

    protected StatsProcessor statsProcessor;

    private final HyperCastConfig config;
    private I_MulticastAdapter nodeAdapter;
    private I_UnicastAdapter socketAdapter;

    // A private object, so no other timer matches it; named for the timer history.
    private final Object heartbeatIndex = new Object() {
        public String toString() {
            return "HyperCastAppl heartbeat";
        }
    };
    private long heartbeatTime;
    private long timeoutHeartbeats;

    private OverlayAddress logicalAddress;
    // Written by the simulator thread, read as well by application threads that send.
    private volatile boolean inOverlay;
    private final Map<OverlayAddress, Long> lastHeard = new ConcurrentHashMap<>();
    private volatile I_LogicalAddress[] neighbors = NONE;
    // NODE_ISSTABLE follows once a whole heartbeat passes without a change.
    private boolean changedThisHeartbeat;
    private boolean stablePending;

    public HyperCastAppl() {
        this(null);
    }

    public HyperCastAppl(HyperCastConfig config) {
        this.config = config;
        statsProcessor = new StatsProcessor(this, true, true);
    }

    /** Joins, creating the adapters first unless earlier ones are kept; does nothing when joined. */
    public void joinOverlay() {
        if (inOverlay)
            return;
        if (nodeAdapter == null)
            createAdapters();
        heartbeatTime = positiveNumber("/Public/Node/HeartbeatTime", 1000);
        timeoutHeartbeats = positiveNumber("/Public/Node/TimeoutHeartbeats", 3);
        logicalAddress = new OverlayAddress(nodeAdapter.getPhysicalAddress().toByteArray());
        lastHeard.clear();
        neighbors = NONE;
        changedThisHeartbeat = stablePending = true;
        inOverlay = true;
        // The first heartbeat comes at a point in [0, heartbeatTime) drawn from the address, so
        // members that join together spread out, the same way in every run.
        nodeAdapter.setTimer(heartbeatIndex,
                new SplittableRandom(logicalAddress.hashCode()).nextLong(heartbeatTime));
    }

    /** Stops the heartbeat and forgets the members; the adapters are kept for the next join. */
    public void leaveOverlay() {
        if (!inOverlay)
            return;
        inOverlay = false;
        nodeAdapter.clearTimer(heartbeatIndex);
        lastHeard.clear();
        neighbors = NONE;
        changedThisHeartbeat = stablePending = false;
        notificationHandler(new NODE_LEAVEOVERLAY(currentTimeMillis(), logicalAddress));
    }

    /** Leaves if still joined, then closes and drops both adapters. */
    public void closeSocket() {
        leaveOverlay();
        if (nodeAdapter != null)
            nodeAdapter.close();
        if (socketAdapter != null)
            socketAdapter.close();
        nodeAdapter = null;
        socketAdapter = null;
    }

    /** Null before the first join; kept after leaving. */
    public I_LogicalAddress getLogicalAddress() {
        return logicalAddress;
    }

    /** The next lower and the next higher member around the ring; one or none when fewer. */
    public I_LogicalAddress[] getNeighbors() {
        return neighbors.clone();
    }

    /** A data message from this member. */
    public I_OverlayMessage createMessage(byte[] payload) {
        if (logicalAddress == null)
            throw new IllegalStateException("no logical address before joining the overlay");
        return OverlayMessage.data(logicalAddress, payload);
    }

    /** Sends to every member, this one included; does nothing when not joined. */
    public void sendToAll(I_OverlayMessage msg) {
        if (!inOverlay)
            return;
        for (OverlayAddress member : lastHeard.keySet())
            sendToNode(msg, member);
        ReceiveCallback(msg);
    }

    /** Sends to dst, or hands the message straight over when dst is this member. */
    public void sendToNode(I_OverlayMessage msg, I_LogicalAddress dst) {
        if (!inOverlay)
            return;
        byte[] address = dst.toByteArray();
        // The simulator does not send a node a message to itself.
        if (Arrays.equals(address, logicalAddress.toByteArray()))
            ReceiveCallback(msg);
        else
            socketAdapter.sendUnicastMessage(socketAdapter.createPhysicalAddress(address, 0), msg);
    }

    /** Called with each data message that arrives; applications override it. */
    public void ReceiveCallback(I_OverlayMessage msg) {
    }

    public void messageArrivedFromAdapter(I_Message m) {
        if (!inOverlay || m == null)
            return;
        OverlayMessage msg;
        try {
            // Messages from outside the simulation arrive as other messages with the same bytes.
            msg = (m instanceof OverlayMessage) ? (OverlayMessage) m : OverlayMessage.parse(m.toByteArray());
        } catch (IllegalArgumentException e) {
            return; // not an overlay message: dropped
        }
        if (!msg.isHeartbeat())
            ReceiveCallback(msg);
        else if (!msg.getSourceAddress().equals(logicalAddress)
                && lastHeard.put(msg.getSourceAddress(), nodeAdapter.getCurrentTime()) == null)
            updateNeighbors();
    }

    /** The heartbeat: announce this member, drop the silent ones, check the neighbours. */
    public void timerExpired(Object timerIndex) {
        if (timerIndex != heartbeatIndex || !inOverlay)
            return;
        nodeAdapter.sendMulticastMessage(OverlayMessage.heartbeat(logicalAddress));
        long oldest = nodeAdapter.getCurrentTime() - timeoutHeartbeats * heartbeatTime;
        lastHeard.values().removeIf(heard -> heard < oldest);
        nodeAdapter.setTimer(heartbeatIndex, heartbeatTime);
        updateNeighbors();
        if (stablePending && !changedThisHeartbeat) {
            stablePending = false;
            notificationHandler(new NODE_ISSTABLE(currentTimeMillis(), List.of(neighbors)));
        }
        changedThisHeartbeat = false;
    }

    /** Passes e to its handler; overridden to see every notification. */
    protected void notificationHandler(NOTIFICATION_EVENT e) {
        if (e instanceof NODE_NEIGHBORHOODCHANGED)
            handle_NODE_NEIGHBORHOODCHANGED((NODE_NEIGHBORHOODCHANGED) e);
        else if (e instanceof NODE_LEAVEOVERLAY)
            handle_NODE_LEAVEOVERLAY((NODE_LEAVEOVERLAY) e);
        else if (e instanceof NODE_ISSTABLE)
            handle_NODE_ISSTABLE((NODE_ISSTABLE) e);
    }

    public void handle_NODE_NEIGHBORHOODCHANGED(NODE_NEIGHBORHOODCHANGED e) {
    }

    public void handle_NODE_LEAVEOVERLAY(NODE_LEAVEOVERLAY e) {
    }

    public void handle_NODE_ISSTABLE(NODE_ISSTABLE e) {
    }

    /** The clock that stamps notifications. */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public String getStatsName() {
        return "HyperCastAppl";
    }

    public Element[] getStats(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsProcessor.getStatsResult(doc, xpath);
    }

    public Element[] setStats(Document doc, XPath xpath, Element element) throws HyperCastStatsException {
        return statsProcessor.setStatsResult(doc, xpath, element);
    }

    public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsProcessor.getReadSchemaResult(doc, xpath);
    }

    public Element[] getWriteSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsProcessor.getWriteSchemaResult(doc, xpath);
    }

    // Recomputes the ring neighbours and raises NODE_NEIGHBORHOODCHANGED when they differ.
    private void updateNeighbors() {
        I_LogicalAddress[] current = NONE;
        TreeSet<OverlayAddress> ring = new TreeSet<>(lastHeard.keySet());
        if (!ring.isEmpty()) {
            OverlayAddress lower = ring.lower(logicalAddress);
            OverlayAddress higher = ring.higher(logicalAddress);
            if (lower == null)
                lower = ring.last();
            if (higher == null)
                higher = ring.first();
            current = lower.equals(higher) ? new I_LogicalAddress[] {lower}
                    : new I_LogicalAddress[] {lower, higher};
        }
        if (Arrays.equals(current, neighbors))
            return;
        neighbors = current;
        changedThisHeartbeat = stablePending = true;
        notificationHandler(new NODE_NEIGHBORHOODCHANGED(currentTimeMillis(), List.of(current)));
    }

    // The socket adapter, then the node adapter on top of it, both of the configured class.
    private void createAdapters() {
        String adapterClass = requiredText("/Public/Node/AdapterClass");
        String socketName = requiredText("/Public/Node/SocketAdapterName");
        String nodeName = requiredText("/Public/Node/NodeAdapterName");
        String groupName = text("/Public/OverlayID");
        I_UnicastAdapter socket = createAdapter(adapterClass, null, groupName, socketName);
        I_UnicastAdapter node = createAdapter(adapterClass, socket, groupName, nodeName);
        if (!(node instanceof I_MulticastAdapter))
            throw new IllegalStateException(adapterClass + " cannot multicast, as the node adapter must");
        socketAdapter = socket;
        nodeAdapter = (I_MulticastAdapter) node;
        socketAdapter.setCallback(this);
        nodeAdapter.setCallback(this);
        statsProcessor.addStatsElement("NodeAdapter", nodeAdapter, 1, 1);
        statsProcessor.addStatsElement("SocketAdapter", socketAdapter, 1, 1);
    }

    private I_UnicastAdapter createAdapter(String className, I_UnicastAdapter socket, String groupName,
            String adapterName) {
        try {
            return (I_UnicastAdapter) Class.forName(className)
                    .getConstructor(HyperCastConfig.class, I_UnicastAdapter.class, String.class, String.class)
                    .newInstance(config, socket, groupName, adapterName);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw new IllegalStateException("cannot create adapter " + adapterName + ": " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create adapter " + adapterName + " of class " + className
                    + ": " + e, e);
        }
    }

    private String text(String path) {
        String value = (config == null) ? null : config.getTextAttribute(XmlUtil.createXPath(path));
        return (value == null) ? null : value.trim();
    }

    private String requiredText(String path) {
        String value = text(path);
        if (value == null || value.isEmpty())
            throw new IllegalStateException("the overlay needs " + path + " in its configuration"
                    + (config == null ? ", but it has no configuration" : ""));
        return value;
    }

    // The number at path, or absent when the configuration does not give it.
    private long positiveNumber(String path, long absent) {
        String value = text(path);
        if (value == null)
            return absent;
        try {
            long number = Long.parseLong(value);
            if (number > 0)
                return number;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalStateException(path + " must be a positive whole number, not \"" + value + "\"");
    }
}
