/*
 * Runs the simulator in hybrid mode, where traffic crosses a real UDP socket on the loopback.
 * setUp rewrites the bundled settings.xml to turn hybrid on and write a trace into a temporary
 * directory. It then builds a line of three wired nodes and turns the first into a gateway through
 * its pop-up menu. The test sends a message out through the gateway and checks the trace. It then
 * sends a datagram in and waits for b's application to show it.
 */
package alvevel.gateway;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hypercast.INETv4TwoPorts;
import hypercast.I_OverlayMessage;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alvevel.AlvevelHyperCastAppl;
import alvevel.PhyNodeProp;
import alvevel.PhysicalNode;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;
import alvevel.SimPhysicalAddress;
import alvevel.simHCNetwork;

/**
 * Hybrid mode: a plain UDP socket on the loopback is the network outside the simulation.
 */
class GatewayTest {

    simHCNetwork net;
    SimEventProcessor simulation;
    PhysicalNode a, b, gatewayNode;
    DatagramSocket outside;
    Path trace;

    @BeforeEach
    void setUp(@TempDir Path dir) throws Exception {
        // The replacements work only if settings.xml holds exactly these Hybrid and Trace
        // elements. Otherwise hybrid stays off and the assertTrue below fails.
        String settings = new String(SimConfig.class.getResourceAsStream("settings.xml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("<Hybrid enabled=\"false\" address=\"127.0.0.1\" broadcastAddress=\"\"/>",
                        "<Hybrid enabled=\"true\" address=\"127.0.0.3\" broadcastAddress=\"127.0.0.3:6000:6001\"/>");
        trace = dir.resolve("trace.xml");
        settings = settings.replace("<Trace file=\"\"/>", "<Trace file=\"" + trace + "\"/>");
        Path file = dir.resolve("hybrid.xml");
        Files.writeString(file, settings);
        SimConfig.load(file.toString());
        assertTrue(SimConfig.hybrid);

        net = new simHCNetwork();
        simulation = new SimEventProcessor(net);
        gatewayNode = net.addNode(new PhyNodeProp(0, 0, null, 0, true, false));
        a = net.addNode(new PhyNodeProp(100, 0, null, 0, true, false));
        b = net.addNode(new PhyNodeProp(200, 0, null, 0, true, false));
        net.addEdge(gatewayNode, a, 100);
        net.addEdge(a, b, 100);
        net.activateNode(a);
        net.activateNode(b);

        // made from the node's pop-up menu
        net.setSelectedNode(gatewayNode, false);
        // Make Gateway is expected as the last item of the selected node's menu. Its listener is
        // called directly, without showing the menu.
        PopupMenu menu = net.getMenus();
        MenuItem item = menu.getItem(menu.getItemCount() - 1);
        assertEquals("Make Gateway", item.getLabel());
        item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "Make Gateway"));
        // A gateway is listed in gateway_nodes but not active_nodes. tearDown can still deactivate
        // it because deactivateNode accepts a node in either list.
        assertTrue(net.gateway_nodes.contains(gatewayNode) && !net.active_nodes.contains(gatewayNode));

        outside = new DatagramSocket(new InetSocketAddress("127.0.0.3", 6001));
        outside.setSoTimeout(5000);
    }

    @AfterEach
    void tearDown() {
        net.deactivateNode(gatewayNode);
        outside.close();
    }

    @Test
    void messageLeavesThroughTheGatewayAndADatagramComesIn() throws Exception {
        // Lets the applications start up before a message is built.
        simulation.runUntil(100000);
        AlvevelHyperCastAppl applA = (AlvevelHyperCastAppl) a.getProtocol();
        I_OverlayMessage out = applA.createMessage("to the outside".getBytes());
        applA.getScktAdapter().sendUnicastMessage(new INETv4TwoPorts("127.0.0.3:6000:6001"), out);
        simulation.runUntil(1000000);
        DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
        outside.receive(packet);
        assertArrayEquals(out.toByteArray(), Arrays.copyOf(packet.getData(), packet.getLength()));
        // Closing the log makes the trace file complete on disk before it is read.
        SimConfig.log.close();
        assertTrue(Files.readString(trace).contains("<event node=\"Gateway"), "the gateway's sent message is in the trace");

        // a datagram for b's socket port reaches b's application
        byte[] in = applA.createMessage("from the outside".getBytes()).toByteArray();
        SimPhysicalAddress to = (SimPhysicalAddress) ((AlvevelHyperCastAppl) b.getProtocol()).getPhysicalAddress();
        // Address and port come from b's own SimPhysicalAddress, so the datagram targets b's
        // socket adapter port.
        outside.send(new DatagramPacket(in, in.length, to.inetAddr.getInetAddress(), to.inetAddr.getScktAdptPort()));
        AlvevelHyperCastAppl applB = (AlvevelHyperCastAppl) b.getProtocol();
        // Arrival is asynchronous. The loop advances simulated time 100000 us at a time, with 10
        // ms real pauses, until b's console shows the text or 5 real seconds pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (!applB.getConsoleList().toString().contains("received <from the outside>")) {
            assertTrue(System.currentTimeMillis() < deadline, "the datagram did not come in");
            simulation.runUntil(SimEventProcessor.getSimTime() + 100000);
            Thread.sleep(10);
        }
    }
}
