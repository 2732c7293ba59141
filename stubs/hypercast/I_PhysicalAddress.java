// Stand-in for the HyperCast library: the address an adapter sends to and receives at.
package hypercast;

public interface I_PhysicalAddress extends I_UnderlayAddress {
}
