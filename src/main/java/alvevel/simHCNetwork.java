package alvevel;

import hypercast.HyperCastConfig;
import hypercast.I_LogicalAddress;
import hypercast.I_PhysicalAddress;
import hypercast.util.XmlUtil;

/**
 * The physical network whose nodes run overlay applications: each running node has its own
 * physical address, config and application, registered in AlvevelAdapterManager.
 */
public class simHCNetwork extends PhysicalNetwork {

    // the parts of a node's name on the display
    public boolean displayNodeProtocol = false;
    public boolean displayNodeLogicalAddress = true;
    public boolean displayNodePhysicalAddress = true;
    public boolean displaySecuritySetting = false;

    /** What newly started nodes run. */
    public ApplicationEntry application;
    public ProtocolEntry protocol;
    public SecuritySettingEntry security;

    public simHCNetwork() {
        AlvevelAdapterManager.reset();
        if (!SimConfig.applications.isEmpty())
            application = (ApplicationEntry) SimConfig.applications.get(0);
        if (!SimConfig.protocols.isEmpty())
            protocol = (ProtocolEntry) SimConfig.protocols.get(0);
        if (!SimConfig.securities.isEmpty())
            security = (SecuritySettingEntry) SimConfig.securities.get(0);
    }

    /**
     * Gives the node an address that no other node holds and a new instance of its application
     * (the chosen one for a node that never ran one), and starts it.
     */
    public boolean activateNode(PhysicalNode node) {
        if (active_nodes.contains(node) || gateway_nodes.contains(node))
            return false;
        try {
            if (node.nodeInfo.application == null) {
                node.nodeInfo.application = application;
                node.nodeInfo.protocol = protocol;
                node.nodeInfo.security = security;
            }
            SimPhysicalAddress address = freeAddress();
            AlvevelAdapterManager.addr_list.put(address.toString(), node);
            HyperCastConfig config = node.nodeInfo.protocol.config.copy();
            config.setTextAttribute(XmlUtil.createXPath("/Public/*/*/PhysicalAddress"), address.toString());
            AlvevelHyperCastAppl p = node.nodeInfo.application.createApplication(config);
            p.setNetwork(this);
            node.setProtocol(p);
            active_nodes.add(node);
            p.startProtocol();
            return true;
        } catch (Exception e) {
            alvevelDebug.errorln("can not start the application on node " + node.id + ": " + e);
            e.printStackTrace();
            return false;
        }
    }

    /** The first address, counting from 1, that no node holds. */
    private SimPhysicalAddress freeAddress() {
        for (int n = 1; ; n++) {
            try {
                SimPhysicalAddress address = AlvevelAdapterManager.createAddress(n, SimConfig.hybridAddress);
                if (!AlvevelAdapterManager.addr_list.containsKey(address.toString()))
                    return address;
            } catch (IllegalArgumentException e) {
                // held by another node in hybrid mode
            }
        }
    }

    public boolean deactivateNode(PhysicalNode node) {
        I_ProtocolInterface p = node.getProtocol();
        if (p == null || !(active_nodes.contains(node) || gateway_nodes.contains(node)))
            return false;
        p.stopProtocol();
        active_nodes.remove(node);
        gateway_nodes.remove(node);
        if (p instanceof AlvevelHyperCastAppl)
            AlvevelAdapterManager.removeAdapter(((AlvevelHyperCastAppl) p).getNodeAdapter());
        return true;
    }

    /** The physical address a logical address was made from. */
    public I_PhysicalAddress getPhysicalAddress(I_LogicalAddress address) {
        return new SimPhysicalAddress(address.toByteArray(), 0);
    }
}
