/*
 * Checks the fixed-point helpers against double maths. Values convert with toFixed and toInt, and
 * each result is divided by ONE to compare it as a real number, covering sine and cosine at key
 * angles, rounding, exact multiplication and overflow.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15's fixed-point maths, 24 fraction bits, which places the main menu's ring. */
public class FixedMathTest {

    /**
     * One in the fixed format as a double, so raw / ONE gives the real value.
     */
    private static final double ONE = 1 << 24;

    /**
     * Goes from degrees to fixed, then to fixed radians, then through sine, then back to a double.
     */
    private static double sine( int degrees ) {
        return FixedMath.sine( FixedMath.degreesToRadians( FixedMath.toFixed( degrees ) ) ) / ONE;
    }

    private static double cosine( int degrees ) {
        return FixedMath.cosine( FixedMath.degreesToRadians( FixedMath.toFixed( degrees ) ) ) / ONE;
    }

    @Test
    public void sineAndCosineAtTheQuadrantEdges() {
        int[] degrees = { 0, 90, 180, 270, 360, -90, 45, 135, 225, 315 };
        for ( int d : degrees ) {
            assertEquals( "sin " + d, Math.sin( Math.toRadians( d ) ), sine( d ), 1e-5 );
            assertEquals( "cos " + d, Math.cos( Math.toRadians( d ) ), cosine( d ), 1e-5 );
        }
    }

    @Test
    public void toIntRoundsHalfAwayFromZero() {
        // 2.5 rounds to 3 and -2.5 to -3, while 2.4 rounds to 2 and -2.4 to -2.
        assertEquals( 3, FixedMath.toInt( FixedMath.toFixed( 5 ) / 2 ) );
        assertEquals( -3, FixedMath.toInt( -FixedMath.toFixed( 5 ) / 2 ) );
        assertEquals( 2, FixedMath.toInt( FixedMath.toFixed( 24 ) / 10 ) );
        assertEquals( -2, FixedMath.toInt( -FixedMath.toFixed( 24 ) / 10 ) );
        // The ring's radius of 40 at 90 degrees lands straight above the centre.
        long up = FixedMath.degreesToRadians( FixedMath.toFixed( 90 ) );
        // A radius of 40 times cos 90 must round to exactly 0, so no small error leaks into the x
        // offset.
        assertEquals( 0, FixedMath.toInt( FixedMath.multiply( FixedMath.toFixed( 40 ), FixedMath.cosine( up ) ) ) );
        assertEquals( 40, FixedMath.toInt( FixedMath.multiply( FixedMath.toFixed( 40 ), FixedMath.sine( up ) ) ) );
    }

    @Test
    public void multiplyKeepsFractionsAndReportsOverflow() {
        // 1.5 × 2.5 is exactly 3.75 and the tolerance is 0, so multiply may lose no fraction bits
        // here.
        assertEquals( 3.75, FixedMath.multiply( FixedMath.toFixed( 3 ) / 2, FixedMath.toFixed( 5 ) / 2 ) / ONE, 0 );
        assertEquals( -3.75, FixedMath.multiply( -FixedMath.toFixed( 3 ) / 2, FixedMath.toFixed( 5 ) / 2 ) / ONE, 0 );
        // 800000.5 squared is about 6.4e11, and times 2^24 that is about 1.07e19, past
        // Long.MAX_VALUE (about 9.22e18), so the product must throw ArithmeticException rather
        // than wrap.
        long big = FixedMath.toFixed( 800000 ) + ( 1 << 23 );
        try {
            FixedMath.multiply( big, big );
            fail( "overflow" );
        } catch ( ArithmeticException expected ) {
        }
    }
}
