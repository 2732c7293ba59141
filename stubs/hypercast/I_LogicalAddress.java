// Stand-in for the HyperCast library: a member's address in the overlay.
package hypercast;

public interface I_LogicalAddress extends I_NetworkAddress {
}
