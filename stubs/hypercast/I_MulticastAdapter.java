// Stand-in for the HyperCast library: an adapter that also sends to every member at once.
package hypercast;

public interface I_MulticastAdapter extends I_UnicastAdapter {

    void sendMulticastMessage(I_Message packet);

    I_PhysicalAddress getMulticastAddress();
}
