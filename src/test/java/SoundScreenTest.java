/*
 * Opens the sound screen from the main menu and checks how '4', '6' and LEFT drive the music
 * player and the soundMuted flag. It then checks that right soft leaves the screen.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 4: '4' turns the music on, '6' off; right soft goes back to the menu. */
public class SoundScreenTest {

    @Test
    public void fourStartsSixStopsRightSoftReturns() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.turnRing( Phone.RIGHT );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 54 );

        Phone.press( '4' );
        assertEquals( Player.STARTED, Phone.musicState() );
        assertEquals( false, Phone.get( "soundMuted" ) );
        Phone.press( '6' );
        assertNotEquals( Player.STARTED, Phone.musicState() );
        assertEquals( true, Phone.get( "soundMuted" ) );
        // LEFT restarts the music just as '4' does.
        Phone.press( Phone.LEFT );
        assertEquals( Player.STARTED, Phone.musicState() );

        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 49 );
    }
}
