package alvevel.event;

import hypercast.I_Message;

import alvevel.PhysicalNode;

/**
 * A message for the socket adapter (msgType 1).
 */
public class SimEventApplMsg extends SimEventMsg {

    public SimEventApplMsg(PhysicalNode src, PhysicalNode dst, I_Message msg) {
        super(src, dst, msg, 1);
    }
}
