package alvevel;

import hypercast.HyperCastConfig;

import org.w3c.dom.Document;

/**
 * An application a node can run: its name, its class and the document holding its Properties.
 */
public class ApplicationEntry {

    public String name;
    public String className;
    public Document properties;

    public ApplicationEntry(String name, String className, Document properties) {
        this.name = name;
        this.className = className;
        this.properties = properties;
    }

    /** A new instance of the application, built with its (HyperCastConfig, Document) constructor. */
    public AlvevelHyperCastAppl createApplication(HyperCastConfig config) throws Exception {
        return (AlvevelHyperCastAppl) Class.forName(className)
                .getConstructor(HyperCastConfig.class, Document.class).newInstance(config, properties);
    }

    public String toString() {
        return name;
    }
}
