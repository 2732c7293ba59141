package alvevel.nodeappl;

import hypercast.HyperCastConfig;
import hypercast.HyperCastStatsException;
import hypercast.I_OverlayMessage;
import hypercast.SimpleStats;
import hypercast.util.XmlUtil;

import java.awt.Color;

import alvevel.AlvevelHyperCastAppl;
import alvevel.SimEventProcessor;
import alvevel.event.SimEvent;
import alvevel.event.SimEventTimer;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sample application demonstrating communication among application instances.
 * A timer in the node application layer triggers sending a hello message
 * to all neighbors.
 */
public class HelloWorldAppl extends AlvevelHyperCastAppl {
    /** resend timer.
    */
    int resendTime = 5000000;

    /** hello received on this node.
    */
    int helloRec;

    /** hello sent on this node.
    */
    int helloSent;

    /** is the application running?
    */
    boolean running;
    
    /**
     * Read only by start(); if it is null or lacks a ResendTime, the current resend time stays.
     */
    Document configDoc;
    
    /**
     * Constructor for HelloWorldAppl.
     *
     * @param hyperCastConfig overlay configuration
     * @param configDoc application configuration, may contain the resend time
     */
    public HelloWorldAppl(HyperCastConfig hyperCastConfig,  Document configDoc) {
        super(hyperCastConfig);
        this.configDoc = configDoc;
        statsProcessor.addStatsElement("HelloSent", new stat_helloSent(), 1, 1);
        statsProcessor.addStatsElement("HelloRec", new stat_helloRec(), 1, 1);
    }

    /**
     * @see alvevel.AlvevelHyperCastAppl#getColor()
     */
    public Color getColor() {
        return Color.CYAN;
    }

    /**
     * @see alvevel.AlvevelHyperCastAppl#getShape()
     */
    public int getShape() {
        return 2;
    }

    /**
     * Receives timeout event, resets the timer and sends the message out,
     * using sendToAll(...).
     *
     * @param simEvent send out message at timeout
     */
    public synchronized void receiveEvent(SimEvent simEvent) {
        // After stop() the event is not reinserted, which ends the timer chain. Synchronized with
        // stop() so running cannot change between this check and the reinsert.
        if (!running)
            return;
        // The same event is rescheduled one resend period ahead, e.g. at sim time 12,000,000 with
        // the 5,000,000 default it fires next at 17,000,000.
        simEvent.setTime(SimEventProcessor.getSimTime() + resendTime);
        SimEventProcessor.insertEvent(simEvent);

        I_OverlayMessage message = createMessage("Hello World".getBytes());

        // send out the message to all neighbors
        sendToAll(message);

        // One count per tick, however many neighbours received it.
        helloSent++;
    }

    /**
     * Obtains message payload, and prints out.
     *
     * @param message the message received
     */
    public void ReceiveCallback(I_OverlayMessage message) {
        byte[] result = message.getPayload();
        String source = message.getSourceAddress().toString();
        // print result to standard output only if received from others
        if (!message.getSourceAddress().equals(getLogicalAddress())) {
            println(this.getLogicalAddress().toString() + " received <"
                            + new String(result) + "> from logical address: "
                            + source + ".");
        }
        // Counted outside the check above, so messages from this node itself are included.
        helloRec++;
    }

    /**
     * @see alvevel.AlvevelHyperCastAppl#restart()
     */
    public void restart() {
        helloRec = 0;
        helloSent = 0;
    }

    /**
     * Performs being-an-application task. Timer is also initialized here.
     * <p>
     * Here we insert an application timer, and send out messages on clock
     * beats.
     */
    public void start() {

        NodeList list;
        Element prop;
                
        try {
            // Any failure here, such as a missing Properties or ResendTime element, a null
            // document or a non-numeric value, is caught and the current resendTime is kept.
            prop = (Element) configDoc.getElementsByTagName("Properties").item(0);
            list = prop.getElementsByTagName("ResendTime");
            resendTime = Integer.valueOf(list.item(0).getFirstChild().getNodeValue()).intValue();                
        }
        catch(Exception e) {
            println("resend time not specified, using default");
        }
            
        println("Starting HelloWorld, resend time: " + resendTime);

        helloRec = 0;
        helloSent = 0;

        // Must be true before the timer fires, or receiveEvent drops the first tick and never
        // re-arms.
        running = true;

        // The first send comes one resend period after start, not at once. A timer that is still
        // pending, as after Restart, is kept, so the node never has more than one.
        SimEventTimer timer = new SimEventTimer(SimEventProcessor.getSimTime() + resendTime, this, this);
        if (SimEventProcessor.getEvent(timer) < 0)
            SimEventProcessor.insertEvent(timer);
    }

    /**
     * @see alvevel.AlvevelHyperCastAppl#stop()
     */
    public synchronized void stop() {
        running = false;
    }
    
    /**
     * stat_helloSent: class for statistics access on helloSent.
     */
    class stat_helloSent extends SimpleStats
    {
        protected String getStats()
        {
            return Integer.toString(helloSent);
        }
        
        /**
         * Always throws, so this counter is read-only through statistics access; the schema
         * declares it an integer.
         */
        protected String setStats(String stats) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }
        
        public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
        {
            return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Integer", null, null);
        }
    }

    /**
     * stat_helloRec: class for statistics of helloRec.
     */
    class stat_helloRec extends SimpleStats
    {    
        protected String getStats()
        {
            return Integer.toString(helloRec);
        }
        
        /**
         * Always throws: the received-hello counter cannot be set.
         */
        protected String setStats(String stats) throws HyperCastStatsException
        {
            throw new HyperCastStatsException(statisticsName, 2);
        }
        
        public Element[] getReadSchema(Document doc, XPath xpath) throws HyperCastStatsException
        {
            return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Integer", null, null);
        }
    }
}
