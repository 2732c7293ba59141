package alvevel;

/**
 * Debug output: println goes to standard output, errorln to standard error.
 */
public class alvevelDebug {

    public static void println() {
        System.out.println();
    }

    public static void println(String s) {
        System.out.println(s);
    }

    public static void errorln(String s) {
        System.err.println(s);
    }
}
