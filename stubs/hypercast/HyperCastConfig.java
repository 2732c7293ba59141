// Stand-in for the HyperCast library: a configuration document whose values are read and set by
// XPath.
package hypercast;

import hypercast.util.XmlUtil;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HyperCastConfig {

    private final Document doc;

    /** Keeps a document of its own holding a deep copy of root. */
    public HyperCastConfig(Element root) {
        doc = XmlUtil.createDocument();
        doc.appendChild(doc.importNode(root, true));
    }

    /** An independent copy of this configuration. */
    public HyperCastConfig copy() {
        return new HyperCastConfig(doc.getDocumentElement());
    }

    /** The trimmed text of the first selected node, or null when nothing is selected. */
    public String getTextAttribute(XPath xpath) {
        NodeList nodes = XmlUtil.selectNodes(doc, xpath);
        if (nodes.getLength() == 0)
            return null;
        Node node = nodes.item(0) == doc ? doc.getDocumentElement() : nodes.item(0);
        return node.getTextContent().trim();
    }

    /** Sets the text of every selected element to value. */
    public void setTextAttribute(XPath xpath, String value) {
        NodeList nodes = XmlUtil.selectNodes(doc, xpath);
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element)
                nodes.item(i).setTextContent(value);
    }
}
