/*
 * Starts a match and walks through the system menu. Freezing stops the music and animation until
 * SELECT resumes them, and entry 1 sets soundMuted so music stays off after unfreezing. Entry 2
 * returns to the title, and entry 3 destroys the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 12: left soft stops the music and freezes the match; each entry does what it says. */
public class SystemMenuTest {

    @Test
    public void resumeSoundExitAndQuit() {
        Phone.startGame();
        Phone.toMainMenu( true );
        Phone.toMatch( 0 );

        Phone.freeze();
        assertNotEquals( Player.STARTED, Phone.musicState() );
        assertEquals( false, Phone.get( "animationEnabled" ) );
        // The ball sprite's centerY is read before and after a 300 ms pause; an unchanged value
        // shows the frozen match is not moving.
        int ballY = ( Integer ) Phone.get( Phone.get( "ballSprite" ), "centerY" );
        Phone.pause( 300 );
        assertEquals( ballY, Phone.get( Phone.get( "ballSprite" ), "centerY" ) );
        Phone.press( Phone.SELECT );
        assertEquals( Player.STARTED, Phone.musicState() );
        assertEquals( true, Phone.get( "animationEnabled" ) );

        Phone.chooseInSystemMenu( 1 );
        assertEquals( 61, Phone.state() );
        assertEquals( true, Phone.get( "soundMuted" ) );
        Phone.unfreeze();
        assertNotEquals( Player.STARTED, Phone.musicState() );

        Phone.chooseInSystemMenu( 2 );
        Phone.titleToMainMenu();
        Phone.toMatch( 0 );
        // The canvas is kept before quitting so its screenState can still be read once
        // Phone.midlet() is no longer a TryMidlet.
        Object canvas = Phone.current();
        Phone.chooseInSystemMenu( 3 );
        Phone.waitFor( "the MIDlet to be destroyed", () -> !Phone.midlet().getClass().getName().equals( "TryMidlet" ) );
        assertEquals( -1, ( ( Number ) Phone.get( canvas, "screenState" ) ).intValue() );
    }
}
