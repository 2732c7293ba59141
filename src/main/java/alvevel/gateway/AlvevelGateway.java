package alvevel.gateway;

import hypercast.INETv4TwoPorts;
import hypercast.I_LogicalAddress;
import hypercast.I_Message;

import java.awt.Color;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import alvevel.AlvevelAdapterManager;
import alvevel.PhysicalNetwork;
import alvevel.PhysicalNode;
import alvevel.Protocol;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;
import alvevel.SimPhysicalAddress;
import alvevel.alvevelDebug;
import alvevel.event.SimEvent;
import alvevel.event.SimEventApplMsg;
import alvevel.event.SimEventMsg;
import alvevel.event.SimEventProtocolMsg;
import alvevel.event.SimEventTimer;
import alvevel.history.MessageHistoryEntry;

/**
 * The gateway between the simulation and the network outside it, in hybrid mode. It binds UDP
 * sockets at its own address and at every simulated node's node and socket port. A message that
 * reaches it for an address outside the simulation leaves as one datagram of the message's bytes
 * for that address's node port (msgType 0) or socket port (msgType 1); a broadcast that carries a
 * dstaddr leaves for that address. A datagram that arrives at a node's port enters the simulation
 * from the gateway node to that node; one at the gateway's own address enters as a broadcast. The
 * sockets are read on a timer of the simulation, so whatever comes in goes through its queue.
 */
public class AlvevelGateway extends Protocol {

    public static final Color EXTERNAL_EDGE_COLOR = Color.magenta;
    /** Microseconds between two reads of the sockets. */
    static final long POLL_TIME = 10000;

    /** The logical address outside the simulation that the running nodes reach through here. */
    public I_LogicalAddress fromLA;

    /** The gateway's own address: port 5000 and 5001 of this machine's address. */
    private final SimPhysicalAddress address = AlvevelAdapterManager.createAddress(0, SimConfig.hybridAddress);
    /** The bound sockets by port; a port that could not be bound holds a Port without channel. */
    private final Hashtable ports = new Hashtable();
    private DatagramChannel out;
    private final Object poll = new Object();

    /** A bound port: the node it stands for (null for the gateway's own) and its message type. */
    private static class Port {
        int number;
        DatagramChannel channel;
        PhysicalNode node;
        int msgType;
    }

    /** A message that came in from outside, as the bytes of its datagram. */
    static class Datagram implements I_Message {
        private final byte[] bytes;

        Datagram(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toByteArray() {
            return bytes;
        }

        public String toString() {
            return "Datagram[" + bytes.length + " bytes]";
        }
    }

    public AlvevelGateway(PhysicalNode node, PhysicalNetwork network) {
        super(node, network);
    }

    public String getName() {
        return "Gateway" + (fromLA == null ? "" : ":" + fromLA);
    }

    public String getStatsName() {
        return "Gateway";
    }

    public Color getColor() {
        return EXTERNAL_EDGE_COLOR;
    }

    public int getShape() {
        return 1;
    }

    public void startProtocol() {
        if (out != null)
            return;
        try {
            out = DatagramChannel.open();
        } catch (IOException e) {
            alvevelDebug.errorln("Gateway: can not open a socket: " + e);
            return;
        }
        bind(address.inetAddr.getNodeAdptPort(), null, 0);
        bind(address.inetAddr.getScktAdptPort(), null, 1);
        handleEvent(new SimEventTimer(SimEventProcessor.getSimTime(), this, poll));
    }

    public void stopProtocol() {
        if (out == null)
            return;
        network.clearEvent(new SimEventTimer(0, this, poll));
        close(out);
        out = null;
        for (Enumeration e = ports.elements(); e.hasMoreElements(); )
            close(((Port) e.nextElement()).channel);
        ports.clear();
    }

    public void restartProtocol() {
        stopProtocol();
    }

