// Stand-in for the HyperCast library: an address of the network below the overlay.
package hypercast;

public interface I_UnderlayAddress extends I_NetworkAddress {
}
