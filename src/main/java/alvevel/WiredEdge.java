package alvevel;

import java.util.LinkedList;

import alvevel.event.SimEvent;
import alvevel.event.SimEventMsg;
import alvevel.event.SimEventTimer;

/**
 * One direction of a wired link. Messages are put on the wire one after another, each taking its
 * size over the bandwidth, and reach the destination node the latency later.
 */
public class WiredEdge extends TrafficStats implements I_EventHandler {

    /** Bytes per second (10 Mbit/s). */
    public static final float BANDWIDTH = 1250000.0f;

    public PhysicalNode srcNode;
    public PhysicalNode dstNode;
    public float distance;
    float bandwidth = BANDWIDTH;

    /** Messages waiting for the wire; the first one is being sent. */
    public LinkedList msgs = new LinkedList();
    /** When the message being sent reaches the destination. */
    public long finishSending;

    /** Index of the timer that ends the current transmission. */
    private final Object sent = new Object();

    public WiredEdge(PhysicalNode srcNode, PhysicalNode dstNode, float distance) {
        this.srcNode = srcNode;
        this.dstNode = dstNode;
        this.distance = distance;
    }

    public void addMessage(SimEventMsg msg, long now) {
        msgs.addLast(msg);
        if (msgs.size() == 1)
            transmit(now);
    }

    private void transmit(long now) {
        long done = now + getSendTime((SimEventMsg) msgs.getFirst());
        finishSending = done + getLatency();
        SimEventProcessor.insertEvent(new SimEventTimer(done, this, sent));
    }

    /** The first message is on the wire: it travels to the destination, and the next one starts. */
    public void handleEvent(SimEvent event) {
        if (msgs.isEmpty())
            return;
        SimEventMsg msg = (SimEventMsg) msgs.removeFirst();
        packetsSent++;
        bytesSent += msg.msgSize;
        msg.setTime(event.getTime() + getLatency());
        msg.setHandler(dstNode);
        SimEventProcessor.insertEvent(msg);
        if (!msgs.isEmpty())
            transmit(event.getTime());
    }

    /** Microseconds to put the message on the wire. */
    public long getSendTime(SimEventMsg msg) {
        return (long) (msg.msgSize * 1000000.0 / bandwidth);
    }

    /** Microseconds from one end of the wire to the other. */
    public long getLatency() {
        return (long) (distance * 1000000.0 / SimConfig.WIRE_PACKET_SPEED);
    }

    /** Sets the length, also where the source node keeps it for routing. */
    public void setDistance(float distance) {
        this.distance = distance;
        int index = srcNode.physical_edges.indexOf(this);
        if (index >= 0)
            srcNode.physical_distances.set(index, new Float(distance));
    }

    /** Drops the messages not yet sent; those travelling to the destination still arrive. */
    public void clearMsgs() {
        msgs.clear();
        SimEventProcessor.clearEvent(new SimEventTimer(0, this, sent));
    }

    public String getStatsName() {
        return "WiredEdgeTo" + dstNode.id;
    }
}
