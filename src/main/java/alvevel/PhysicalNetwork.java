package alvevel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import alvevel.event.SimEvent;
import alvevel.gateway.AlvevelGateway;
import alvevel.gui.Evan;
import alvevel.gui.EventWindow;
import alvevel.gui.StatsWindow;

/**
 * The simulated physical network: its nodes, its wired links (a WiredEdge each way), the
 * selection on the display, and every node's next-hop table, rebuilt by Dijkstra after each change
 * of topology.
 */
public abstract class PhysicalNetwork {

    public static Color phyEdgeColor = Color.darkGray;
    public static Color phyNodeColor = Color.black;

    public Vector nodes = new Vector();
    public Vector edges = new Vector();
    /** Nodes running an application. */
    public Vector active_nodes = new Vector();
    /** Nodes running the gateway. */
    public Vector gateway_nodes = new Vector();
    public SimEventProcessor seq;
    /** The TTL of a broadcast; 0 turns broadcasts off. */
    public int multicast_hop_limit = 16;
    /** Messages that reached a node, and radio messages lost to collisions. */
    public long sum_sent;
    public long sum_collision;
    public boolean hasMobileNode;

    private boolean running = true;
    private int lastNodeID;
    private final Vector selected = new Vector();

    /** Starts the application chosen for new nodes on the node; false when it did not. */
    public abstract boolean activateNode(PhysicalNode node);

    /** Stops the node's application or gateway; false when it had none running. */
    public abstract boolean deactivateNode(PhysicalNode node);

    public int nextNodeID() {
        return ++lastNodeID;
    }

    public long simTime() {
        return SimEventProcessor.getSimTime();
    }

    /** While not running, nodes send nothing. */
    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void insertEvent(SimEvent event) {
        SimEventProcessor.insertEvent(event);
    }

    public void clearEvent(SimEvent event) {
        SimEventProcessor.clearEvent(event);
    }

    public long getEvent(SimEvent event) {
        return SimEventProcessor.getEvent(event);
    }

    public Enumeration getPendingEvent() {
        return SimEventProcessor.getPendingEvents();
    }

    public Vector getPhyNodes() {
        return nodes;
    }

    public PhysicalNode addNode(PhyNodeProp prop) {
        PhysicalNode node = new PhysicalNode(prop, this, "node");
        nodes.add(node);
        updateWirelessAdjacency();
        return node;
    }

    public void removeNode(PhysicalNode node) {
        Vector neighbors = new Vector(node.getWiredNeighbors());
        for (int i = 0; i < neighbors.size(); i++)
            unlink(node, (PhysicalNode) neighbors.get(i));
        nodes.remove(node);
        active_nodes.remove(node);
        gateway_nodes.remove(node);
        selected.remove(node);
        updateWirelessAdjacency();
    }

    /** Links two wired nodes, unless they are linked already. */
    public void addEdge(PhysicalNode a, PhysicalNode b, float distance) {
        if (a == b || !a.isWired() || !b.isWired() || a.hasWiredEdge(b))
            return;
        WiredEdge ab = new WiredEdge(a, b, distance);
        WiredEdge ba = new WiredEdge(b, a, distance);
        a.insertWiredEdge(b, ab);
        b.insertWiredEdge(a, ba);
        edges.add(ab);
        edges.add(ba);
        updateRouting();
    }

    public void removeEdge(PhysicalNode a, PhysicalNode b) {
        unlink(a, b);
        updateRouting();
    }

    private void unlink(PhysicalNode a, PhysicalNode b) {
        for (int i = edges.size() - 1; i >= 0; i--) {
            WiredEdge e = (WiredEdge) edges.get(i);
            if ((e.srcNode == a && e.dstNode == b) || (e.srcNode == b && e.dstNode == a)) {
                e.clearMsgs();
                edges.remove(i);
            }
        }
        a.removeWiredEdge(b);
        b.removeWiredEdge(a);
    }

    /** Rebuilds every node's radio neighbours from the positions, then the routes. */
    public void updateWirelessAdjacency() {
        for (int i = 0; i < nodes.size(); i++)
            ((PhysicalNode) nodes.get(i)).updateWirelessNeighbors();
        updateRouting();
    }

    /** Rebuilds every node's next-hop table: Dijkstra over the links from each node. */
    void updateRouting() {
        for (int n = 0; n < nodes.size(); n++) {
            PhysicalNode src = (PhysicalNode) nodes.get(n);
            src.clearRoutingTable();
            PriorityQueue_Dijkstra queue = new PriorityQueue_Dijkstra(nodes.size());
            Hashtable firstHop = new Hashtable();
            Hashtable done = new Hashtable();
            queue.insert(0, src);
            while (!queue.isEmpty()) {
                float length = queue.minKey();
                PhysicalNode u = (PhysicalNode) queue.removeMin();
                done.put(u, u);
                if (u != src)
                    src.insertIntoRoutingTable(u, (PhysicalNode) firstHop.get(u), length);
                Vector neighbors = u.getAllNeighbors();
                Vector distances = u.getAllDistances();
                for (int i = 0; i < neighbors.size(); i++) {
                    PhysicalNode v = (PhysicalNode) neighbors.get(i);
                    float d = length + ((Float) distances.get(i)).floatValue();
                    if (done.containsKey(v) || !nodes.contains(v) || (queue.contains(v) && queue.getKeyOf(v) <= d))
                        continue;
                    queue.setKeyOf(v, d);
                    firstHop.put(v, u == src ? v : firstHop.get(u));
                }
            }
        }
    }

