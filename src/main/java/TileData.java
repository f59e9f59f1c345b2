/**
 * Holder of tables. Sprite reads shortRowsAlt, byteRowsB and byteRowsC from it.
 */
public final class TileData {
    short[] shortValues;
    short[][] shortRows;
    short[][] shortRowsAlt;
    byte[] byteValues;
    byte[][] byteRows;
    byte[][] byteRowsAlt;
    byte[][] byteRowsB;
    byte[][] byteRowsC;
}
