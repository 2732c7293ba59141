package alvevel;

/**
 * A mobility model. Its toString() is the name PhysicalNode.setMobility accepts.
 */
interface I_MobilityInterface {

    /** The position at the given absolute time in seconds, moving on from pos. */
    Position move(float timeInSecond, Position pos);

    void mobilityEnable();

    void mobilityDisable();
}