    /** The node nearest to p within near meters, or null. */
    public PhysicalNode findClosest(XYAddress p, int near) {
        PhysicalNode closest = null;
        float best = near;
        for (int i = 0; i < nodes.size(); i++) {
            PhysicalNode node = (PhysicalNode) nodes.get(i);
            float d = node.getAddress().distanceTo(p);
            if (d <= best) {
                closest = node;
                best = d;
            }
        }
        return closest;
    }

    /** Finds the wired link nearest to p within near meters and puts its ends in endPoints. */
    public boolean findClosestLine(XYAddress p, int near, PhysicalNode[] endPoints) {
        boolean found = false;
        float best = near;
        for (int i = 0; i < edges.size(); i++) {
            WiredEdge e = (WiredEdge) edges.get(i);
            XYAddress a = e.srcNode.getAddress();
            XYAddress b = e.dstNode.getAddress();
            float dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
            float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
            float d = p.distanceTo(new XYAddress(a.x + t * dx, a.y + t * dy));
            if (d <= best) {
                best = d;
                endPoints[0] = e.srcNode;
                endPoints[1] = e.dstNode;
                found = true;
            }
        }
        return found;
    }

    /** Selects the node (none for null), adding it to the selection when append is set. */
    public void setSelectedNode(PhysicalNode node, boolean append) {
        if (!append)
            selected.clear();
        if (node != null && !selected.contains(node))
            selected.add(node);
    }

    /** Selects the nodes in the rectangle from one corner to the other. */
    public void setSelectedNodes(XYAddress from, XYAddress to, boolean append) {
        if (!append)
            selected.clear();
        for (int i = 0; i < nodes.size(); i++) {
            PhysicalNode node = (PhysicalNode) nodes.get(i);
            XYAddress a = node.getAddress();
            if (a.x >= from.x && a.x <= to.x && a.y >= from.y && a.y <= to.y && !selected.contains(node))
                selected.add(node);
        }
    }

    public PhysicalNode[] getSelectedNodes() {
        return (PhysicalNode[]) selected.toArray(new PhysicalNode[0]);
    }

    public boolean isNodeSelected(PhysicalNode node) {
        return selected.contains(node);
    }

    /**
     * The first hop from one running node to another over the logical links the running nodes
     * hold, on a path of fewest hops; null when there is none.
     */
    public PhysicalNode getLogicalNextHop(PhysicalNode from, PhysicalNode to) {
        if (from == to || !active_nodes.contains(from))
            return null;
        Hashtable firstHop = new Hashtable();
        LinkedList queue = new LinkedList();
        firstHop.put(from, from);
        queue.add(from);
        while (!queue.isEmpty()) {
            PhysicalNode u = (PhysicalNode) queue.removeFirst();
            Enumeration e = u.getProtocol().getLogicalNeighbor();
            while (e.hasMoreElements()) {
                PhysicalNode v = (PhysicalNode) e.nextElement();
                if (firstHop.containsKey(v) || !active_nodes.contains(v))
                    continue;
                PhysicalNode hop = (u == from) ? v : (PhysicalNode) firstHop.get(u);
                if (v == to)
                    return hop;
                firstHop.put(v, hop);
                queue.add(v);
            }
        }
        return null;
    }

    /** The running nodes with exactly one logical neighbour. */
    public int getNumOfLeaf() {
        int leaves = 0;
        for (int i = 0; i < active_nodes.size(); i++) {
            Enumeration e = ((PhysicalNode) active_nodes.get(i)).getProtocol().getLogicalNeighbor();
            int count = 0;
            for (; e.hasMoreElements(); e.nextElement())
                count++;
            if (count == 1)
                leaves++;
        }
        return leaves;
    }

    /** The pop-up menu for the selected nodes. */
    public PopupMenu getMenus() {
        PopupMenu menu = new PopupMenu();
        String[] labels = {"Start", "Stop", "Restart", "Event History", "Statistics", "Statistics Tree", "Make Gateway"};
        for (int i = 0; i < (SimConfig.hybrid ? labels.length : labels.length - 1); i++) {
            String label = labels[i];
            MenuItem item = new MenuItem(label);
            item.addActionListener(e -> menuAction(label));
            menu.add(item);
        }
        return menu;
    }

    private void menuAction(String label) {
        PhysicalNode[] nodes = getSelectedNodes();
        for (int i = 0; i < nodes.length; i++) {
            PhysicalNode node = nodes[i];
            I_ProtocolInterface protocol = node.getProtocol();
            if (label.equals("Start") && !active_nodes.contains(node) && !gateway_nodes.contains(node))
                activateNode(node);
            else if (label.equals("Stop"))
                deactivateNode(node);
            else if (label.equals("Restart") && (active_nodes.contains(node) || gateway_nodes.contains(node))) {
                protocol.restartProtocol();
                protocol.startProtocol();
            } else if (label.equals("Event History") && protocol != null)
                new EventWindow(protocol).setVisible(true);
            else if (label.equals("Statistics"))
                new StatsWindow(node).setVisible(true);
            else if (label.equals("Statistics Tree")) {
                Frame frame = new Frame("Statistics Tree");
                frame.add(new Evan(frame, node, node.getStatsName()));
                frame.setSize(Evan.FRAME_WIDTH, Evan.FRAME_HEIGHT);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        frame.dispose();
                    }
                });
                frame.setVisible(true);
            } else if (label.equals("Make Gateway"))
                makeGateway(node);
        }
    }

    /** Runs the gateway on a node that runs nothing else, if there is no gateway yet. */
    void makeGateway(PhysicalNode node) {
        if (active_nodes.contains(node) || !gateway_nodes.isEmpty())
            return;
        AlvevelGateway gateway = new AlvevelGateway(node, this);
        node.setProtocol(gateway);
        gateway_nodes.add(node);
        gateway.startProtocol();
    }
}
