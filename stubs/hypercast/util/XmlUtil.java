// Stand-in for the HyperCast library: helpers for DOM documents, XPath and schema elements.
package hypercast.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlUtil {

    private static final String XSD_NAMESPACE = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    /** Resolves no prefix but "xml"; a prefixed name in an expression makes it invalid. */
    private static final PrefixResolver PREFIX_RESOLVER = new PrefixResolverDefault(createDocument());

    /** Turns XPath errors into exceptions instead of printing them. */
    private static final ErrorListener THROWING_LISTENER = new ErrorListener() {
        public void warning(TransformerException e) {
        }

        public void error(TransformerException e) throws TransformerException {
            throw e;
        }

        public void fatalError(TransformerException e) throws TransformerException {
            throw e;
        }
    };

    /** Turns parse errors into exceptions instead of printing them. */
    private static final ErrorHandler THROWING_HANDLER = new ErrorHandler() {
        public void warning(SAXParseException e) {
        }

        public void error(SAXParseException e) throws SAXException {
            throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException {
            throw e;
        }
    };

    /** The compiled select expression, or null when expr is null or not a valid XPath. */
    public static XPath createXPath(String expr) {
        if (expr == null)
            return null;
        try {
            return new XPath(expr, null, PREFIX_RESOLVER, XPath.SELECT, THROWING_LISTENER);
        } catch (TransformerException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The nodes xpath selects from context, in document order. A null xpath, or one whose result
     * is not a node set, selects nothing.
     */
    public static NodeList selectNodes(Node context, XPath xpath) {
        List<Node> nodes = new ArrayList<>();
        if (xpath != null) {
            try {
                NodeList found = xpath.execute(new XPathContext(), context, PREFIX_RESOLVER).nodelist();
                for (int i = 0; i < found.getLength(); i++)
                    nodes.add(found.item(i));
            } catch (TransformerException e) {
                nodes.clear();
            }
        }
        return new NodeList() {
            public Node item(int index) {
                return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
            }

            public int getLength() {
                return nodes.size();
            }
        };
    }

    /** A new empty, namespace-aware document. */
    public static Document createDocument() {
        return newBuilder().newDocument();
    }

    /** Parses xml; malformed input throws IllegalArgumentException with the parser's message. */
    public static Document createDocumentFromString(String xml) {
        try {
            DocumentBuilder builder = newBuilder();
            builder.setErrorHandler(THROWING_HANDLER);
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (SAXException | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * One xsd:element declaring name with the given type; minOccurs and maxOccurs are added when
     * not null.
     */
    public static Element[] createSchemaElement(Document doc, String name, String type, String minOccurs,
            String maxOccurs) {
        Element element = doc.createElementNS(XSD_NAMESPACE, "xsd:element");
        element.setAttribute("name", name);
        element.setAttribute("type", type);
        if (minOccurs != null)
            element.setAttribute("minOccurs", minOccurs);
        if (maxOccurs != null)
            element.setAttribute("maxOccurs", maxOccurs);
        return new Element[] {element};
    }

    /** Removes every comment below node, at any depth. */
    public static void removeComments(Document doc, Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.COMMENT_NODE)
                node.removeChild(child);
            else
                removeComments(doc, child);
            child = next;
        }
    }

    /** Writes doc as UTF-8 with an XML declaration and no indentation. */
    public static void writeXml(Document doc, OutputStream out) throws IOException {
        writeXml(doc, out, false);
    }

    /** Writes doc as UTF-8; indented output is for display and has no XML declaration. */
    public static void writeXml(Document doc, OutputStream out, boolean indent) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (indent) {
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            out.flush();
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static DocumentBuilder newBuilder() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