    private void bind(int portNumber, PhysicalNode owner, int msgType) {
        Port port = new Port();
        port.number = portNumber;
        port.node = owner;
        port.msgType = msgType;
        try {
            port.channel = DatagramChannel.open();
            port.channel.bind(new InetSocketAddress(SimConfig.hybridAddress, portNumber));
            port.channel.configureBlocking(false);
        } catch (IOException e) {
            alvevelDebug.errorln("Gateway: can not bind port " + portNumber + ": " + e);
            close(port.channel);
            port.channel = null;
        }
        ports.put(Integer.valueOf(portNumber), port);
    }

    private static void close(DatagramChannel channel) {
        try {
            if (channel != null)
                channel.close();
        } catch (IOException e) {
            alvevelDebug.errorln("Gateway: " + e);
        }
    }

    /** The poll timer: follows the running nodes' ports, lets datagrams in, and comes again. */
    public void handleEvent(SimEvent event) {
        if (out == null)
            return;
        for (Iterator i = ports.values().iterator(); i.hasNext(); ) {
            Port port = (Port) i.next();
            if (port.node != null && AlvevelAdapterManager.addr_list.get(addressOf(port)) != port.node) {
                close(port.channel);
                i.remove();
            }
        }
        for (Enumeration e = AlvevelAdapterManager.addr_list.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            SimPhysicalAddress a = new SimPhysicalAddress(key);
            PhysicalNode owner = (PhysicalNode) AlvevelAdapterManager.addr_list.get(key);
            if (a.inetAddr != null && !ports.containsKey(Integer.valueOf(a.inetAddr.getNodeAdptPort()))) {
                bind(a.inetAddr.getNodeAdptPort(), owner, 0);
                bind(a.inetAddr.getScktAdptPort(), owner, 1);
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        for (Enumeration e = ports.elements(); e.hasMoreElements(); ) {
            Port port = (Port) e.nextElement();
            try {
                while (port.channel != null && port.channel.receive(buffer) != null) {
                    buffer.flip();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    buffer.clear();
                    letIn(port, bytes);
                }
            } catch (IOException ex) {
                alvevelDebug.errorln("Gateway: " + ex);
            }
        }
        network.insertEvent(new SimEventTimer(SimEventProcessor.getSimTime() + POLL_TIME, this, poll));
    }

    /** The address of the node a port stands for, as AlvevelAdapterManager keys it. */
    private static String addressOf(Port port) {
        int nodePort = port.number - port.msgType;
        return new SimPhysicalAddress(new INETv4TwoPorts(SimConfig.hybridAddress, nodePort, nodePort + 1)).toString();
    }

    private void letIn(Port port, byte[] bytes) {
        Datagram datagram = new Datagram(bytes);
        SimEventMsg msg = port.msgType == 0 ? new SimEventProtocolMsg(node, port.node, datagram)
                : new SimEventApplMsg(node, port.node, datagram);
        msg.srcaddr = address;
        if (port.node != null)
            msg.dstaddr = new SimPhysicalAddress(addressOf(port));
        node.sendMsg(msg);
    }

    /** A message that reached the gateway node: it leaves when it is for an address outside. */
    public void handleMsg(SimEventMsg msg) {
        SimPhysicalAddress to = msg.dstaddr;
        if (out == null || to == null || to.inetAddr == null || AlvevelAdapterManager.addr_list.containsKey(to.toString()))
            return;
        int port = msg.msgType == 0 ? to.inetAddr.getNodeAdptPort() : to.inetAddr.getScktAdptPort();
        try {
            out.send(ByteBuffer.wrap(msg.getHCMessage().toByteArray()), new InetSocketAddress(to.inetAddr.getInetAddress(), port));
        } catch (IOException e) {
            alvevelDebug.errorln("Gateway: can not send to " + to + ": " + e);
            return;
        }
        checkEventListSize();
        MessageHistoryEntry entry = new MessageHistoryEntry(SimEventProcessor.getSimTime(), true, msg, getName(), "@" + to, getDetailedName());
        eventList.add(entry);
        if (SimConfig.log != null)
            SimConfig.log.writeEvent(entry);
    }
}
