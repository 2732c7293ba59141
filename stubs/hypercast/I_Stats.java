// Stand-in for the HyperCast library: an object whose statistics are read and set by XPath.
package hypercast;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface I_Stats {

    /** Name of the element that holds this object's statistics. */
    String getStatsName();

    /** The statistics elements the XPath selects, made in doc. */
    Element[] getStats(Document doc, XPath xpath) throws HyperCastStatsException;

    /** Sets the selected statistics to the value in element; returns the new values. */
    Element[] setStats(Document doc, XPath xpath, Element element) throws HyperCastStatsException;

    Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException;

    Element[] getWriteSchema(Document doc, XPath xpath) throws HyperCastStatsException;
}
