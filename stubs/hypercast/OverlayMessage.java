// Stand-in for the HyperCast library: a message between overlay members, either a heartbeat or
// application data. Its byte form is the kind (1 byte), the hop limit (2), the source address
// length (2) and bytes, then the payload up to the end; parse rebuilds it.
package hypercast;

import java.util.Arrays;

public final class OverlayMessage implements I_OverlayMessage {

    static final byte HEARTBEAT = 0;
    static final byte DATA = 1;
    private static final short DEFAULT_HOP_LIMIT = 255;

    private final byte kind;
    private short hopLimit;
    private final OverlayAddress source;
    private final byte[] payload;

    private OverlayMessage(byte kind, short hopLimit, OverlayAddress source, byte[] payload) {
        this.kind = kind;
        this.hopLimit = hopLimit;
        this.source = source;
        this.payload = payload;
    }

    static OverlayMessage heartbeat(OverlayAddress source) {
        return new OverlayMessage(HEARTBEAT, DEFAULT_HOP_LIMIT, source, new byte[0]);
    }

    static OverlayMessage data(OverlayAddress source, byte[] payload) {
        return new OverlayMessage(DATA, DEFAULT_HOP_LIMIT, source, payload.clone());
    }

    /** Rebuilds a message from its byte form; throws IllegalArgumentException if it is not one. */
    static OverlayMessage parse(byte[] bytes) {
        if (bytes == null || bytes.length < 5 || (bytes[0] != HEARTBEAT && bytes[0] != DATA))
            throw new IllegalArgumentException("not an overlay message");
        int sourceLength = ByteArrayUtility.toShort(bytes, 3) & 0xffff;
        if (5 + sourceLength > bytes.length)
            throw new IllegalArgumentException("overlay message cut short");
        return new OverlayMessage(bytes[0], ByteArrayUtility.toShort(bytes, 1),
                new OverlayAddress(Arrays.copyOfRange(bytes, 5, 5 + sourceLength)),
                Arrays.copyOfRange(bytes, 5 + sourceLength, bytes.length));
    }

    boolean isHeartbeat() {
        return kind == HEARTBEAT;
    }

    public byte[] getPayload() {
        return payload.clone();
    }

    public OverlayAddress getSourceAddress() {
        return source;
    }

    public void setHopLimit(short hopLimit) {
        this.hopLimit = hopLimit;
    }

    public byte[] toByteArray() {
        byte[] address = source.toByteArray();
        byte[] bytes = new byte[5 + address.length + payload.length];
        bytes[0] = kind;
        bytes[1] = (byte) (hopLimit >> 8);
        bytes[2] = (byte) hopLimit;
        bytes[3] = (byte) (address.length >> 8);
        bytes[4] = (byte) address.length;
        System.arraycopy(address, 0, bytes, 5, address.length);
        System.arraycopy(payload, 0, bytes, 5 + address.length, payload.length);
        return bytes;
    }

    /** E.g. "OverlayMessage[data from 03, 11 bytes]" or "OverlayMessage[heartbeat from 03]". */
    public String toString() {
        return "OverlayMessage[" + (isHeartbeat() ? "heartbeat from " + source
                : "data from " + source + ", " + payload.length + " bytes") + "]";
    }
}
