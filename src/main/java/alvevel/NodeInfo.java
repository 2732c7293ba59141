package alvevel;

/**
* This class holds the protocol, application and security setting entries of a node.
*/

public class NodeInfo {

    // A link to a Protocol entry of the node
    public ProtocolEntry protocol;
    
    // A link to an Application entry. This entry incapsulates application type and it's parameters
    public ApplicationEntry application;
    
    // A link to a Security setting entry of the node
    public SecuritySettingEntry security;

}
