// Stand-in for the HyperCast library: an IPv4 address with the node adapter's and the socket
// adapter's port. Its string form is "a.b.c.d:nodePort:socketPort"; the String constructor parses
// it back. Its byte form is the four address bytes and the two ports as two bytes each.
package hypercast;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class INETv4TwoPorts implements I_PhysicalAddress {

    private final InetAddress inetAddress;
    private final int nodeAdptPort;
    private final int scktAdptPort;

    public INETv4TwoPorts(InetAddress inetAddress, int nodeAdptPort, int scktAdptPort) {
        if (nodeAdptPort < 0 || nodeAdptPort > 65535 || scktAdptPort < 0 || scktAdptPort > 65535)
            throw new IllegalArgumentException("port out of range: " + nodeAdptPort + ", " + scktAdptPort);
        this.inetAddress = inetAddress;
        this.nodeAdptPort = nodeAdptPort;
        this.scktAdptPort = scktAdptPort;
    }

    /** Parses "a.b.c.d:nodePort:socketPort"; a missing socket port is 0. */
    public INETv4TwoPorts(String s) {
        this(parseAddress(s), Integer.parseInt(s.trim().split(":")[1]),
                s.trim().split(":").length > 2 ? Integer.parseInt(s.trim().split(":")[2]) : 0);
    }

    public INETv4TwoPorts(byte[] bytes, int start) {
        this(addressOf(bytes, start), ByteArrayUtility.toShort(bytes, start + 4) & 0xffff,
                ByteArrayUtility.toShort(bytes, start + 6) & 0xffff);
    }

    private static InetAddress parseAddress(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length < 2)
            throw new IllegalArgumentException("not an address with ports: " + s);
        String[] quad = parts[0].split("\\.");
        if (quad.length != 4)
            throw new IllegalArgumentException("not an IPv4 address: " + parts[0]);
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            int b = Integer.parseInt(quad[i]);
            if (b < 0 || b > 255)
                throw new IllegalArgumentException("not an IPv4 address: " + parts[0]);
            bytes[i] = (byte) b;
        }
        return addressOf(bytes, 0);
    }

    private static InetAddress addressOf(byte[] bytes, int start) {
        try {
            byte[] quad = new byte[4];
            System.arraycopy(bytes, start, quad, 0, 4);
            return InetAddress.getByAddress(quad);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getNodeAdptPort() {
        return nodeAdptPort;
    }

    public int getScktAdptPort() {
        return scktAdptPort;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[getSize()];
        System.arraycopy(inetAddress.getAddress(), 0, bytes, 0, 4);
        bytes[4] = (byte) (nodeAdptPort >> 8);
        bytes[5] = (byte) nodeAdptPort;
        bytes[6] = (byte) (scktAdptPort >> 8);
        bytes[7] = (byte) scktAdptPort;
        return bytes;
    }

    public int getSize() {
        return 8;
    }

    public String toString() {
        return inetAddress.getHostAddress() + ":" + nodeAdptPort + ":" + scktAdptPort;
    }
}
