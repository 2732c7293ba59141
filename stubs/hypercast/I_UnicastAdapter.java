// Stand-in for the HyperCast library: an adapter that sends to one address and keeps timers.
// Timer delays and times are in milliseconds.
package hypercast;

public interface I_UnicastAdapter extends I_Stats {

    void Start();

    void Stop();

    void Stop(long delay);

    void sendUnicastMessage(I_NetworkAddress dst, I_Message packet);

    void setCallback(I_AdapterCallback callback);

    void setTimer(Object index, long delay);

    void clearTimer(Object index);

    long getTimer(Object index);

    long getCurrentTime();

    I_PhysicalAddress getPhysicalAddress();

    I_PhysicalAddress createPhysicalAddress(byte[] bytes, int start);

    I_PhysicalAddress createPhysicalAddress(String s);

    I_PhysicalAddress createPhysicalAddress();

    int getPhysicalAddressSize();

    I_UnderlayAddress createUnderlayAddress(byte[] bytes, int start);

    I_UnderlayAddress createUnderlayAddress(String s);

    I_UnderlayAddress createUnderlayAddress();

    int getUnderlayAddressSize();

    boolean Reset(Object obj);

    Object getInfo();

    void close();
}
