// Stand-in for the HyperCast library: a statistic that could not be read or set.
package hypercast;

public class HyperCastStatsException extends Exception {

    /** The code for a statistic that is read-only. */
    public static final int READ_ONLY = 2;

    public HyperCastStatsException(String statsName, int code) {
        super(statsName + (code == READ_ONLY ? " is read-only" : ": statistics error " + code));
    }
}
