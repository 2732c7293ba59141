package alvevel;

import hypercast.INETv4TwoPorts;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * AlvevelAdapterManager acts as an adapter manager for handling subnet
 * address creation for simulator nodes.
 *
 */

public class AlvevelAdapterManager {
    /**
     * Maps an address's toString form to its physical node. It is null until reset() has been
     * called at least once.
     */
    public static Hashtable addr_list;

    /*
     * create HyperCast address from Physical Address
     * In hybrid mode, if the address already exists, the method will throw exception.
     *
     * @return SimPhysicalAddress new unique address based on the physicalAddress integer;
     */
    public static SimPhysicalAddress createAddress(int physicalAddress, InetAddress iPAddress) {
        if (SimConfig.hybrid) {
            // In hybrid mode the ports are derived from the integer. For example, 3 gives node
            // port 5006 and socket port 5007, so neighbouring integers never share a port. A
            // second node asking for the same IP and integer is refused.
            INETv4TwoPorts inetv4TwoPorts = new INETv4TwoPorts(iPAddress, physicalAddress * 2 + 5000, physicalAddress * 2 + 5000 + 1);
            if (addr_list.containsKey(inetv4TwoPorts.toString())) {
                throw new IllegalArgumentException("PhysicalAddress [" + inetv4TwoPorts + "]already allocated to another node");
            }
            return new SimPhysicalAddress(inetv4TwoPorts);
        }

        // Outside hybrid mode there is no duplicate check.
        return new SimPhysicalAddress(physicalAddress);
    }

    /**
     * Creates the table on first use and empties it on every later call.
     */
    public static synchronized void reset() {
        if (addr_list == null)
            addr_list = new Hashtable();
        addr_list.clear();

        return;
    }

    public static synchronized I_PhysicalInterface searchAddress(SimPhysicalAddress address) {
        // A null address finds nothing.
        if (address == null)
            return null;
        return (I_PhysicalInterface) addr_list.get(address.toString());
    }

    /*
     * Searches for an adapter that is assigned to the
     * particular node.
     *
     * @param s
     *            node String
     *
     * @return I_PhysicalInterface adapter associated with node
     */

    public static synchronized I_PhysicalInterface searchAddress(String s) {
        return searchAddress(new SimPhysicalAddress(s));
    }

    /**
     * Removes every key mapped to the same node as this adapter's address, since a node may be
     * registered under more than one key. If the address is not registered, node is null and
     * nothing matches, because a Hashtable holds no null values.
     */
    public static synchronized void removeAdapter(AlvevelAdapter adapter) {
        Object node = addr_list.get(adapter.getPhysicalAddress().toString());
        Enumeration<?> e = addr_list.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            if (addr_list.get(key) == node) {
                addr_list.remove(key);
            }
        }
    }

}
