package alvevel.event;

import hypercast.I_Message;

import alvevel.PhysicalNode;

/**
 * A message for the node adapter (msgType 0).
 */
public class SimEventProtocolMsg extends SimEventMsg {

    public SimEventProtocolMsg(PhysicalNode src, PhysicalNode dst, I_Message msg) {
        super(src, dst, msg, 0);
    }
}
