/*
 * Runs overlay applications on a small simulated network and checks what they do, driving time
 * with SimEventProcessor.runUntil and starting and stopping nodes through simHCNetwork and its
 * node menu. Each test builds a chain of wired nodes with line, which sets net.application before
 * it adds and activates nodes, so every node added after that runs the chosen entry. Results are
 * read from the application objects, their statistics through XPath, the trace file, or captured
 * standard error.
 */
package alvevel.nodeappl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hypercast.I_LogicalAddress;
import hypercast.util.XmlUtil;

import java.awt.PopupMenu;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import alvevel.AlvevelHyperCastAppl;
import alvevel.ApplicationEntry;
import alvevel.PhyNodeProp;
import alvevel.PhysicalNode;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;
import alvevel.simHCNetwork;
import alvevel.history.ConsoleOutputHistoryEvent;
import alvevel.history.MessageHistoryEntry;
import alvevel.history.NotificationHistoryEntry;
import alvevel.history.TimerHistoryEntry;

/**
 * Overlay applications on simulated nodes, started the way the window starts them.
 */
class ApplicationTest {

    simHCNetwork net;
    SimEventProcessor simulation;

    @BeforeEach
    void setUp() throws Exception {
        // Each test reloads SimConfig because tests change it, adding the Quiet entry or pointing
        // the trace at a file.
        SimConfig.load(null);
        net = new simHCNetwork();
        simulation = new SimEventProcessor(net);
    }

