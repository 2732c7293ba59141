// Stand-in for the HyperCast library: a member's logical address, the bytes of its node adapter's
// physical address. Addresses order the ring by those bytes compared unsigned, lexicographically.
package hypercast;

import java.util.Arrays;

public final class OverlayAddress implements I_LogicalAddress, Comparable<OverlayAddress> {

    private final byte[] bytes;

    public OverlayAddress(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** The physical address bytes it was made from. */
    public byte[] toByteArray() {
        return bytes.clone();
    }

    public int getSize() {
        return bytes.length;
    }

    public int compareTo(OverlayAddress other) {
        return Arrays.compareUnsigned(bytes, other.bytes);
    }

    /** The bytes in lowercase hex without leading zero bytes, e.g. {0, 0, 0, 3} gives "03". */
    public String toString() {
        int start = 0;
        while (start < bytes.length - 1 && bytes[start] == 0)
            start++;
        return HTTP_ServerUtility.toHexString(Arrays.copyOfRange(bytes, start, bytes.length));
    }

    public boolean equals(Object o) {
        return (o instanceof OverlayAddress) && Arrays.equals(bytes, ((OverlayAddress) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
