// Stand-in for the HyperCast library: a message an adapter carries.
package hypercast;

public interface I_Message {

    /** The bytes that travel on the wire. */
    byte[] toByteArray();
}
