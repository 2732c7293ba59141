// Stand-in for the HyperCast library: what an adapter reports to the overlay above it.
package hypercast;

public interface I_AdapterCallback {

    void messageArrivedFromAdapter(I_Message msg);

    void timerExpired(Object timerIndex);
}
