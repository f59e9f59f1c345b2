/*
 * Opens the main menu with music on, turns the ring left from entry 0 to entry 4 and selects it.
 * It then checks that the MIDlet is replaced, that the old canvas's screenState is -1, that its
 * player has stopped and that the game thread has ended.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 6: menu entry 4 stops the music and the loop, and quits the MIDlet. */
public class ExitTest {

    @Test
    public void exitEntryStopsTheLoopAndDestroysTheMidlet() {
        Phone.startGame();
        Phone.toMainMenu( true );
        // These references are taken before the exit, since current() and the MIDlet change once
        // it is destroyed.
        Object canvas = Phone.current();
        Object player = Phone.get( Phone.get( "music" ), "player" );
        Thread loop = ( Thread ) Phone.get( "gameThread" );
        Phone.turnRing( Phone.LEFT );
        Phone.press( Phone.SELECT );

        Phone.waitFor( "the MIDlet to be destroyed", () -> !Phone.midlet().getClass().getName().equals( "TryMidlet" ) );
        assertEquals( -1, ( ( Number ) Phone.get( canvas, "screenState" ) ).intValue() );
        assertNotEquals( Player.STARTED, ( ( Player ) player ).getState() );
        Phone.waitFor( "the game loop to end", () -> !loop.isAlive() );
    }
}
