/*
 * Holds four traffic counters that subclasses raise as they send and receive, and publishes them
 * through a StatsProcessor under fixed names. Each I_Stats method shown hands its request straight
 * to that processor, and subclasses still supply getStatsName.
 */
package alvevel;

import hypercast.HyperCastStatsException;
import hypercast.I_Stats;
import hypercast.StatsProcessor;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The packets and bytes a link or radio sends and receives, as read-only statistics.
 */
public abstract class TrafficStats implements I_Stats {

    public long packetsSent, bytesSent, packetsRec, bytesRec;

    /**
     * A field initializer runs before the constructor body, so the processor already exists when
     * the counters are registered on it.
     */
    private final StatsProcessor statsPro = new StatsProcessor(this, true, true);

    protected TrafficStats() {
        // Each lambda reads its field when asked, so a report gives the count at that moment, not
        // the count at registration.
        statsPro.addStatsElement("PacketsSent", new ReadOnlyCounter(() -> packetsSent), 1, 1);
        statsPro.addStatsElement("BytesSent", new ReadOnlyCounter(() -> bytesSent), 1, 1);
        statsPro.addStatsElement("PacketsReceived", new ReadOnlyCounter(() -> packetsRec), 1, 1);
        statsPro.addStatsElement("BytesReceived", new ReadOnlyCounter(() -> bytesRec), 1, 1);
    }

    public Element[] getStats(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsPro.getStatsResult(doc, xpath);
    }

    public Element[] setStats(Document doc, XPath xpath, Element element) throws HyperCastStatsException {
        return statsPro.setStatsResult(doc, xpath, element);
    }

    public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsPro.getReadSchemaResult(doc, xpath);
    }

    public Element[] getWriteSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return statsPro.getWriteSchemaResult(doc, xpath);
    }
}
