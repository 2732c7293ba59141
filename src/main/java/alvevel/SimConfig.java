package alvevel;

import hypercast.HyperCastConfig;
import hypercast.INETv4TwoPorts;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The settings of the simulator, loaded at start from the settings file shipped in
 * alvevel/settings.xml or from the file a program argument names.
 */
public class SimConfig {

    /** Meters per second a signal travels along a wire. */
    public static final float WIRE_PACKET_SPEED = 1000.0f;

    public static boolean hybrid = false;
    /** The IPv4 address of this machine that simulated nodes take in hybrid mode. */
    public static InetAddress hybridAddress;
    public static boolean AD_HOC_ROUTING = false;
    /** Draw logical links, refreshed every neighborsUpdateTime microseconds. */
    public static boolean calcLogical = true;
    public static long neighborsUpdateTime = 1000000;
    /** The trace, or null when not tracing. */
    public static TraceLog log;

    public static Vector applications = new Vector();
    public static Vector protocols = new Vector();
    public static Vector securities = new Vector();

    /** Loads the given settings file, or the shipped one when fileName is null. */
    public static void load(String fileName) throws Exception {
        Document doc;
        try (InputStream in = fileName == null ? SimConfig.class.getResourceAsStream("settings.xml")
                : new FileInputStream(fileName)) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        applications = new Vector();
        protocols = new Vector();
        securities = new Vector();
        NodeList list = doc.getElementsByTagName("Application");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Document properties = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            properties.appendChild(properties.importNode(e, true));
            applications.add(new ApplicationEntry(e.getAttribute("name"), e.getAttribute("class"), properties));
        }
        list = doc.getElementsByTagName("Protocol");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Element config = (Element) e.getElementsByTagName("Public").item(0);
            protocols.add(new ProtocolEntry(e.getAttribute("name"), new HyperCastConfig(config)));
        }
        list = doc.getElementsByTagName("Security");
        for (int i = 0; i < list.getLength(); i++)
            securities.add(new SecuritySettingEntry(((Element) list.item(i)).getAttribute("name")));

        Element e = element(doc, "Hybrid");
        hybrid = e != null && Boolean.parseBoolean(e.getAttribute("enabled"));
        AlvevelAdapter.multicastAddress = null;
        if (hybrid) {
            hybridAddress = InetAddress.getByName(e.getAttribute("address"));
            String broadcast = e.getAttribute("broadcastAddress").trim();
            if (!broadcast.isEmpty())
                AlvevelAdapter.multicastAddress = new SimPhysicalAddress(new INETv4TwoPorts(broadcast));
        }
        e = element(doc, "Trace");
        log = (e != null && !e.getAttribute("file").trim().isEmpty()) ? new TraceLog(e.getAttribute("file").trim()) : null;
        e = element(doc, "AdHocRouting");
        AD_HOC_ROUTING = e != null && Boolean.parseBoolean(e.getAttribute("enabled"));
        e = element(doc, "LogicalLinks");
        if (e != null) {
            calcLogical = Boolean.parseBoolean(e.getAttribute("calculate"));
            neighborsUpdateTime = Long.parseLong(e.getAttribute("updateTime"));
        }
    }

    private static Element element(Document doc, String name) {
        return (Element) doc.getElementsByTagName(name).item(0);
    }
}
