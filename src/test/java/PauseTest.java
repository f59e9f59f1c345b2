/*
 * Checks that right soft pauses a running match on screen 68 and stops the music, that the pause
 * holds against time and other keys, and that right soft resumes both. It then hides the canvas
 * behind a Form, which must pause the match by itself.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 11: right soft (or the canvas being hidden) pauses and stops the music; right soft resumes. */
public class PauseTest {

    @Test
    public void rightSoftPausesAndResumesWithMusic() {
        Phone.startGame();
        Phone.toMainMenu( true );
        Phone.toMatch( 0 );
        assertEquals( Player.STARTED, Phone.musicState() );

        Phone.press( Phone.RIGHT_SOFT );
        assertEquals( 68, Phone.state() );
        assertNotEquals( Player.STARTED, Phone.musicState() );
        Phone.pause( 300 );
        // The pause holds for 300 ms, and select does not leave it.
        assertEquals( 68, Phone.state() );
        Phone.press( Phone.SELECT );
        assertEquals( 68, Phone.state() );
        // The music restarts on the key press itself, while the screen may pass through others
        // before play returns to 58.
        Phone.press( Phone.RIGHT_SOFT );
        assertEquals( Player.STARTED, Phone.musicState() );
        Phone.waitFor( "the match to go on", () -> Phone.state() != 68 );

        Phone.waitForState( 58 );
        // The canvas is saved first, since current() returns the Form once it is shown and reads
        // must go through the canvas.
        Displayable canvas = Phone.current();
        Display display = Display.getDisplay( Phone.midlet() );
        display.setCurrent( new Form( "call" ) );
        Phone.waitFor( "the pause", () -> ( ( Number ) Phone.get( canvas, "screenState" ) ).intValue() == 68 );
        assertNotEquals( Player.STARTED, Phone.musicState( canvas ) );
        display.setCurrent( canvas );
        Phone.waitFor( "the canvas", () -> Phone.current() == canvas );
        // Right soft on the shown canvas ends that pause too.
        Phone.press( Phone.RIGHT_SOFT );
        assertNotEquals( 68, Phone.state() );
    }
}
