/**
 * Holds a sprite id and an x, y position; the canvas argument is not stored.
 */
final class Params {

    int spriteId;
    int y;
    int x;

    Params( FootballCanvas canvas ) {
    }
}
