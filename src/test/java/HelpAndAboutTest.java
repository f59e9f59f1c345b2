/*
 * Opens the message box of two main menu entries and checks that each wrapped line fits the screen
 * width in the game's font. The long text must scroll by itself to its last page; the short one
 * must not scroll at all.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Job 5: the entry's text is wrapped to the screen in a message box that scrolls when long. */
public class HelpAndAboutTest {

    /**
     * Turns the ring right entry times from where it rests, then opens that entry and waits for
     * the message box screen (55).
     */
    private static Object open( int entry ) {
        for ( int i = 0; i < entry; i++ ) {
            Phone.turnRing( Phone.RIGHT );
        }
        Phone.press( Phone.SELECT );
        Phone.waitForState( 55 );
        Object box = Phone.get( "messageBox" );
        Font font = ( Font ) Phone.get( "font" );
        for ( String line : ( String[] ) Phone.get( box, "items" ) ) {
            assertTrue( line, font.stringWidth( line ) <= Phone.integer( "screenWidth" ) );
        }
        return box;
    }

    @Test
    public void textIsWrappedAndTheLongOneScrolls() {
        Phone.startGame();
        Phone.toMainMenu( false );

        Object help = open( 2 );
        assertTrue( ( ( String[] ) Phone.get( help, "items" ) ).length > 15 );
        assertEquals( true, Phone.get( help, "scrolling" ) );
        // The last page is reached when topRow equals rowCount minus 15, with at most 15 rows
        // shown at once.
        Phone.waitFor( "the help to scroll to its last page", () -> ( Integer ) Phone.get( help, "topRow" )
            == ( Integer ) Phone.get( help, "rowCount" ) - 15 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 49 );
        // Leaving the message box clears the canvas's messageBox field.
        assertNull( Phone.get( "messageBox" ) );

        Object about = open( 1 );
        assertTrue( ( ( String[] ) Phone.get( about, "items" ) ).length <= 15 );
        assertEquals( false, Phone.get( about, "scrolling" ) );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 49 );
    }
}
