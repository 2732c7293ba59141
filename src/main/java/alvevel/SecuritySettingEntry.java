package alvevel;

/**
 * A security setting a node is marked with.
 */
public class SecuritySettingEntry {

    public String name;

    public SecuritySettingEntry(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
