/*
 * Supplies the parts of I_ProtocolInterface that non-overlay protocols share. It keeps an event
 * history capped at 300 entries, reports no logical links and no external neighbours, and ignores
 * the adapters. Statistics queries go to a StatsProcessor built on this object. The interface
 * methods not written here stay abstract, so each subclass must give its own name, message
 * handling and start, stop and restart.
 */
package alvevel;

import hypercast.HyperCastStatsException;
import hypercast.StatsProcessor;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base of protocols on a node that are not overlay applications, such as the gateway. It
 * keeps a bounded event history and holds no logical links.
 */
public abstract class Protocol implements I_ProtocolInterface {

    /**
     * Upper bound on eventList size once a caller adds its entry after checkEventListSize.
     */
    private static final int MAXIMUM_SIZE_OF_EVENT_HISTORY = 300;

    public PhysicalNetwork network;
    protected PhysicalNode node;
    public LinkedList eventList = new LinkedList();
    protected StatsProcessor statsPro = new StatsProcessor(this, true, true);

    protected Protocol(PhysicalNode node, PhysicalNetwork network) {
        this.node = node;
        this.network = network;
    }

    /**
     * Needs a non-null node, since the node's address is appended to the name.
     */
    public String getDetailedName() {
        return getName() + "@" + node.getAddress();
    }

    public String toString() {
        return getName();
    }

    public LinkedList getEventList() {
        return eventList;
    }

    /**
     * Trims to below the cap so the following add lands at most on it: with 300 entries, one is
     * removed to leave 299, and the add brings it back to 300.
     */
    public void checkEventListSize() {
        while (eventList.size() >= MAXIMUM_SIZE_OF_EVENT_HISTORY)
            eventList.removeFirst();
    }

    /** Adapters attach to overlay applications only; a plain protocol sends through its node. */
    public void setNodeAdapter(AlvevelAdapter nodeAdapter) {
    }

    public void setScktAdapter(AlvevelAdapter scktAdapter) {
    }

    /**
     * Returns a new empty enumeration on each call, so getNumOfLeaf never counts this node as a
     * leaf and getLogicalNextHop finds no path through it.
     */
    public Enumeration getLogicalNeighbor() {
        return new Vector().elements();
    }

    public Enumeration getLogicalColor() {
        return new Vector().elements();
    }

    public Enumeration getLogicalWidth() {
        return new Vector().elements();
    }

    public Vector getExternalNeighbors() {
        return new Vector();
    }

    /**
     * Each of these four stats calls forwards unchanged to statsPro and returns its elements.
     */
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
