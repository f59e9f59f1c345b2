import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: the ring of five icons turns with the selection, and fire opens each entry. */
public class MainMenuTest {

    private static int selected() {
        return ( Integer ) Phone.call( Phone.get( "mainMenu" ), "selectedIndex" );
    }

    private static void turn( int key, int selection, int target ) {
        Phone.press( key );
        assertEquals( target, Phone.integer( "menuTarget" ) );
        Phone.waitForRing();
        assertEquals( selection, selected() );
        assertEquals( target, Phone.integer( "menuScroll" ) );
    }

    @Test
    public void ringTurnsWithTheSelectionAndFireOpensEachEntry() {
        Phone.startGame();
        Phone.toMainMenu( false );
        turn( Phone.RIGHT, 1, -72 );
        // While the ring turns, keys are ignored.
        Phone.press( Phone.RIGHT );
        Phone.press( Phone.RIGHT );
        Phone.waitForRing();
        assertEquals( 2, selected() );
        while ( selected() != 0 ) {
            Phone.press( '4' );
            Phone.waitForRing();
        }
        turn( Phone.LEFT, 4, Phone.integer( "menuTarget" ) + 72 );
        turn( Phone.RIGHT, 0, Phone.integer( "menuTarget" ) - 72 );

        Phone.press( Phone.SELECT );
        Phone.waitForState( 74 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.titleToMainMenu();

        turn( Phone.RIGHT, 1, -72 );
        Phone.press( '5' );
        Phone.waitForState( 54 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 49 );

        turn( Phone.RIGHT, 2, -144 );
        Phone.press( Phone.LEFT_SOFT );
        Phone.waitForState( 55 );
        Phone.press( Phone.RIGHT_SOFT );
        Phone.waitForState( 49 );

        turn( Phone.RIGHT, 3, -216 );
        Phone.press( Phone.SELECT );
        Phone.waitForState( 55 );
    }
}
