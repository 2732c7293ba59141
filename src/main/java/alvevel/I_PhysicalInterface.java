package alvevel;

import java.util.Enumeration;

import alvevel.event.SimEventMsg;

/**
 * The physical side of a simulated node, as the adapters see it.
 */
public interface I_PhysicalInterface {

    /** The protocol or application running on the node, or null. */
    I_ProtocolInterface getProtocol();

    /** Sends a message into the network; false when nothing was sent. */
    boolean sendMsg(SimEventMsg msg);

    /** The nodes reachable over one physical link. */
    Enumeration physicalLinks();

    /** The node's location. */
    XYAddress physicalAddress();
}
