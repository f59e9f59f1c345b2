/*
 * Plays the home keeper through keys: walking, diving, catching, charging and kicking, then a
 * goal. Each stage waits on the keeper's sprite state or a canvas flag, and the goal is checked
 * until the ball is reset and play restarts with the kick active.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the home keeper walks, dives, catches, charges and kicks; a goal resets the field. */
public class MatchPlayTest {

    private static int x( Object sprite ) {
        return ( Integer ) Phone.get( sprite, "centerX" );
    }

    private static int state( Object sprite ) {
        return ( Integer ) Phone.get( sprite, "state" );
    }

    @Test
    public void keeperWalksDivesCatchesAndKicksAndAGoalResetsTheField() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.toMatch( 0 );
        Object keeper = Phone.get( "playerSprite" );
        Object ball = Phone.get( "ballSprite" );

        // The running kick is switched off and the keeper made to stand while the match is frozen,
        // so the walk starts from rest.
        Phone.freeze();
        Phone.set( "kickActive", false );
        Phone.setSpriteState( keeper, 0 );
        Phone.unfreeze();
        int start = x( keeper );
        Phone.hold( '4' );
        Phone.pause( 500 );
        assertEquals( 1, state( keeper ) );
        // Holding '4' for 500 ms puts the keeper in state 1 and moves him left by more than two
        // walk steps.
        assertTrue( x( keeper ) < start - 2 * ( Integer ) Phone.get( keeper, "walkSpeed" ) );
        Phone.release( '4' );
        Phone.waitFor( "the keeper to stand", () -> state( keeper ) == 0 );

        start = x( keeper );
        // '3' starts a dive (state 3), which recovers to 0 at least one diveSpeed to the right.
        Phone.press( '3' );
        Phone.waitFor( "the dive", () -> state( keeper ) == 3 );
        Phone.waitFor( "the recovery", () -> state( keeper ) == 0 );
        assertTrue( x( keeper ) >= start + ( Integer ) Phone.get( keeper, "diveSpeed" ) );

        Phone.catchBall();
        // The held ball sits one pixel right of the keeper's centre.
        assertEquals( x( keeper ) + 1, x( ball ) );
        // The first '5' only ends charging; the second kicks the ball upfield (movingDown false)
        // and detaches it.
        Phone.press( '5' );
        assertEquals( true, Phone.get( "powerReleased" ) );
        assertEquals( false, Phone.get( "powerCharging" ) );
        Phone.press( '5' );
        Phone.waitFor( "the kick", () -> ( Boolean ) Phone.get( "kickActive" ) );
        assertEquals( false, Phone.get( "movingDown" ) );
        assertEquals( false, Phone.get( "ballAttached" ) );

        // A fresh score array makes the goal count from 0 to 1.
        Phone.set( "score", new int[2] );
        Phone.shootIntoAwayGoal();
        assertArrayEquals( new int[] { 1, 0 }, ( int[] ) Phone.get( "score" ) );
        // After the goal screen (70), screen 69 shows the ball reset to 88, 104 with no kick; play
        // at 58 then restarts it.
        Phone.waitForState( 69 );
        assertEquals( 88, x( ball ) );
        assertEquals( 104, Phone.get( ball, "centerY" ) );
        assertEquals( false, Phone.get( "kickActive" ) );
        Phone.waitForState( 58 );
        assertEquals( true, Phone.get( "kickActive" ) );
    }
}
