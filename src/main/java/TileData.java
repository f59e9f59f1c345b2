/**
 * Holder of tables. Sprite reads animationSteps, boxesA and boxesB from it.
 */
public final class TileData {
    short[] tiles;
    short[][] frameParts;
    short[][] animationSteps;
    byte[] animationLengths;
    byte[][] mirroredBoxesA;
    byte[][] mirroredBoxesB;
    byte[][] boxesA;
    byte[][] boxesB;
}
