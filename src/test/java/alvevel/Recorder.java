/*
 * Records every message delivered to its node, in arrival order, together with the simulated time
 * it arrived. Tests can then check both what arrived and when. All other protocol callbacks do
 * nothing, and its name, colour and shape are fixed.
 */
package alvevel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import alvevel.event.SimEvent;
import alvevel.event.SimEventMsg;

/**
 * A protocol for the tests that records the messages reaching its node, with their times.
 */
class Recorder extends Protocol {

    /**
     * Grows in step with times, one entry each per handleMsg, so index i of both lists describes
     * the same delivery.
     */
    final List<SimEventMsg> received = new ArrayList<>();
    final List<Long> times = new ArrayList<>();

    Recorder(PhysicalNode node, PhysicalNetwork network) {
        super(node, network);
        node.setProtocol(this);
    }

    public void handleMsg(SimEventMsg msg) {
        received.add(msg);
        times.add(SimEventProcessor.getSimTime());
    }

    public String getName() { return "Recorder"; }
    public String getStatsName() { return "Recorder"; }
    public Color getColor() { return Color.gray; }
    public int getShape() { return 0; }
    public void handleEvent(SimEvent event) { }
    public void startProtocol() { }
    public void stopProtocol() { }
    public void restartProtocol() { }
}
