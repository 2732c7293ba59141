// Stand-in for the HyperCast library: the statistics of an I_Stats owner, made of named
// SimpleStats leaves and nested I_Stats objects, read and set by XPath.
package hypercast;

import hypercast.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The owner's statistics form one tree: an element named owner.getStatsName() holding, in
 * registration order, one element per entry named by its registered name. A SimpleStats entry
 * holds its value as text; a nested I_Stats entry holds the children of its own tree. XPaths are
 * evaluated against a scratch document whose root is that tree.
 */
public class StatsProcessor {

    private static final int GET = 0, SET = 1, READ_SCHEMA = 2, WRITE_SCHEMA = 3;
    private static final XPath WHOLE_TREE = XmlUtil.createXPath("/*");

    private final I_Stats owner;
    /** Registered name to SimpleStats or I_Stats, in registration order. */
    private final Map<String, Object> entries = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The two flags have no effect in this stand-in. */
    public StatsProcessor(I_Stats owner, boolean b1, boolean b2) {
        this.owner = owner;
    }

    /** Registers stats under name, replacing any entry of that name; a and b have no effect. */
    public void addStatsElement(String name, SimpleStats stats, int a, int b) {
        stats.statisticsName = name;
        entries.put(name, stats);
    }

    /** Registers a nested I_Stats under name, replacing any entry of that name; a and b have no effect. */
    public void addStatsElement(String name, I_Stats stats, int a, int b) {
        entries.put(name, stats);
    }

    /** Removes the entry holding this very object. */
    public void removeStatsElement(Object stats) {
        entries.values().removeIf(v -> v == stats);
    }

    /** Copies, made in doc, of the selected elements. */
    public Element[] getStatsResult(Document doc, XPath xpath) throws HyperCastStatsException {
        return process(GET, doc, xpath, null);
    }

    /** Sets every selected statistic to the text of value; returns the new values. */
    public Element[] setStatsResult(Document doc, XPath xpath, Element value) throws HyperCastStatsException {
        return process(SET, doc, xpath, value);
    }

    /** The read schema of every statistic in the selected elements. */
    public Element[] getReadSchemaResult(Document doc, XPath xpath) throws HyperCastStatsException {
        return process(READ_SCHEMA, doc, xpath, null);
    }

    /** The write schema of every statistic in the selected elements. */
    public Element[] getWriteSchemaResult(Document doc, XPath xpath) throws HyperCastStatsException {
        return process(WRITE_SCHEMA, doc, xpath, null);
    }

    private Element[] process(int op, Document doc, XPath xpath, Element value) throws HyperCastStatsException {
        Map<Node, Object> sources = new IdentityHashMap<>();
        Document scratch = XmlUtil.createDocument();
        scratch.appendChild(buildTree(scratch, sources));
        List<Element> result = new ArrayList<>();
        NodeList selected = XmlUtil.selectNodes(scratch, xpath);
        for (int i = 0; i < selected.getLength(); i++) {
            if (!(selected.item(i) instanceof Element))
                continue;
            Element element = (Element) selected.item(i);
            if (op == GET)
                result.add((Element) doc.importNode(element, true));
            else
                collect(op, doc, xpath, value, element, sources, result);
        }
        return result.toArray(new Element[0]);
    }

    /** The owner's tree in scratch; sources gets each entry's element and what it came from. */
    private Element buildTree(Document scratch, Map<Node, Object> sources) throws HyperCastStatsException {
        Element root = scratch.createElementNS(null, owner.getStatsName());
        List<Map.Entry<String, Object>> snapshot;
        synchronized (entries) {
            snapshot = new ArrayList<>(entries.entrySet());
        }
        for (Map.Entry<String, Object> entry : snapshot) {
            Element element = scratch.createElementNS(null, entry.getKey());
            root.appendChild(element);
            sources.put(element, entry.getValue());
            if (entry.getValue() instanceof SimpleStats leaf) {
                element.setTextContent(leaf.getStats());
            } else {
                // The nested tree's own root is dropped: the registered name wins.
                for (Element nestedRoot : ((I_Stats) entry.getValue()).getStats(scratch, WHOLE_TREE)) {
                    Node part = scratch.importNode(nestedRoot, true);
                    while (part.getFirstChild() != null)
                        element.appendChild(part.getFirstChild());
                }
            }
        }
        return root;
    }

    /**
     * Sets or gets the schema of element: a leaf itself, or through the nested I_Stats it lies in
     * with an XPath relative to the nested tree. Elements that are neither (the root) are skipped
     * by set, and give the schemas of the entries below them.
     */
    private void collect(int op, Document doc, XPath xpath, Element value, Element element,
            Map<Node, Object> sources, List<Element> result) throws HyperCastStatsException {
        String path = "";
        Node ancestor = element;
        while (ancestor instanceof Element && !sources.containsKey(ancestor)) {
            path = "/" + ancestor.getNodeName() + "[" + position((Element) ancestor) + "]" + path;
            ancestor = ancestor.getParentNode();
        }
        Object source = sources.get(ancestor);
        if (source instanceof SimpleStats leaf) {
            if (op == SET) {
                Element newValue = doc.createElementNS(null, element.getNodeName());
                newValue.setTextContent(leaf.setStats(value.getTextContent()));
                result.add(newValue);
            } else {
                add(result, op == READ_SCHEMA ? leaf.getReadSchema(doc, xpath) : leaf.getWriteSchema(doc, xpath));
            }
        } else if (source instanceof I_Stats nested) {
            XPath relative = XmlUtil.createXPath("/" + nested.getStatsName() + path);
            add(result, op == SET ? nested.setStats(doc, relative, value)
                    : op == READ_SCHEMA ? nested.getReadSchema(doc, relative) : nested.getWriteSchema(doc, relative));
        } else if (op != SET) {
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
                if (child instanceof Element)
                    collect(op, doc, xpath, value, (Element) child, sources, result);
        }
    }

    /** 1 plus the number of earlier siblings with element's name. */
    private static int position(Element element) {
        int position = 1;
        for (Node n = element.getPreviousSibling(); n != null; n = n.getPreviousSibling())
            if (n instanceof Element && n.getNodeName().equals(element.getNodeName()))
                position++;
        return position;
    }

    private static void add(List<Element> result, Element[] elements) {
        if (elements != null)
            Collections.addAll(result, elements);
    }
}
