/*
 * Measures throughput and loss on the receiving side: a start message carrying the expected packet
 * count and size arms a timeout timer and is sent back to its source, and each later non-empty
 * message counts as a data packet. The timer re-arms itself while packets keep arriving and, after
 * timeoutTime without one, prints the loss rate and throughput. start resets the counters and
 * allows a new start message; stop makes the next timer event end the loop without a report.
 */
package alvevel.nodeappl;

import hypercast.ByteArrayUtility;
import hypercast.HyperCastConfig;
import hypercast.I_OverlayMessage;

import java.awt.Color;

import alvevel.AlvevelHyperCastAppl;
import alvevel.SimEventProcessor;
import alvevel.event.SimEvent;
import alvevel.event.SimEventTimer;

import org.w3c.dom.Document;

public class TTCP_Receiver extends AlvevelHyperCastAppl {
    
    long startReceive;
    long endReceive;

    int packetsRec;
    int packetSize;
    int packetsSent;

    Object timeout = new Object();

    int timeoutTime = 3000000;
        
    Thread myThread;

    boolean running;
    boolean started;   

    public TTCP_Receiver(HyperCastConfig hyperCastConfig,  Document configDoc) {
        super(hyperCastConfig);
    }

    public Color getColor() {
        return Color.BLUE;
    }

    public int getShape() {
        return 0;
    }

    public void receiveEvent(SimEvent simEvent) {

        if (!running)
            return;
        
        // The timer is re-armed while the last packet, or the start signal, came less than
        // timeoutTime ago, so the report comes only after a full quiet period.
        if (SimEventProcessor.getSimTime() - endReceive < timeoutTime) {
            simEvent.setTime(SimEventProcessor.getSimTime() + timeoutTime);
            SimEventProcessor.insertEvent(simEvent);
        } else {
            // Bytes received over the time between the first and last data packet, scaled by
            // 1,000,000 to bytes per second; 100 packets of 1,000 bytes over 2,000,000 ticks give
            // 50,000. A loss rate of 0.1 means 90 of 100 packets arrived.
            long rate = (long)(((double) packetsRec * packetSize / (endReceive - startReceive)) * 1000000);
            System.err.println("Packets received: " + packetsRec + " out of " + packetsSent + " : " +
                            "loss rate = " + (1.0f - ((float) packetsRec / packetsSent)));
            System.err.println("measured throughput: " + rate + "bytes/second");
        }
    }

    private void handleOther() {
    }

    public void restart() {
        packetsRec = 0;
    }

    public void start() {

        running = true;

        packetsRec = 0;
        started = false;

        System.out.println("Waiting to receive packets");
    }

    public void stop() {
        running = false;
    }    

    /**
     * ReceiveCallback: first byte: 0: start signal: with four byte data count and four byte packet size
     *                  otherwise: data packet
     */
    public void ReceiveCallback(I_OverlayMessage message) {

        byte[] payload = message.getPayload();

        if (payload.length == 0)
            return;

        if (payload[0] == 0) {

            // Repeated start messages are ignored until start clears the flag.
            if (started) 
                return;

            started = true;
            
            System.out.println("Received signal from sender");

            packetsSent = ByteArrayUtility.toInteger(payload, 1);
            packetSize = ByteArrayUtility.toInteger(payload, 5);

            packetsRec = 0;

            SimEventProcessor.insertEvent(new SimEventTimer(
                            SimEventProcessor.getSimTime() + timeoutTime, this,
                            timeout));

            // -1 marks that no data packet has arrived yet; the first one records its arrival
            // time.
            startReceive = -1;

            message.setHopLimit((short) -56);

            sendToNode(message, message.getSourceAddress());

            // Setting endReceive here makes the quiet period count from the start signal when no
            // data follows.
            endReceive = SimEventProcessor.getSimTime();
        }
        else {

            if (startReceive < 0)
                startReceive = SimEventProcessor.getSimTime();

            packetsRec++;

            endReceive = SimEventProcessor.getSimTime();
        }
    }
}
