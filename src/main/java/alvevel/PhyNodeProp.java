/*
 * Holds a node's position, its mobility model name and speed, and whether it is wired or wireless.
 * Mobility names are converted to and from small integer codes by the static helpers.
 */
package alvevel;

/**
 *  This class represents the physical properties of a node, eg.
 *  Coordinates of position, mobility type and parameters.
 */
 
public class PhyNodeProp {
  float x, y;
  String mobility=null;
  float speed=0;
  boolean wired=true;
  boolean wireless=false;

  public String getMobilityStr(){ return mobility; }
  public int getMobilityNum(){ return getMobilityNum(mobility); }

  /**
   * Codes map as 0 to none, 1 to "Random Motion" and 2 to "Linear Motion", which matches
   * MobiRandomStep.toString; any other code gives null.
   */
  public static String getMobilityStr(int id){
    switch (id) {
      case 0: {return null;}
      case 1: {return "Random Motion"; }
      case 2: {return "Linear Motion"; }
    }
    return null;
  }

  /**
   * A null or unrecognised name gives 0, the same code as no mobility.
   */
  public static int getMobilityNum(String name){
    if (name == null) {return 0; }
    if (name.equals("Random Motion")) { return 1; }
    if (name.equals("Linear Motion")) { return 2; }
    return 0;
  }

  public PhyNodeProp(float x, float y, String mobility, float speed, boolean wired, boolean wireless) {
    this.x = x; this.y = y;
    this.mobility = mobility;
    this.speed = speed;
    this.wired = wired;
    this.wireless = wireless;
  }

  PhyNodeProp(int x, int y) {
    this.x = x; this.y = y;
  }
  public PhyNodeProp(float fx, float fy) { this.x = fx; this.y = fy; }
  /**
   * The cast truncates toward zero, so an x of 12.9 gives 12.
   */
  int GetX() { return (int) x; }
  int GetY() { return (int) y; }
  float GetXF() { return x; }
  float GetYF() { return y; }
  void SetXF(float x) { this.x = x; }
  void SetYF(float y) { this.y = y; }

  void setSpeed(float f1){ speed = f1; }
  void initMobility(String newMobi) { mobility = newMobi; }
}
