/*
 * Walks a new career from the continue menu through team select (67) and lineup select (59) into a
 * timed match (58). Along the way it checks how the grid moves, which teams meet, that the away
 * lineup changes over time, and how the clock and the keeper are set up for the first game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: new career, team select, lineup select, then 90 minutes against the first opponent. */
public class CareerStartTest {

    /**
     * Calls the menu object's selectedIndex method by reflection; the caller names the canvas
     * field that holds the menu.
     */
    private static int selected( String menu ) {
        return ( Integer ) Phone.call( Phone.get( menu ), "selectedIndex" );
    }

    @Test
    public void teamAndLineupSelectStartTheCareer() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.toContinueMenu();
        assertEquals( true, Phone.get( "continueGame" ) );
        // Right soft steps back to the mode menu (74), whose selection is still on mode 2, so
        // select reopens the continue menu (75) and a further select opens team select (67).
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 74 );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 75 );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 67 );

        // Team 0 meets opponent 1 first; right soft steps back to team select.
        Phone.press( Phone.SELECT );
        Phone.waitForState( 59 );
        assertEquals( 0, Phone.integer( "homeTeam" ) );
        assertEquals( 1, Phone.integer( "awayTeam" ) );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 67 );

        // Eight teams on a 2 x 4 grid: moves stay in their row.
        Phone.press( Phone.LEFT );
        assertEquals( 0, selected( "teamMenu" ) );
        Phone.press( Phone.DOWN );
        Phone.press( Phone.RIGHT );
        assertEquals( 5, selected( "teamMenu" ) );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 59 );
        assertEquals( 5, Phone.integer( "homeTeam" ) );
        // Team 0 drew opponent 1 and team 5 draws 0, so the first opponent is never the home team.
        assertEquals( 0, Phone.integer( "awayTeam" ) );

        // A seeded Random makes the lineup changes repeatable; sampling every 20 ms until
        // tickCounter reaches 60 must see more than one away lineup.
        Phone.set( "random", new java.util.Random( 5 ) );
        java.util.Set<Object> opponentLineups = new java.util.HashSet<>();
        while ( Phone.integer( "tickCounter" ) < 60 ) {
            opponentLineups.add( Phone.get( "awayLineup" ) );
            Phone.pause( 20 );
        }
        assertTrue( opponentLineups.size() > 1 );
        Phone.press( Phone.DOWN );
        Phone.press( Phone.RIGHT );
        // From 0, down then right lands on 3, so the lineup grid is two columns wide.
        assertEquals( 3, selected( "lineupMenu" ) );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 58 );
        assertEquals( 3, Phone.integer( "homeLineup" ) );
        // At least 89 minutes are left, because one tick may already have passed.
        assertTrue( Phone.integer( "minutesLeft" ) >= 89 );
        assertEquals( true, Phone.get( "timerEnabled" ) );
        assertEquals( 0, Phone.integer( "awayTeam" ) );
        // The keeper sprite's kind follows the home team, 5, and the away team is still 0.
        assertEquals( 5, Phone.get( Phone.get( "playerSprite" ), "kind" ) );
    }
}
