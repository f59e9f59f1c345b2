import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: items go into the kicking side's slots, and the holding keeper uses them. */
public class ItemsTest {

    /**
     * Places an item of the given type two pixels from the ball while no kick is active. The
     * ball's direction decides the side: moving up credits home (slot row 0), moving down credits
     * away (row 1).
     */
    private static void pickUp( int type, boolean ballMovingDown ) {
        Phone.freeze();
        Object ball = Phone.get( "ballSprite" );
        Object item = Phone.get( "itemSprite" );
        Phone.set( "kickActive", false );
        Phone.set( "ballTouchable", false );
        Phone.set( "movingDown", ballMovingDown );
        Phone.set( ball, "centerX", 60 );
        Phone.set( ball, "centerY", 120 );
        Phone.setSpriteState( item, type );
        Phone.set( item, "centerX", 62 );
        Phone.set( item, "centerY", 118 );
        Phone.set( "itemType", type );
        Phone.set( "itemCountdown", 60 );
        Phone.unfreeze();
    }

    @Test
    public void itemsFillTheSlotsAndEachTypeDoesItsWork() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.toMatch( 0 );
        int[][] slots = ( int[][] ) Phone.get( "effectSlots" );

        pickUp( 3, false );
        Phone.waitFor( "the home pick-up", () -> slots[0][0] == 3 );
        // A collected item is parked off screen at x -100.
        assertEquals( -100, Phone.get( Phone.get( "itemSprite" ), "centerX" ) );
        pickUp( 5, true );
        Phone.waitFor( "the away pick-up", () -> slots[1][0] == 5 );
        // The away pick-up leaves the home slot's item in place.
        assertEquals( 3, slots[0][0] );

        // Slots are filled by hand once the keeper holds the ball; keys 1 to 3 use home slots 0 to
        // 2.
        Phone.catchBall();
        slots[1][0] = 0;
        slots[0][0] = 5;
        slots[0][1] = 2;
        slots[0][2] = 3;
        Phone.press( '1' );
        // Type 5 sets curveSpeed to 3.
        assertEquals( 3, Phone.get( "curveSpeed" ) );
        Phone.press( '2' );
        // Type 2 fills the power to the first powerMax entry and releases it at once.
        assertEquals( Phone.get( "powerValue" ), ( ( int[] ) Phone.get( "powerMax" ) )[0] );
        assertEquals( true, Phone.get( "powerReleased" ) );
        Phone.press( '3' );
        // Type 3 adds time; in this untimed match the clock was 0, so at least 4 minutes shows
        // that it did.
        assertTrue( Phone.integer( "minutesLeft" ) >= 4 );
        // Each item is removed from its slot once used.
        assertArrayEquals( new int[] { 0, 0, 0 }, slots[0] );

        // Red card: pick an away outfield player and send him off.
        slots[0][0] = 4;
        slots[0][2] = 1;
        Phone.press( '1' );
        Phone.waitForState( 72 );
        // Three away outfield players are offered as targets.
        assertEquals( 2, ( ( int[] ) Phone.get( "remainingTargets" ) )[1] );
        Object[] targets = ( Object[] ) Phone.get( "targets" );
        assertEquals( 3, targets.length );
        // '6' steps right from 0 to 1; then '4' twice steps left from 1 to 0 and wraps round to 2.
        Phone.press( '6' );
        assertEquals( 1, Phone.integer( "targetIndex" ) );
        Phone.press( '4' );
        Phone.press( '4' );
        assertEquals( 2, Phone.integer( "targetIndex" ) );
        // '5' confirms the pick; the sent-off sprite's kind is the away team plus 8, and it turns
        // invisible before play resumes at 58.
        Phone.press( '5' );
        Object sentOff = ( ( java.util.Vector<?> ) Phone.get( "sprites" ) ).elementAt( ( Integer ) Phone.get( targets[2], "spriteId" ) );
        assertEquals( Phone.integer( "awayTeam" ) + 8, Phone.get( sentOff, "kind" ) );
        Phone.waitFor( "the player to leave", () -> !( Boolean ) Phone.get( sentOff, "visible" ) );
        Phone.waitForState( 58 );

        // The special shot flies straight into the away goal.
        Phone.set( "waitCounter", 0 );
        // Slot 2's type 1 shot enters state 64 with velocityY 15 and ends in a home goal (70).
        Phone.press( '3' );
        Phone.waitForState( 64 );
        assertEquals( 15, Phone.integer( "velocityY" ) );
        Phone.waitForState( 70 );
        assertEquals( 1, ( ( int[] ) Phone.get( "score" ) )[0] );
    }
}
