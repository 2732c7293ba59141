package alvevel;

/**
 * Straight line at constant speed in a direction picked at random once, reflecting at the same
 * bounds as MobiRandomStep.
 */
class MobiReflectiveLinear implements I_MobilityInterface {

    public String toString() {
        return "Linear Motion";
    }

    private boolean MobilityEnabled = true;
    private float minX = 0.0f, maxX = 800.0f, minY = 0.0f, maxY = 800.0f;
    private float speedX, speedY;
    /**
     * The first call only records the time and returns the position unchanged.
     */
    private float prevTime = -1;

    MobiReflectiveLinear(float adjSpeedFactor) {
        float speed = 5 * adjSpeedFactor;
        double angle = 2.0 * Math.PI * Math.random();
        speedX = (float) (speed * Math.cos(angle));
        speedY = (float) (speed * Math.sin(angle));
    }

    public void mobilityEnable() {
        MobilityEnabled = true;
    }

    public void mobilityDisable() {
        MobilityEnabled = false;
    }

    public Position move(float timeInSecond, Position pos) {
        Position newPos = new Position(pos);
        if (MobilityEnabled && prevTime >= 0) {
            float dt = timeInSecond - prevTime;
            float[] x = reflect(Math.min(Math.max(pos.getX(), minX), maxX) + speedX * dt, minX, maxX);
            float[] y = reflect(Math.min(Math.max(pos.getY(), minY), maxY) + speedY * dt, minY, maxY);
            if (x[1] < 0) speedX = -speedX;
            if (y[1] < 0) speedY = -speedY;
            newPos = new Position(x[0], y[0], 0.0f);
        }
        prevTime = timeInSecond;
        return newPos;
    }

    /**
     * Folds v back into [min, max] as often as it overshoots; the second value is -1 when the
     * direction ends up reversed, e.g. min 0, max 800 and v 810 give 790 and -1.
     */
    private static float[] reflect(float v, float min, float max) {
        float sign = 1;
        while (v < min || v > max) {
            v = (v < min) ? min + (min - v) : max + (max - v);
            sign = -sign;
        }
        return new float[] {v, sign};
    }
}
