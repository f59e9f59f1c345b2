/*
 * Sets the match clock while the system menu holds the match still, then samples it every 5 ms. It
 * checks the step size before and during the last minute, and that running out ends a timed match
 * on screen 71 with zero time left.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The match clock: 4 s a tick, 8 s a tick in the last minute, time over when it runs out. */
public class ClockTest {

    private static void setClock( int minutes, int seconds ) {
        // Writes happen only while the match stands still, so no tick can fall between setting the
        // minutes and setting the seconds.
        Phone.freeze();
        Phone.set( "minutesLeft", minutes );
        Phone.set( "secondsLeft", seconds );
        Phone.unfreeze();
    }

    @Test
    public void clockRunsDownAndEndsTheTimedMatch() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.toMatch( 1 );

        setClock( 2, 59 );
        while ( Phone.integer( "minutesLeft" ) > 1 || Phone.integer( "secondsLeft" ) > 40 ) {
            int seconds = Phone.integer( "secondsLeft" );
            // From 59 seconds, 4-second steps give 55, 51, 47 and so on, so 59 minus any reading
            // is divisible by 4.
            assertEquals( "4 s a tick: " + seconds, 0, ( 59 - seconds ) % 4 );
            Phone.pause( 5 );
        }

        setClock( 0, 59 );
        while ( Phone.state() == 58 ) {
            int seconds = Phone.integer( "secondsLeft" );
            // Zero is allowed on its own, because (59 - 0) % 8 is 3.
            assertTrue( "8 s a tick: " + seconds, seconds == 0 || ( 59 - seconds ) % 8 == 0 );
            Phone.pause( 5 );
        }
        assertEquals( 71, Phone.state() );
        assertEquals( 0, Phone.integer( "minutesLeft" ) );
        assertEquals( 0, Phone.integer( "secondsLeft" ) );
    }
}
