/*
 * Moves a node randomly inside an 800-unit box: each call to move draws a fresh random velocity on
 * every axis, scales it by the time since the previous call, and mirrors any overshoot back inside
 * the bounds. The first call after construction only records the time and returns the position
 * unchanged.
 */
package alvevel;

class MobiRandomStep implements I_MobilityInterface {

    public String toString() {
        return "Random Motion";
    }

    private boolean MobilityEnabled;
    // movement bounds
    private float minX, maxX, minY, maxY, minZ, maxZ;
    // current speed of the node
    private float speedX, speedY, speedZ;
    private float speed;
    /**
     * Holds the time passed to the previous move call, so each step covers only the interval since
     * then.
     */
    private float prevTime = -1; // (-1) for no previous move

    MobiRandomStep() {
      init();
    }
    MobiRandomStep(float adjSpeedFactor) {
        init();
        // The base speed of 5 is multiplied by the factor, e.g. 0.5 gives a maximum of 2.5 units
        // per second per axis.
        speed *= adjSpeedFactor;
    }
    void init(){
      speed = 5;
      minX = 0.0f; maxX = 800.0f;
      minY = 0.0f; maxY = 800.0f;
      minZ = 0.0f; maxZ = 800.0f;
      MobilityEnabled = true;
    }

    public void mobilityEnable() {
        MobilityEnabled = true;
    }
    public void mobilityDisable() {
        MobilityEnabled = false;
    }
    public Position move(float delayInSecond, Position Pos) {
        Position newPos;  float newX, newY, newZ;

            // Disabled nodes and the first call return a copy of the position, while prevTime is
            // still updated below.
            if (MobilityEnabled && (prevTime >=0)) { // not a disabled or new node ?

                float currX = Pos.getX(); float currY = Pos.getY(); float currZ = Pos.getZ();
                // if newly out of bound, set to bound first
                if (currX < minX) {currX = minX ; }
                if (currX > maxX) {currX = maxX;}
                if (currY < minY) {currY = minY;}
                if (currY > maxY) {currY = maxY;}
                if (currZ < minZ) {currZ = minZ;}
                if (currZ > maxZ) {currZ = maxZ;}
		// Each axis gets a speed in [-speed, speed); with speed 5 and a random value of 0.75 this
		// is 5*2*0.25 = 2.5.
		speedX = (float)(speed*2.0f*(Math.random()-0.5));
		speedY = (float)(speed*2.0f*(Math.random()-0.5));
		speedZ = (float)(speed*2.0f*(Math.random()-0.5));
                newX = currX + speedX*(delayInSecond-prevTime);
                newY = currY + speedY*(delayInSecond-prevTime);
                newZ = currZ + speedZ*(delayInSecond-prevTime);
                // Overshoot is mirrored off the bound, e.g. maxX 800 and newX 805 gives 795, and
                // that axis's speed is flipped.
                if (newX < minX ) {newX = minX +(minX - newX); speedX=-speedX;}
                if (newX > maxX ) {newX = maxX +(maxX - newX); speedX=-speedX; }
                if (newY < minY ) {newY = minY +(minY - newY); speedY=-speedY; }
                if (newY > maxY ) {newY = maxX +(maxY - newY); speedY=-speedY;}
                if (newZ < minZ ) {newZ = minZ +(minZ - newZ); speedZ=-speedZ; }
                if (newZ > maxZ ) {newZ = maxZ +(maxZ - newZ); speedZ=-speedZ; }
                newPos = new Position(newX, newY, 0.0f);
            } else {
                    newPos = new Position(Pos);
            }
            prevTime = delayInSecond;
        return newPos;
    }



}
