// Stand-in for the HyperCast library: helpers for the textual forms of data.
package hypercast;

public class HTTP_ServerUtility {

    /** Two lowercase hex digits per byte, e.g. {0x0f, 0xa0} gives "0fa0". */
    public static String toHexString(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        return s.toString();
    }
}
