/*
 * Exposes one simulation counter as a HyperCast statistic. The counter is read from the supplier
 * each time the statistic is queried, so nothing is cached.
 */
package alvevel;

import hypercast.HyperCastStatsException;
import hypercast.SimpleStats;
import hypercast.util.XmlUtil;

import java.util.function.LongSupplier;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A statistic that shows a counter of the simulation; setting it always throws, code 2.
 */
class ReadOnlyCounter extends SimpleStats {

    private final LongSupplier counter;

    ReadOnlyCounter(LongSupplier counter) {
        this.counter = counter;
    }

    /**
     * With the counter at 42, this returns the text 42.
     */
    protected String getStats() {
        return Long.toString(counter.getAsLong());
    }

    protected String setStats(String value) throws HyperCastStatsException {
        throw new HyperCastStatsException(statisticsName, 2);
    }

    /**
     * Describes the value as xsd:Long in the read schema.
     */
    public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException {
        return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Long", null, null);
    }
}
