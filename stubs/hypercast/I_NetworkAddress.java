// Stand-in for the HyperCast library: an address of any layer.
package hypercast;

public interface I_NetworkAddress {

    /** The address in its byte form, which the address type can rebuild it from. */
    byte[] toByteArray();

    /** Length of the byte form. */
    int getSize();
}
