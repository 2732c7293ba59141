/*
 * Runs the simulation core without a window. Each test builds a small network of wired or radio
 * nodes on a freshly loaded configuration and sends messages. It then advances simulated time with
 * runUntil and checks what Recorder protocols received, when they received it, and the network's
 * counters. Times are simulated microseconds and positions are metres on the plane.
 */
package alvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import alvevel.event.SimEventMsg;
import alvevel.event.SimEventProtocolMsg;
import alvevel.event.SimEventTimer;

/**
 * The simulation core, headless: wired links, routing, broadcast, radio, mobility.
 */
class SimulationTest {

    simHCNetwork net;
    SimEventProcessor simulation;

    /**
     * Configuration must be loaded before the network is made, because the simHCNetwork
     * constructor takes its first application, protocol and security entries from SimConfig.
     */
    @BeforeEach
    void setUp() throws Exception {
        SimConfig.load(null);
        net = new simHCNetwork();
        simulation = new SimEventProcessor(net);
    }

    /**
     * The last two PhyNodeProp arguments choose wired and radio: wired() passes (true, false) and
     * radio() passes (false, true).
     */
    PhysicalNode wired(float x, float y) {
        return net.addNode(new PhyNodeProp(x, y, null, 0, true, false));
    }

    PhysicalNode radio(float x, float y) {
        return net.addNode(new PhyNodeProp(x, y, null, 0, false, true));
    }

    /**
     * The edge's length is the nodes' direct distance, so two nodes 100 apart get a 100 m wire.
     */
    void link(PhysicalNode a, PhysicalNode b) {
        net.addEdge(a, b, a.getDirectDistanceTo(b));
    }

    /**
     * Only the payload's length matters to these tests, since it sets the transmission time. A
     * null dst sends a broadcast.
     */
    static SimEventMsg message(PhysicalNode src, PhysicalNode dst, int size) {
        return new SimEventProtocolMsg(src, dst, () -> new byte[size]);
    }

    @Test
    void unicastCrossesTwoWiredHopsInTransmissionPlusLatencyTime() {
        PhysicalNode a = wired(0, 0), b = wired(100, 0), c = wired(200, 0);
        link(a, b);
        link(b, c);
        Recorder atB = new Recorder(b, net), atC = new Recorder(c, net);
        assertSame(b, a.getPhyNextHop(c));

        assertTrue(a.sendMsg(message(a, c, 100)));
        simulation.runUntil(1000000);

        // 100 bytes at 1.25 MB/s take 80 us on each wire, 100 m at 1000 m/s take 100000 us
        assertEquals(1, atC.received.size());
        // The two hops add up: 2 * (80 + 100000) = 200160 us.
        assertEquals(2 * (80 + 100000), (long) atC.times.get(0));
        assertEquals(0, atB.received.size(), "b only forwards");
        // Reads b's second edge, the one added by link(b, c), and expects exactly one packet
        // forwarded on it.
        assertEquals(1, ((WiredEdge) b.physical_edges.get(1)).packetsSent);
    }

    @Test
    void messagesQueueOnAWireOneAfterAnother() {
        PhysicalNode a = wired(0, 0), b = wired(100, 0);
        link(a, b);
        Recorder atB = new Recorder(b, net);
        a.sendMsg(message(a, b, 1250));
        a.sendMsg(message(a, b, 1250));
        simulation.runUntil(1000000);
        // 1250 bytes take 1000 us: the second leaves when the first is on the wire
        assertEquals(1000 + 100000, (long) atB.times.get(0));
        assertEquals(2000 + 100000, (long) atB.times.get(1));
    }

    @Test
    void broadcastIsForwardedAsFarAsItsTtl() {
        PhysicalNode a = wired(0, 0), b = wired(100, 0), c = wired(200, 0), d = wired(300, 0);
        link(a, b);
        link(b, c);
        link(c, d);
        Recorder atB = new Recorder(b, net), atC = new Recorder(c, net), atD = new Recorder(d, net);
        // The hop limit is a public field of the network. Changing it affects later sends, as the
        // send with limit 0 below shows.
        net.multicast_hop_limit = 2;
        a.sendMsg(message(a, null, 10));
        // 2000000 us is enough for three 100000 us hops, so d would have received the broadcast
        // had it been forwarded that far.
        simulation.runUntil(2000000);
        assertEquals(1, atB.received.size());
        assertEquals(1, atC.received.size());
        assertEquals(0, atD.received.size(), "the TTL ends at c");

        net.multicast_hop_limit = 0;
        // Here sendMsg itself returns false, so nothing needs to run.
        assertTrue(!a.sendMsg(message(a, null, 10)), "a hop limit of 0 turns broadcasts off");
    }

