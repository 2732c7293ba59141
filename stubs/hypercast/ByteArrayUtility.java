// Stand-in for the HyperCast library: numbers read from and written into byte arrays, most
// significant byte first.
package hypercast;

public class ByteArrayUtility {

    /** The four bytes from start as an int. */
    public static int toInteger(byte[] bytes, int start) {
        return ((bytes[start] & 0xff) << 24) | ((bytes[start + 1] & 0xff) << 16)
                | ((bytes[start + 2] & 0xff) << 8) | (bytes[start + 3] & 0xff);
    }

    /** The two bytes from start as a short. */
    public static short toShort(byte[] bytes, int start) {
        return (short) (((bytes[start] & 0xff) << 8) | (bytes[start + 1] & 0xff));
    }

    /** Writes value as four bytes from start. */
    public static void putInteger(int value, byte[] bytes, int start) {
        bytes[start] = (byte) (value >> 24);
        bytes[start + 1] = (byte) (value >> 16);
        bytes[start + 2] = (byte) (value >> 8);
        bytes[start + 3] = (byte) value;
    }
}
