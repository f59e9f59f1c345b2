final class Params {

    int index;
    int offset;
    int count;

    /**
     * The canvas argument is not used; all fields start at zero.
     */
    Params( FootballCanvas canvas ) {
    }
}
