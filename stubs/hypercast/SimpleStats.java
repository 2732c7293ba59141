// Stand-in for the HyperCast library: one statistic held as a string, registered in a
// StatsProcessor under its name.
package hypercast;

import hypercast.util.XmlUtil;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class SimpleStats {

    /** The name this statistic is registered under; set by StatsProcessor.addStatsElement. */
    protected String statisticsName;

    /** The current value. */
    protected abstract String getStats();

    /** Sets the value; returns the new value. */
    protected abstract String setStats(String value) throws HyperCastStatsException;

    /** By default the statistic is declared an xsd:string. */
    public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:string", null, null);
    }

    /** By default the same as the read schema. */
    public Element[] getWriteSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return getReadSchema(doc, xpath);
    }
}
