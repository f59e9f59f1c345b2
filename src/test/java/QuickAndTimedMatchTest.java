/*
 * Starts a mode 0 match and a mode 1 match from the main menu and checks the opponent and the
 * clock of each. It leaves the first match through the system menu's exit, which goes back by way
 * of the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: mode 0 plays with no clock, mode 1 for 90 minutes, both against a random opponent. */
public class QuickAndTimedMatchTest {

    /**
     * The opponent differs from the home team, and the sprite list holds nine sprites.
     */
    private static void checkOpponent() {
        assertNotEquals( Phone.integer( "homeTeam" ), Phone.integer( "awayTeam" ) );
        assertEquals( 9, ( ( java.util.Vector<?> ) Phone.get( "sprites" ) ).size() );
    }

    @Test
    public void modeZeroHasNoClockAndModeOneRunsNinetyMinutes() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 74 );
        Phone.press( Phone.SELECT );
        // Mode 0 passes through screens 76 and 69 before play starts at 58.
        Phone.waitForState( 76 );
        Phone.waitForState( 69 );
        Phone.waitForState( 58 );
        checkOpponent();
        // After 1.5 s the match is still on, with the clock at 0:00 and disabled, so an untimed
        // match never reaches time over.
        Phone.pause( 1500 );
        assertEquals( 58, Phone.state() );
        assertEquals( 0, Phone.integer( "minutesLeft" ) );
        assertEquals( 0, Phone.integer( "secondsLeft" ) );
        assertEquals( false, Phone.get( "timerEnabled" ) );

        // Back through the system menu's exit to the main menu.
        Phone.freeze();
        // Two downs in the system menu reach its exit entry.
        Phone.press( Phone.DOWN );
        Phone.press( Phone.DOWN );
        Phone.press( Phone.SELECT );
        Phone.titleToMainMenu();

        Phone.toMatch( 1 );
        checkOpponent();
        assertEquals( true, Phone.get( "timerEnabled" ) );
        Phone.waitFor( "the clock to run", () -> Phone.integer( "minutesLeft" ) < 90 );
        // One tick gone still leaves at least 88 minutes.
        assertTrue( Phone.integer( "minutesLeft" ) >= 88 );
    }
}
