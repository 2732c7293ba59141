package alvevel;

import hypercast.ByteArrayUtility;
import hypercast.INETv4TwoPorts;
import hypercast.I_PhysicalAddress;

/**
 * The address of a simulated node's adapters: an integer, or in hybrid mode an IPv4 address with
 * the node adapter's and the socket adapter's port (inetAddr). The string form ("3", or
 * "127.0.0.1:5006:5007") and the byte form (4 or 8 bytes) are parsed back by the constructors.
 */
public class SimPhysicalAddress implements I_PhysicalAddress {

    int address;
    public INETv4TwoPorts inetAddr;

    public SimPhysicalAddress(int address) {
        this.address = address;
    }

    public SimPhysicalAddress(INETv4TwoPorts inetAddr) {
        this.inetAddr = inetAddr;
    }

    public SimPhysicalAddress(String s) {
        if (s.indexOf(':') >= 0)
            inetAddr = new INETv4TwoPorts(s);
        else
            address = Integer.parseInt(s.trim());
    }

    /** Reads the byte form at start: 8 bytes in hybrid mode, 4 otherwise. */
    public SimPhysicalAddress(byte[] bytes, int start) {
        if (SimConfig.hybrid)
            inetAddr = new INETv4TwoPorts(bytes, start);
        else
            address = ByteArrayUtility.toInteger(bytes, start);
    }

    public byte[] toByteArray() {
        if (inetAddr != null)
            return inetAddr.toByteArray();
        byte[] bytes = new byte[4];
        ByteArrayUtility.putInteger(address, bytes, 0);
        return bytes;
    }

    public int getSize() {
        return inetAddr != null ? inetAddr.getSize() : 4;
    }

    public String toString() {
        return inetAddr != null ? inetAddr.toString() : Integer.toString(address);
    }
}
