package alvevel;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

import alvevel.event.SimEvent;
import alvevel.event.SimEventMsg;
import alvevel.event.SimEventTimer;

/**
 * The radio of a node: carrier sense with random backoff, no acknowledgements. A message is sent
 * once no other transmission is sensed around the sender and reaches the next hop, or every node
 * in signal range when it has none, at the end of its transmission. A receiver that sensed
 * another transmission overlapping it gets it with wl_lastMsgCollision set.
 */
public class AdhocMAC extends TrafficStats implements I_EventHandler {

    /** Meters within which a transmission can be received. */
    public static final float SIGNAL_RANGE = 100.0f;
    /** Meters within which a transmission is sensed, and disturbs a reception. */
    public static final float SENSE_RANGE = 200.0f;
    /** Backoff slot in microseconds, and the number of slots a backoff is chosen from. */
    static final long SLOT = 20;
    static final int BACKOFF_SLOTS = 32;
    /** Microseconds a finished transmission is kept for the collision check. */
    static final long KEEP = 1000000;

    PhysicalNode node;
    /** Bytes per second. */
    float bandwidth;
    private final LinkedList queue = new LinkedList();
    private boolean waiting;
    private final Object retry = new Object();
    private final Vector<Transmission> transmissions = new Vector<Transmission>();
    private final IdentityHashMap incoming = new IdentityHashMap();
    private final Random random = new Random();

    /** A transmission of a node, from start to end in microseconds. */
    private static class Transmission {
        final PhysicalNode sender;
        final long start, end;

        Transmission(PhysicalNode sender, long start, long end) {
            this.sender = sender;
            this.start = start;
            this.end = end;
        }
    }

    public AdhocMAC(PhysicalNode node, float bandwidth) {
        this.node = node;
        this.bandwidth = bandwidth;
    }

    public void sendMsg(SimEventMsg msg) {
        queue.addLast(msg);
        if (!waiting)
            trySend();
    }

    /** Sends the first queued message if the medium is free, else tries again after it. */
    private void trySend() {
        waiting = false;
        if (queue.isEmpty())
            return;
        long now = SimEventProcessor.getSimTime();
        long busyUntil = now;
        for (Transmission t : heard())
            if (t.start < now && t.end > busyUntil)
                busyUntil = t.end;
        if (busyUntil > now) {
            retryAt(busyUntil + SLOT * random.nextInt(BACKOFF_SLOTS));
            return;
        }
        SimEventMsg msg = (SimEventMsg) queue.removeFirst();
        Transmission t = new Transmission(node, now, now + getSendTime(msg));
        transmissions.removeIf(old -> old.end < now - KEEP);
        transmissions.add(t);
        packetsSent++;
        bytesSent += msg.msgSize;
        for (int i = 0; i < node.net.nodes.size(); i++) {
            PhysicalNode receiver = (PhysicalNode) node.net.nodes.get(i);
            if (receiver == node || receiver.wl_MAC == null || !node.isWirelessNeighbor(receiver)
                    || (msg.getNextHop() != null && msg.getNextHop() != receiver))
                continue;
            SimEventMsg copy = msg.clone(msg.src);
            copy.setTime(t.end);
            copy.setHandler(receiver.wl_MAC);
            receiver.wl_MAC.incoming.put(copy, t);
            SimEventProcessor.insertEvent(copy);
        }
        retryAt(t.end);
    }

    private void retryAt(long time) {
        waiting = true;
        SimEventProcessor.insertEvent(new SimEventTimer(time, this, retry));
    }

    /** The transmissions of every node in sense range of this one, its own included. */
    private Vector<Transmission> heard() {
        Vector<Transmission> heard = new Vector<Transmission>();
        for (int i = 0; i < node.net.nodes.size(); i++) {
            PhysicalNode other = (PhysicalNode) node.net.nodes.get(i);
            if (other.wl_MAC != null && node.getDirectDistanceTo(other) <= SENSE_RANGE)
                heard.addAll(other.wl_MAC.transmissions);
        }
        return heard;
    }

    /** A retry timer, or a message whose transmission has ended here. */
    public void handleEvent(SimEvent event) {
        if (event instanceof SimEventTimer) {
            trySend();
            return;
        }
        Transmission received = (Transmission) incoming.remove(event);
        boolean collision = false;
        for (Transmission t : heard())
            if (t != received && t.start < received.end && t.end > received.start)
                collision = true;
        node.wl_lastMsgCollision = collision;
        node.handleEvent(event);
    }

    /** Microseconds to send the message. */
    public long getSendTime(SimEventMsg msg) {
        return (long) (msg.msgSize * 1000000.0 / bandwidth);
    }

    public String getStatsName() {
        return "AdhocMAC";
    }
}
