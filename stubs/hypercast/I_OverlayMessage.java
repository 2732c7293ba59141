// Stand-in for the HyperCast library: a message between overlay members.
package hypercast;

public interface I_OverlayMessage extends I_Message {

    byte[] getPayload();

    I_LogicalAddress getSourceAddress();

    void setHopLimit(short hopLimit);
}
