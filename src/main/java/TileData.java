/**
 * Holder of tables. Sprite reads frameData, primaryTiles and secondaryTiles from it.
 */
public final class TileData {
    short[] shortValues;
    short[][] shortTable;
    short[][] frameData;
    byte[] byteValues;
    byte[][] byteTable;
    byte[][] extraTable;
    byte[][] primaryTiles;
    byte[][] secondaryTiles;
}
