package alvevel.event;

import hypercast.I_Message;

import alvevel.PhysicalNode;
import alvevel.SimPhysicalAddress;

/**
 * A message travelling through the physical network: from src to dst (null for a broadcast),
 * hop by hop from sender to next hop. Its time is when it reaches the next hop.
 */
public class SimEventMsg extends SimEvent {

    /** The hops a new message may take; a broadcast gets the network's hop limit instead. */
    public static final int DEFAULT_TTL = 64;

    public PhysicalNode src;
    public PhysicalNode dst;
    public PhysicalNode sender;
    public PhysicalNode nextHop;
    int ttl = DEFAULT_TTL;
    /** 0 wired, 1 wireless */
    int transType;
    /** 0 for the node adapter, 1 for the socket adapter */
    public int msgType;
    /** bytes of the HyperCast message */
    public int msgSize;
    public I_Message hc_message;
    public SimPhysicalAddress srcaddr;
    public SimPhysicalAddress dstaddr;

    public SimEventMsg(PhysicalNode src, PhysicalNode dst, I_Message msg, int msgType) {
        super(0, null);
        this.src = src;
        this.dst = dst;
        this.sender = src;
        this.hc_message = msg;
        this.msgType = msgType;
        this.msgSize = msg.toByteArray().length;
    }

    public int eventType() {
        return 1;
    }

    public PhysicalNode getSrc() { return src; }
    public void setSrc(PhysicalNode src) { this.src = src; }
    public PhysicalNode getDst() { return dst; }
    public PhysicalNode getSender() { return sender; }
    public void setSender(PhysicalNode sender) { this.sender = sender; }
    public PhysicalNode getNextHop() { return nextHop; }
    public void setNextHop(PhysicalNode nextHop) { this.nextHop = nextHop; }
    public int getTTL() { return ttl; }
    public void setTTL(int ttl) { this.ttl = ttl; }
    public void setTransType(int transType) { this.transType = transType; }
    public boolean isWired() { return transType == 0; }
    public boolean isWireless() { return transType == 1; }
    public I_Message getHCMessage() { return hc_message; }
    public int getSize() { return msgSize; }

    /**
     * A copy of this message, of the same class, with the given source. The HyperCast message
     * itself is shared.
     */
    public SimEventMsg clone(PhysicalNode src) {
        try {
            SimEventMsg copy = (SimEventMsg) super.clone();
            copy.src = src;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A short label for the display: P (protocol) or A (application), and the size in bytes. */
    public String getMsgLabel() {
        return (msgType == 0 ? "P" : "A") + msgSize;
    }

    public String toString() {
        return getClass().getSimpleName() + "[time=" + time + ", " + srcaddr + " -> "
                + (dst == null ? "broadcast" : String.valueOf(dstaddr)) + ", " + msgSize + " bytes]";
    }
}
