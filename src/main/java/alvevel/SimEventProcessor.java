package alvevel;

import java.util.Enumeration;
import java.util.PriorityQueue;
import java.util.Vector;

import alvevel.event.SimEvent;

/**
 * The one event queue and clock of the simulation, in microseconds. Events run in time order, and
 * in the order they were inserted when their times are equal. An instance runs the queue for its
 * network: creating one starts a new simulation at time 0.
 */
public class SimEventProcessor {

    /** Mobile nodes move on in steps of this many microseconds. */
    static final long MOVE_STEP = 100000;

    private static final PriorityQueue<Entry> queue = new PriorityQueue<Entry>();
    private static long simTime;
    private static long inserted;

    public PhysicalNetwork network;
    private long nextMove;

    public SimEventProcessor(PhysicalNetwork network) {
        synchronized (SimEventProcessor.class) {
            queue.clear();
            simTime = 0;
        }
        this.network = network;
        network.seq = this;
    }

    /** A queued event, ordered by its time when inserted and then by its place in line. */
    private static class Entry implements Comparable<Entry> {
        final long time, order;
        final SimEvent event;

        Entry(SimEvent event) {
            this.time = event.getTime();
            this.order = inserted++;
            this.event = event;
        }

        public int compareTo(Entry e) {
            return time != e.time ? Long.compare(time, e.time) : Long.compare(order, e.order);
        }
    }

    public static synchronized long getSimTime() {
        return simTime;
    }

    public static synchronized void insertEvent(SimEvent event) {
        queue.add(new Entry(event));
    }

    /** Removes every pending event equal to the given one. */
    public static synchronized void clearEvent(SimEvent event) {
        queue.removeIf(e -> e.event.equals(event));
    }

    /** The time of the first pending event equal to the given one, or -1 when there is none. */
    public static synchronized long getEvent(SimEvent event) {
        long time = -1;
        for (Entry e : queue)
            if (e.event.equals(event) && (time < 0 || e.time < time))
                time = e.time;
        return time;
    }

    /** The pending events, as they stand now. */
    static synchronized Enumeration getPendingEvents() {
        Vector events = new Vector();
        for (Entry e : queue)
            events.add(e.event);
        return events.elements();
    }

    private static synchronized Entry nextEvent(long until) {
        Entry e = queue.peek();
        if (e == null || e.time > until)
            return null;
        return queue.poll();
    }

    /**
     * Runs every event up to the given time, moving the mobile nodes as time passes, and leaves
     * the clock at that time.
     */
    public void runUntil(long time) {
        Entry e;
        while ((e = nextEvent(time)) != null) {
            moveNodesUntil(e.time);
            setTime(e.time);
            e.event.getHandler().handleEvent(e.event);
        }
        moveNodesUntil(time);
        setTime(time);
    }

    private static synchronized void setTime(long time) {
        if (time > simTime)
            simTime = time;
    }

    private void moveNodesUntil(long time) {
        if (nextMove < simTime)
            nextMove = simTime;
        while (network.hasMobileNode && nextMove <= time) {
            setTime(nextMove);
            for (int i = 0; i < network.nodes.size(); i++)
                ((PhysicalNode) network.nodes.get(i)).move();
            network.updateWirelessAdjacency();
            nextMove += MOVE_STEP;
        }
    }
}
