package alvevel;

import hypercast.HyperCastConfig;

/**
 * The overlay protocol a node's application joins: its name and its config.
 */
public class ProtocolEntry {

    public String name;
    public HyperCastConfig config;

    public ProtocolEntry(String name, HyperCastConfig config) {
        this.name = name;
        this.config = config;
    }

    public String toString() {
        return name;
    }
}
