package alvevel;

/**
 * A point in space, in meters, as the mobility models use it.
 */
public class Position {

    private final float x, y, z;

    public Position(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Position(Position p) {
        this(p.x, p.y, p.z);
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
}