    /** n wired nodes in a line, each started with the chosen application. */
    List<PhysicalNode> line(int n, String application) {
        net.application = entry(application);
        List<PhysicalNode> nodes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The first coordinate grows by 100 per node, giving 50, 150, 250 for three nodes.
            PhysicalNode node = net.addNode(new PhyNodeProp(50 + 100 * i, 100, null, 0, true, false));
            // Each node is wired only to the one before it, so the physical graph is a chain and
            // any ring has to come from the overlay.
            if (i > 0)
                net.addEdge(nodes.get(i - 1), node, 100);
            assertTrue(net.activateNode(node));
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * An unknown name throws AssertionError carrying that name, which fails the test rather than
     * returning null.
     */
    static ApplicationEntry entry(String name) {
        for (Object o : SimConfig.applications)
            if (((ApplicationEntry) o).name.equals(name))
                return (ApplicationEntry) o;
        throw new AssertionError(name);
    }

    static AlvevelHyperCastAppl appl(PhysicalNode node) {
        return (AlvevelHyperCastAppl) node.getProtocol();
    }

    static String stat(PhysicalNode node, String path) throws Exception {
        Element[] e = node.getStats(XmlUtil.createDocument(), XmlUtil.createXPath(path));
        // Only the first matching element is read.
        return e[0].getTextContent();
    }

    static Set<Object> set(java.util.Enumeration<?> e) {
        // The enumeration becomes a set, so the check does not depend on its order.
        return new HashSet<>(Collections.list(e));
    }

    @Test
    void helloWorldNodesFormARingAndExchangeHellos() throws Exception {
        List<PhysicalNode> nodes = line(4, "HelloWorld");
        simulation.runUntil(12000000);

        for (int i = 0; i < 4; i++) {
            // (i + 3) % 4 is the node before i around the ring, so i = 0 pairs node 3 with node 1;
            // this expects ring order by logical address to match creation order.
            PhysicalNode lower = nodes.get((i + 3) % 4), higher = nodes.get((i + 1) % 4);
            I_LogicalAddress[] neighbors = appl(nodes.get(i)).getNeighbors();
            Set<String> expected = new HashSet<>(List.of(appl(lower).getLogicalAddress().toString(),
                    appl(higher).getLogicalAddress().toString()));
            Set<String> actual = new HashSet<>();
            for (I_LogicalAddress a : neighbors)
                actual.add(a.toString());
            assertEquals(expected, actual, "ring neighbours of node " + i);
            // getLogicalNeighbor gives the physical nodes behind the neighbours, unlike
            // getNeighbors, which gives addresses.
            assertEquals(Set.of(lower, higher), set(appl(nodes.get(i)).getLogicalNeighbor()));
        }

        HelloWorldAppl first = (HelloWorldAppl) appl(nodes.get(0));
        assertEquals(2, first.helloSent);
        // sendToAll also hands the message to its own ReceiveCallback, so two sends reach the
        // sender twice and the three others add 3 × 2 = 6, making 8.
        assertEquals(8, first.helloRec, "its own two and two from each of the three others");
        assertTrue(first.getConsoleList().stream().anyMatch(l -> l.toString().contains("received <Hello World>")));
        assertEquals("2", stat(nodes.get(0), "/PhysicalNode/AlvevelApplication/HelloSent"));
        assertEquals("8", stat(nodes.get(0), "/PhysicalNode/AlvevelApplication/HelloRec"));

        // Only the classes of the history entries are gathered, and containsAll allows other kinds
        // as well.
        Set<Class<?>> kinds = new HashSet<>();
        for (Object entry : first.getEventList())
            kinds.add(entry.getClass());
        assertTrue(kinds.containsAll(List.of(MessageHistoryEntry.class, TimerHistoryEntry.class,
                ConsoleOutputHistoryEvent.class, NotificationHistoryEntry.class)), kinds.toString());

        // the overlay route from the first node to the third goes over one ring neighbour
        PhysicalNode hop = net.getLogicalNextHop(nodes.get(0), nodes.get(2));
        assertTrue(hop == nodes.get(1) || hop == nodes.get(3));
        assertEquals(nodes.get(2), net.getLogicalNextHop(hop, nodes.get(2)));
        assertEquals(0, net.getNumOfLeaf());
    }

    @Test
    void traceFileHoldsTheRunsEntries(@TempDir Path dir) throws Exception {
        Path trace = dir.resolve("trace.xml"), settings = dir.resolve("settings.xml");
        // The replace only takes effect if the resource holds exactly the text <Trace file=""/>;
        // otherwise the run writes no trace to this path.
        Files.writeString(settings, new String(SimConfig.class.getResourceAsStream("settings.xml").readAllBytes(),
                StandardCharsets.UTF_8).replace("<Trace file=\"\"/>", "<Trace file=\"" + trace + "\"/>"));
        SimConfig.load(settings.toString());
        line(2, "HelloWorld");
        simulation.runUntil(7000000);
        // Closing the log before parsing is needed for the file to be complete; the field is then
        // cleared so nothing writes to the closed log.
        SimConfig.log.close();
        SimConfig.log = null;

        NodeList events = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(trace.toFile())
                .getDocumentElement().getElementsByTagName("event");
        Set<String> types = new HashSet<>();
        for (int i = 0; i < events.getLength(); i++) {
            Element event = (Element) events.item(i);
            types.add(event.getAttribute("type"));
            // Each event must carry exactly one timestamp; the type is the failure message.
            assertEquals(1, event.getElementsByTagName("timestamp").getLength(), event.getAttribute("type"));
        }
        // The set must be exactly equal, so any other event type in the trace fails the test.
        assertEquals(Set.of("MessageSent", "MessageReceived", "TimerExpire", "ConsoleOutput"), types);
    }

    @Test
    void stoppedNodeStopsSendingAndStartsAgain() throws Exception {
        List<PhysicalNode> nodes = line(3, "HelloWorld");
        PhysicalNode node = nodes.get(1);
        simulation.runUntil(6000000);
        assertTrue(net.deactivateNode(node));
        assertTrue(!net.active_nodes.contains(node));
        // This counter is read once the node has stopped and compared after more simulated time
        // has passed.
        String sent = stat(node, "/PhysicalNode/AlvevelApplication/NodeAdapter/MPacketsSent");
        simulation.runUntil(12000000);
        assertEquals(sent, stat(node, "/PhysicalNode/AlvevelApplication/NodeAdapter/MPacketsSent"));
        // A second deactivateNode returns false for a node that is already stopped.
        assertTrue(!net.deactivateNode(node), "already stopped");

        // a new node takes the freed address; Restart leaves the stopped node stopped
        PhysicalNode other = net.addNode(new PhyNodeProp(350, 100, null, 0, true, false));
        net.addEdge(nodes.get(2), other, 100);
        assertTrue(net.activateNode(other));
        menu(node, "Restart");
        assertTrue(!net.active_nodes.contains(node));
        simulation.runUntil(14000000);
        assertEquals(sent, stat(node, "/PhysicalNode/AlvevelApplication/NodeAdapter/MPacketsSent"));

        menu(node, "Start");
        assertTrue(net.active_nodes.contains(node));
        // The restarted node must not take the address the new node now holds.
        assertNotEquals(appl(other).getPhysicalAddress().toString(), appl(node).getPhysicalAddress().toString());
        simulation.runUntil(20000000);
        HelloWorldAppl hello = (HelloWorldAppl) appl(node);
        assertEquals(1, hello.helloSent, "one hello in the six seconds since it started again");
        assertTrue(Integer.parseInt(stat(node, "/PhysicalNode/AlvevelApplication/NodeAdapter/MPacketsSent")) > 0);

        menu(node, "Restart");
        // Restart sets the hello count back to zero at once.
        assertEquals(0, hello.helloSent);
        simulation.runUntil(31000000);
        assertEquals(2, hello.helloSent, "one hello per resend period after Restart");
    }

    /** Picks an item of the node menu with only this node selected. */
    void menu(PhysicalNode node, String label) {
        net.setSelectedNode(node, false);
        PopupMenu menu = net.getMenus();
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i).getLabel().equals(label))
                menu.getItem(i).getActionListeners()[0].actionPerformed(null);
    }

    @Test
    void threadVariantSendsFromItsThreadOnEachTick() throws Exception {
        List<PhysicalNode> nodes = line(2, "HelloWorldThread");
        HelloWorldAppl_Thread sender = (HelloWorldAppl_Thread) appl(nodes.get(0));
        HelloWorldAppl_Thread receiver = (HelloWorldAppl_Thread) appl(nodes.get(1));
        // Small steps with short sleeps let the application's own thread send between simulated
        // ticks.
        step(11000000, sender);
        simulation.runUntil(12000000);
        assertEquals(2, sender.helloSent);
        // Sending has to happen on a thread of the application's own, not on the test thread.
        assertTrue(sender.myThread != null && sender.myThread != Thread.currentThread());
        assertTrue(receiver.helloRec >= 3, "its own and at least one from the sender");
        menu(nodes.get(0), "Restart");
        step(23000000, sender);
        assertEquals(2, sender.helloSent, "one hello per resend period after Restart");
        Thread thread = sender.myThread;
        net.deactivateNode(nodes.get(0));
        // Waits at most five seconds of wall time for the thread to end after the node is stopped.
        thread.join(5000);
        assertTrue(!thread.isAlive(), "stop ends the thread");
    }

    /** Runs in steps to the given time, then gives the sender's thread up to 5 s to send two hellos. */
    void step(long until, HelloWorldAppl_Thread sender) throws InterruptedException {
        // Simulated time goes forward 100000 per step and the loop includes until; from time 0 to
        // 11000000 that is 111 calls.
        for (long t = SimEventProcessor.getSimTime(); t <= until; t += 100000) {
            simulation.runUntil(t);
            // The pause gives the sender thread time to react to each tick.
            Thread.sleep(2);
        }
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to five seconds of wall time while helloSent is below two, since the thread
        // sends on its own schedule.
        while (sender.helloSent < 2 && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
    }

    @Test
    void ttcpReceiverEchoesTheSignalAndReportsLossAndThroughput() throws Exception {
        // the sender says no hello during the run
        SimConfig.applications.add(new ApplicationEntry("Quiet", HelloWorldAppl.class.getName(), XmlUtil.createDocumentFromString(
                "<Application><Properties><ResendTime>60000000</ResendTime></Properties></Application>")));
        List<PhysicalNode> nodes = line(1, "Quiet");
        // Switched after line has run, so only the node added next runs TTCP.
        net.application = entry("TTCP");
        PhysicalNode receiverNode = net.addNode(new PhyNodeProp(150, 100, null, 0, true, false));
        net.addEdge(nodes.get(0), receiverNode, 100);
        net.activateNode(receiverNode);
        AlvevelHyperCastAppl sender = appl(nodes.get(0));
        TTCP_Receiver receiver = (TTCP_Receiver) appl(receiverNode);
        I_LogicalAddress to = receiver.getLogicalAddress();

        PrintStream err = System.err;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // The receiver prints its report to standard error, which is captured here and restored in
        // finally, even when sending throws.
        System.setErr(new PrintStream(report, true));
        try {
            simulation.runUntil(100000);
            sender.sendToNode(sender.createMessage(new byte[0]), to);
            // A zero type byte followed by the ints 10 and 100, written most significant byte
            // first; 10 is the packet count the receiver expects, and 100 matches the data
            // packets' size.
            byte[] signal = ByteBuffer.allocate(9).put((byte) 0).putInt(10).putInt(100).array();
            sender.sendToNode(sender.createMessage(signal), to);
            simulation.runUntil(400000);
            byte[] data = new byte[100];
            // A first byte of 1 marks these as data packets, against the 0 of the signal.
            data[0] = 1;
            // Only 8 of the announced 10 packets are sent, so the receiver should count 2 as lost.
            for (int i = 0; i < 8; i++)
                sender.sendToNode(sender.createMessage(data), to);
            simulation.runUntil(7000000);
        } finally {
            System.setErr(err);
        }
        // The echoed signal reaches the sender's ReceiveCallback and is counted as its single
        // hello.
        assertEquals(1, ((HelloWorldAppl) sender).helloRec, "the signal comes back");
        String[] lines = report.toString().split("\\R");
        // 2 missing out of 10 is a loss of 0.2, which the receiver prints as 0.19999999; the line
        // must match exactly.
        assertTrue(List.of(lines).contains("Packets received: 8 out of 10 : loss rate = 0.19999999"), report.toString());
        // The throughput must be a whole number greater than zero with no leading zero.
        assertTrue(List.of(lines).stream().anyMatch(l -> l.matches("measured throughput: [1-9][0-9]*bytes/second")));
    }
}
