import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 2: the logo's two stages, the sound prompt, the title and the main menu. */
public class LogoAndSoundPromptTest {

    @Test
    public void logoGivesWayToThePromptAndLeftSoftStartsTheMusic() {
        Phone.startGame();
        long shown = System.currentTimeMillis();
        Phone.waitForState( 57 );
        assertTrue( "two logo stages of 2 s", System.currentTimeMillis() - shown >= 3900 );
        assertNotEquals( Player.STARTED, Phone.musicState() );

        Phone.press( Phone.LEFT_SOFT );
        Phone.waitForState( 51 );
        assertEquals( Player.STARTED, Phone.musicState() );
        Phone.press( '7' );
        Phone.waitForState( 49 );

        // Right soft at the prompt leaves the music off, and the title does not start it.
        Phone.set( "screenState", ( byte ) 57 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 51 );
        assertNotEquals( Player.STARTED, Phone.musicState() );
        assertEquals( true, Phone.get( "soundMuted" ) );
    }
}
