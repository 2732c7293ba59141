/*
 * Checks a node's statistics interface. getStats returns the elements an XPath selects. setStats
 * refuses read-only and nested counters with HyperCastStatsException. getReadSchema and
 * getWriteSchema describe the selected leaves. Each test starts from a node with both a wire and a
 * radio, linked to a plain wired node, with both applications run for 3 simulated seconds so their
 * counters have moved.
 */
package alvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hypercast.HyperCastStatsException;
import hypercast.util.XmlUtil;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A node's statistics, read and set by XPath as the statistics windows do.
 */
class StatsTest {

    PhysicalNode node;

    @BeforeEach
    void setUp() throws Exception {
        SimConfig.load(null);
        simHCNetwork net = new simHCNetwork();
        SimEventProcessor simulation = new SimEventProcessor(net);
        node = net.addNode(new PhyNodeProp(10, 20, null, 0, true, true));
        PhysicalNode other = net.addNode(new PhyNodeProp(110, 20, null, 0, true, false));
        net.addEdge(node, other, 100);
        net.activateNode(node);
        net.activateNode(other);
        simulation.runUntil(3000000);
    }

    /**
     * Serialises one element on its own. The element is made the root of its owner document, which
     * can hold only one root element, so this works once per document. get() creates a new
     * document on every call. The XML declaration is stripped so the result compares as a plain
     * string.
     */
    static String xml(Element e) throws Exception {
        Document doc = e.getOwnerDocument();
        doc.appendChild(e);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlUtil.writeXml(doc, out, false);
        return out.toString().replaceAll("<\\?xml[^>]*\\?>", "").trim();
    }

    Element[] get(String xpath) throws Exception {
        return node.getStats(XmlUtil.createDocument(), XmlUtil.createXPath(xpath));
    }

    @Test
    void statisticsAreReadByXPath() throws Exception {
        assertEquals("<NodeID>" + node.id + "</NodeID>", xml(get("/PhysicalNode/NodeID")[0]));
        // A path that matches nothing gives an empty array, not null or an exception.
        assertEquals(0, get("/PhysicalNode/NoSuchThing").length);

        Element tree = get("/*")[0];
        assertEquals("PhysicalNode", tree.getTagName());
        // Location is the node's position as (x,y), here the (10, 20) it was built with.
        assertEquals("(10,20)", tree.getElementsByTagName("Location").item(0).getTextContent());
        // the link, the radio and the application with both its adapters, each under its own name
        for (String part : new String[] {"WiredEdgeTo" + ((PhysicalNode) node.physical_neighbors.get(0)).id,
                "AdhocMAC", "AlvevelApplication", "NodeAdapter", "SocketAdapter", "HelloSent"})
            assertEquals(1, tree.getElementsByTagName(part).getLength(), part);
        // The node's total packets sent must equal the count on its only wired edge.
        long sent = Long.parseLong(get("/PhysicalNode/TotalPacketsSent")[0].getTextContent());
        assertTrue(sent > 0, "heartbeats went over the link");
        assertEquals(Long.toString(sent), get("//WiredEdgeTo" + ((PhysicalNode) node.physical_neighbors.get(0)).id + "/PacketsSent")[0].getTextContent());
    }

    @Test
    void settingAReadOnlyCounterIsRefused() throws Exception {
        // The set must fail and leave NodeID unchanged, which the read after it checks.
        Document input = XmlUtil.createDocumentFromString("<NodeID>99</NodeID>");
        HyperCastStatsException e = assertThrows(HyperCastStatsException.class, () ->
                node.setStats(input, XmlUtil.createXPath("/PhysicalNode/NodeID"), input.getDocumentElement()));
        assertTrue(e.getMessage().contains("read-only"), e.getMessage());
        assertEquals(Integer.toString(node.id), get("/PhysicalNode/NodeID")[0].getTextContent());

        // A counter nested under the application is refused as well.
        Document nested = XmlUtil.createDocumentFromString("<HelloSent>5</HelloSent>");
        assertThrows(HyperCastStatsException.class, () -> node.setStats(nested,
                XmlUtil.createXPath("/PhysicalNode/AlvevelApplication/HelloSent"), nested.getDocumentElement()));
    }

    @Test
    void schemasDescribeTheSelectedLeaves() throws Exception {
        // The read schema gives one element per selected leaf, carrying its name and xsd type.
        Element[] schema = node.getReadSchema(XmlUtil.createDocument(), XmlUtil.createXPath("/PhysicalNode/TotalBytesSent"));
        assertEquals(1, schema.length);
        assertEquals("TotalBytesSent", schema[0].getAttribute("name"));
        assertEquals("xsd:Long", schema[0].getAttribute("type"));
        Element[] all = node.getWriteSchema(XmlUtil.createDocument(), XmlUtil.createXPath("/PhysicalNode/AlvevelApplication"));
        assertTrue(all.length > 10, "every counter of the application and its two adapters");
        // createXPath returns null for a malformed expression rather than throwing.
        assertNull(XmlUtil.createXPath("/PhysicalNode["), "an invalid XPath");
    }
}
