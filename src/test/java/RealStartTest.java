import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: without the maker's /_bb the splash check refuses and the MIDlet is destroyed. */
public class RealStartTest {

    @Test
    public void splashCheckDestroysTheMidletWithoutItsResource() {
        try {
            Phone.start( "GameMidlet" );
        } catch ( RuntimeException e ) {
            // MicroEmulator reports that it could not start the MIDlet
        }
        Phone.waitFor( "the MIDlet to be destroyed", () -> !Phone.midlet().getClass().getName().equals( "GameMidlet" ) );
        assertFalse( Phone.current() != null && Phone.current().getClass().getName().equals( "FootballCanvas" )
            && Phone.integer( "initState" ) > 0 );
        Phone.pause( 2500 );
        assertEquals( "org.microemu.app.launcher.Launcher", Phone.midlet().getClass().getName() );
    }
}
