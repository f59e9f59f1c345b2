import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: time over leads to the result screen, whose options follow the result and the mode. */
public class TimeOverAndResultsTest {

    private static void backToMainMenu() {
        Phone.press( Phone.SELECT );
        Phone.titleToMainMenu();
    }

    /** The system menu's third entry leaves the match for the main menu. */
    private static void leaveMatch() {
        Phone.chooseInSystemMenu( 2 );
        Phone.titleToMainMenu();
    }

    @Test
    public void resultOptionsReplayNextOpponentAndTheWinScreen() {
        Phone.startGame();
        Phone.toMainMenu( false );

        // Outside the career every result offers only the main menu.
        Phone.toMatch( 1 );
        Phone.endMatch( 1, 0 );
        Phone.waitForState( 65 );
        assertEquals( 1, Phone.resultOptions() );
        assertEquals( 9, Phone.get( Phone.get( "playerSprite" ), "state" ) );
        backToMainMenu();

        // Career loss: main menu only.
        Phone.toCareerMatch( 2 );
        Phone.endMatch( 0, 1 );
        assertEquals( 71, Phone.state() );
        Phone.waitForState( 65 );
        assertEquals( 1, Phone.resultOptions() );
        assertEquals( 8, Phone.get( Phone.get( "playerSprite" ), "state" ) );
        backToMainMenu();

        // A draw replay left for the main menu: the next match starts at 0:0 and goes on after a goal.
        Phone.toCareerMatch( 2 );
        Phone.endMatch( 1, 1 );
        Phone.waitForState( 65 );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 58 );
        leaveMatch();
        Phone.toMatch( 0 );
        assertArrayEquals( new int[] { 0, 0 }, ( int[] ) Phone.get( "score" ) );
        Phone.shootIntoAwayGoal();
        Phone.waitForState( 58 );
        leaveMatch();

        // Career draw: the replay keeps the score and the next goal decides.
        Phone.toCareerMatch( 2 );
        Phone.endMatch( 2, 2 );
        Phone.waitForState( 65 );
        assertEquals( 2, Phone.resultOptions() );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 58 );
        assertArrayEquals( new int[] { 2, 2 }, ( int[] ) Phone.get( "score" ) );
        assertEquals( false, Phone.get( "timerEnabled" ) );
        Phone.shootIntoAwayGoal();
        Phone.waitForState( 65 );
        assertArrayEquals( new int[] { 3, 2 }, ( int[] ) Phone.get( "score" ) );

        // Career win: next opponent, save, main menu.
        assertEquals( 3, Phone.resultOptions() );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 59 );
        assertEquals( 1, Phone.integer( "awayTeam" ) );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 58 );

        // Past the last opponent the win screen shows, and any key returns to the main menu.
        Phone.set( "awayTeam", 7 );
        Phone.endMatch( 1, 0 );
        Phone.waitForState( 53 );
        backToMainMenu();
    }
}
