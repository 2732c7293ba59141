package alvevel;

import hypercast.I_Stats;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import alvevel.event.SimEventMsg;

/**
 * What the simulator, the adapters and the windows call on the protocol running on a node: an
 * overlay application (AlvevelHyperCastAppl) or a plain Protocol such as the gateway.
 */
public interface I_ProtocolInterface extends I_EventHandler, I_Stats {

    String getName();

    String getDetailedName();

    /** The history entries shown in the event window. */
    LinkedList getEventList();

    /** Drops the oldest history entries before one more is added. */
    void checkEventListSize();

    void setNodeAdapter(AlvevelAdapter nodeAdapter);

    void setScktAdapter(AlvevelAdapter scktAdapter);

    /** A message that has reached this node. */
    void handleMsg(SimEventMsg msg);

    Color getColor();

    /** 0 circle, 1 triangle, 2 square. */
    int getShape();

    /** The nodes this one holds a logical link to, with each link's color and width. */
    Enumeration getLogicalNeighbor();

    Enumeration getLogicalColor();

    Enumeration getLogicalWidth();

    /** The physical addresses of logical neighbours outside the simulation. */
    Vector getExternalNeighbors();

    void startProtocol();

    void stopProtocol();

    void restartProtocol();
}
