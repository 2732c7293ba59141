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

/**
 * Sample application demonstrating communication among application instances.
 * Messages are sent from a separate thread, which is woken up by the
 * application timer.
 */

public class HelloWorldAppl_Thread extends AlvevelHyperCastAppl implements
		Runnable {

	/**
	 * Thread active while the application runs. 
	 */
	Thread myThread;
	
	/** resend timer. */
	int resendTime = 5000000;
	
	/** hello received on this node. */
	int helloRec;
	
	/** hello sent on this node. */
	int helloSent;

	/**
	 * Constructor for HelloWorldAppl_Thread.
	 * 
     * @param hyperCastConfig overlay configuration
     * @param configDoc is not needed for this class 
     */
	public HelloWorldAppl_Thread(HyperCastConfig hyperCastConfig,  Document configDoc) {
		super(hyperCastConfig);
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public synchronized void run() {
		// Recorded here so stop() can interrupt this thread and start() does not create a second
		// one.
		myThread = Thread.currentThread();

		while (true) {
			try {
				// wait() releases the monitor so receiveEvent can enter; each notify wakes this
				// loop to send exactly one message.
				wait();
			} catch (InterruptedException e) {
				// An interrupt from stop() ends the loop and the thread.
				notifyAll();
				return;
			}
			I_OverlayMessage msg = createMessage("Hello World".getBytes());
			sendToAll(msg);

			helloSent++;
			notifyAll();
		}
	}

	/**
	 * Prints the payload of messages received from other nodes.
	 */
	public void ReceiveCallback(I_OverlayMessage msg) {
		byte[] result = msg.getPayload();
		String source = msg.getSourceAddress().toString();
		// print result to standard output only if received from others
		if (!msg.getSourceAddress().equals(getLogicalAddress())) {
			System.out.println(this.getLogicalAddress().toString()
					+ " received <" + new String(result) + "> from logical address: "
					+ source + ".");
		}
		// Counts messages from this node too, since the increment is outside the check.
		helloRec++;
	}

	/**
	 * @see alvevel.AlvevelHyperCastAppl#getColor()
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @see alvevel.AlvevelHyperCastAppl#getShape()
	 */
	public int getShape() {
		return 0;
	}

	/**
	 * @see alvevel.AlvevelHyperCastAppl#receiveEvent(SimEvent)
	 */
	public synchronized void receiveEvent(SimEvent simEvent) {

		// The timer re-arms on every tick, with no running flag to stop it.
		simEvent.setTime(SimEventProcessor.getSimTime() + resendTime);
		SimEventProcessor.insertEvent(simEvent);

		// run() holds the monitor while it sends, so this waits until the thread is back in wait()
		// and a tick is not lost mid-send. A notify before the thread first waits wakes nobody.
		notify();
	}

	/**
     * @see alvevel.AlvevelHyperCastAppl#start()
     * 
     * Performs being-an-application task. Thread and timer 
     * are also initialized here.
     */
    public void start () 
    {

	helloRec = 0;
	helloSent = 0;

        // The counters appear under the names HelloSent and HelloRec; each read returns the live
        // value.
        statsProcessor.addStatsElement("HelloSent",new stat_helloSent(), 1, 1);
        statsProcessor.addStatsElement("HelloRec",new stat_helloRec(), 1, 1);

	// Only one sender thread runs at a time; myThread is set by run() itself and cleared by stop().
	if (myThread == null) {
		Thread thread = new Thread(this, getName());
		thread.start();
	}

	// The first message goes out one resend period after start. A timer that is still pending,
	// as after Restart, is kept, so the node never has more than one.
	SimEventTimer timer = new SimEventTimer(SimEventProcessor.getSimTime() + resendTime, this, this);
	if (SimEventProcessor.getEvent(timer) < 0)
		SimEventProcessor.insertEvent(timer);
    }

	/**
	 * @see alvevel.AlvevelHyperCastAppl#restart()
	 */
	public void restart() {

		helloSent = 0;
		helloRec = 0;
	}

	/**
	 * @see alvevel.AlvevelHyperCastAppl#stop()
	 */
	public synchronized void stop() {

		// Interrupting ends run(); the timer keeps firing, but its notify then wakes nobody.
		if (myThread != null) {
			myThread.interrupt();
			myThread = null;
		}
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
        
        protected String setStats(String stats) throws HyperCastStatsException
        {
            // Always throws: the counter is read-only through statistics access.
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
