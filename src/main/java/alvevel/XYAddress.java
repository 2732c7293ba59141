package alvevel;

/**
 * The location of a node on the plane, in meters.
 */
public class XYAddress {

    public float x, y;

    public XYAddress(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Coordinates cut toward zero. */
    public int getX() { return (int) x; }
    public int getY() { return (int) y; }
    public float getXF() { return x; }
    public float getYF() { return y; }

    public float distanceTo(XYAddress a) {
        return (float) Math.sqrt((a.x - x) * (a.x - x) + (a.y - y) * (a.y - y));
    }

    public String toString() {
        return "(" + getX() + "," + getY() + ")";
    }
}