    @Test
    void routesFollowARemovedLink() {
        PhysicalNode a = wired(0, 0), b = wired(100, 0), c = wired(200, 0);
        link(a, b);
        link(b, c);
        // The direct a-c link is 500 long, against 100 + 100 through b, so the shortest route
        // still goes through b.
        net.addEdge(a, c, 500);
        assertSame(b, a.getPhyNextHop(c), "two short hops beat one long link");
        // Once a-b is gone, a reaches c only over the 500 link, and b reaches a through c and that
        // same link. This shows routes are recomputed when an edge is removed.
        net.removeEdge(a, b);
        assertSame(c, a.getPhyNextHop(c));
        assertSame(c, b.getPhyNextHop(a), "b now reaches a through c");
        net.removeEdge(b, c);
        // With both of b's links removed, b has no route to a and getPhyNextHop returns null.
        assertEquals(null, b.getPhyNextHop(a));
    }

    /**
     * b at 60 m is within range of a, and far at 400 m is not. Running to 500000 before b replies
     * keeps the two sends apart, so they cannot overlap.
     */
    @Test
    void radioNodesInRangeExchangeMessages() {
        PhysicalNode a = radio(0, 0), b = radio(60, 0), far = radio(400, 0);
        Recorder atA = new Recorder(a, net), atB = new Recorder(b, net), atFar = new Recorder(far, net);
        a.sendMsg(message(a, b, 1375));
        simulation.runUntil(500000);
        b.sendMsg(message(b, a, 1375));
        simulation.runUntil(1000000);
        // 1375 bytes at 1.375 MB/s take 1000 us
        assertEquals(1, atB.received.size());
        // For radio the arrival time is the transmission time alone, with no distance delay added.
        assertEquals(1000, (long) atB.times.get(0));
        assertEquals(1, atA.received.size());
        assertEquals(0, atFar.received.size(), "out of signal range");
        assertEquals(0, net.sum_collision);
    }

    /**
     * a and b broadcast at the same instant. c lies 50 m from each (a 30-40-50 triangle) and a and
     * b are 80 m apart, so each is in the other's reach and the transmissions overlap at c.
     */
    @Test
    void overlappingRadioSendsCollideUnlessSensedInTime() {
        PhysicalNode a = radio(0, 0), b = radio(80, 0), c = radio(40, 30);
        Recorder atC = new Recorder(c, net);
        new Recorder(a, net);
        new Recorder(b, net);
        a.sendMsg(message(a, null, 1375));
        b.sendMsg(message(b, null, 1375));
        simulation.runUntil(100000);
        assertEquals(0, atC.received.size());
        assertTrue(net.sum_collision >= 3, "c, and a and b while sending, lose what they hear");

        // a send that starts later senses the first and waits for it
        long collisions = net.sum_collision;
        a.sendMsg(message(a, null, 1375));
        // Running to 100010 lets a's send begin 10 us ahead of b's, long enough for b to sense it
        // and wait. Both then reach c and the collision count does not rise.
        simulation.runUntil(100010);
        b.sendMsg(message(b, null, 1375));
        simulation.runUntil(200000);
        assertEquals(2, atC.received.size());
        assertEquals(collisions, net.sum_collision);
    }

    @Test
    void mobileNodeMovesAndItsRadioNeighboursFollow() {
        PhysicalNode mobile = net.addNode(new PhyNodeProp(400, 400, "Linear Motion", 4, false, true));
        // The flag is set by hand right after addNode; the network is not left to set it here.
        net.hasMobileNode = true;
        radio(300, 400);
        radio(500, 400);
        XYAddress start = mobile.getAddress();
        simulation.runUntil(10000000);
        // 5 m/s times 4 for 10 s
        assertEquals(200, start.distanceTo(mobile.getAddress()), 1);
        // After the move, each other node must be in the mobile node's wireless neighbour list
        // exactly when it lies within AdhocMAC.SIGNAL_RANGE.
        for (Object o : net.nodes) {
            PhysicalNode other = (PhysicalNode) o;
            if (other != mobile)
                assertEquals(mobile.getDirectDistanceTo(other) <= AdhocMAC.SIGNAL_RANGE,
                        mobile.getWirelessNeighbors().contains(other));
        }
    }

    /**
     * Inserting a timer event for a makes getTimer return its time, 500. An unknown key, or a key
     * whose timer was cleared, gives -1.
     */
    @Test
    void timersAreFoundAndClearedByHandlerAndIndex() {
        PhysicalNode a = wired(0, 0);
        Object key = "key";
        net.insertEvent(new SimEventTimer(500, a, key));
        assertEquals(500, a.getTimer(key));
        assertEquals(-1, a.getTimer("other"));
        a.clearTimer(key);
        assertEquals(-1, a.getTimer(key));
    }

    /**
     * main prints to System.out, so output goes to a buffer, and finally restores the stream even
     * if main throws. The first line is the heap level by level (1, 2, 4 and 4 entries between
     * bars). The remaining lines, joined with spaces, give the removal order.
     */
    @Test
    void priorityQueueMainPrintsHeapAndRemovalOrder() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            PriorityQueue_Dijkstra.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the split works whatever separator the platform prints.
        String[] lines = buffer.toString().trim().split("\\R");
        assertEquals("a | g c | i l d n | o j p q ", lines[0]);
        assertEquals("a c d g i e f h j l m n o p", String.join(" ", java.util.Arrays.copyOfRange(lines, 1, lines.length)));
    }
}
