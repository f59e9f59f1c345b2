import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless phone, with the game on its MIDlet
 * class path, presses keys as the emulator does and reads or sets the game's fields by reflection.
 */
final class Phone {

    private Phone() {
    }

    static void start( String midletClass ) {
        System.setProperty( "java.awt.headless", "true" );
        String appClassPath = new File( "target/classes" ).getAbsolutePath() + File.pathSeparator
            + new File( "target/test-classes" ).getAbsolutePath();
        org.microemu.app.Headless.main( new String[] { "--resizableDevice", "240", "320", "--appclasspath",
            appClassPath, midletClass } );
    }

    /** Starts behind the splash check, on the logo. */
    static void startGame() {
        start( "TryMidlet" );
        waitFor( "the logo", () -> state() == 50 );
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static Class<?> gameClass( String name ) {
        try {
            return Class.forName( name, true, midlet().getClass().getClassLoader() );
        } catch ( ClassNotFoundException e ) {
            throw new AssertionError( e );
        }
    }

    private static Field field( Class<?> type, String name ) throws NoSuchFieldException {
        for ( Class<?> c = type; c != null; c = c.getSuperclass() ) {
            try {
                Field f = c.getDeclaredField( name );
                f.setAccessible( true );
                return f;
            } catch ( NoSuchFieldException e ) {
                // look further up
            }
        }
        throw new NoSuchFieldException( name );
    }

    /** A field of the game canvas (static or not), or of another object of the game. */
    static Object get( Object owner, String name ) {
        try {
            return field( owner.getClass(), name ).get( owner );
        } catch ( Exception e ) {
            throw new AssertionError( e );
        }
    }

    static void set( Object owner, String name, Object value ) {
        try {
            field( owner.getClass(), name ).set( owner, value );
        } catch ( Exception e ) {
            throw new AssertionError( e );
        }
    }

    static Object get( String name ) {
        return get( current(), name );
    }

    static void set( String name, Object value ) {
        set( current(), name, value );
    }

    static int integer( String name ) {
        return ( ( Number ) get( name ) ).intValue();
    }

    static int state() {
        Displayable d = current();
        return d != null && d.getClass().getName().equals( "FootballCanvas" ) ? integer( "screenState" ) : -100;
    }

    static Object call( Object owner, String name, Object... args ) {
        try {
            for ( Class<?> c = owner.getClass(); c != null; c = c.getSuperclass() ) {
                for ( Method m : c.getDeclaredMethods() ) {
                    if ( m.getName().equals( name ) && m.getParameterCount() == args.length ) {
                        m.setAccessible( true );
                        return m.invoke( owner, args );
                    }
                }
            }
        } catch ( Exception e ) {
            throw new AssertionError( e );
        }
        throw new AssertionError( "no method " + name );
    }

    /** A key press and release, as the emulator delivers them to the current canvas. */
    static void press( int keyCode ) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed( keyCode );
        display.keyReleased( keyCode );
        pause( 100 );
    }

    static void hold( int keyCode ) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( keyCode );
    }

    static void release( int keyCode ) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased( keyCode );
    }

    static void pause( long ms ) {
        try {
            Thread.sleep( ms );
        } catch ( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor( String what, Condition condition ) {
        long end = System.currentTimeMillis() + 20000;
        while ( !condition.holds() ) {
            if ( System.currentTimeMillis() > end ) {
                throw new AssertionError( "timed out waiting for " + what + " (screen " + state() + ")" );
            }
            pause( 20 );
        }
    }

    static void waitForState( int screen ) {
        waitFor( "screen " + screen, () -> state() == screen );
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** From the logo, without its wait, through the sound prompt and the title to the main menu. */
    static void toMainMenu( boolean music ) {
        set( "splashStage", 2 );
        waitForState( 57 );
        press( music ? LEFT_SOFT : RIGHT_SOFT );
        titleToMainMenu();
    }

    /** Waits for the title, then any key opens the main menu. */
    static void titleToMainMenu() {
        waitForState( 51 );
        press( SELECT );
        waitForState( 49 );
    }

    /** Turns the main menu's ring one step and waits until it settles. */
    static void turnRing( int key ) {
        press( key );
        waitForRing();
    }

    static void waitForRing() {
        waitFor( "the ring to settle", () -> !( Boolean ) get( "inputLocked" ) );
    }

    /** From the main menu's first entry to the career's continue menu (mode 2). */
    static void toContinueMenu() {
        press( SELECT );
        waitForState( 74 );
        press( UP );
        press( SELECT );
        waitForState( 75 );
    }

    /** From the main menu's first entry, mode 0 (no clock) or 1 (90 minutes) to the match. */
    static void toMatch( int mode ) {
        press( SELECT );
        waitForState( 74 );
        for ( int i = 0; i < mode; i++ ) {
            press( DOWN );
        }
        press( SELECT );
        waitForState( 58 );
    }

    /** From the main menu's first entry: new career, the given team, lineup 0, then the match. */
    static void toCareerMatch( int team ) {
        toContinueMenu();
        press( SELECT );
        waitForState( 67 );
        for ( int i = 0; i < team; i++ ) {
            press( RIGHT );
        }
        press( SELECT );
        waitForState( 59 );
        press( SELECT );
        waitForState( 58 );
    }

    static int resultOptions() {
        return ( Integer ) get( get( "resultMenu" ), "itemCount" );
    }

    /** Opens the system menu, where the match stands still, so fields can be set at once. */
    static void freeze() {
        press( LEFT_SOFT );
        waitForState( 61 );
    }

    /** Opens the system menu and picks the given entry. */
    static void chooseInSystemMenu( int entry ) {
        freeze();
        for ( int i = 0; i < entry; i++ ) {
            press( DOWN );
        }
        press( SELECT );
    }

    /** Resumes the match; it may leave 58 at once, as the next tick decides. */
    static void unfreeze() {
        press( RIGHT_SOFT );
    }

    static void setSpriteState( Object sprite, int state ) {
        call( current(), "setSpriteState", sprite, state );
    }

    /** Drops the ball onto the standing home keeper, who catches it. */
    static void catchBall() {
        freeze();
        Object keeper = get( "playerSprite" );
        Object ball = get( "ballSprite" );
        setSpriteState( keeper, 0 );
        set( ball, "centerX", get( keeper, "centerX" ) );
        set( ball, "centerY", 140 );
        set( "velocityX", 0 );
        set( "velocityY", 4 );
        set( "movingDown", true );
        set( "kickActive", true );
        set( "ballTouchable", false );
        unfreeze();
        waitFor( "the keeper to catch the ball", () -> ( Boolean ) get( "ballAttached" )
            && ( Integer ) get( keeper, "state" ) == 2 && ( Boolean ) get( "powerCharging" ) );
    }

    /** Sends the ball over the away goal line. */
    static void shootIntoAwayGoal() {
        freeze();
        set( get( "ballSprite" ), "centerY", 25 );
        set( "movingDown", false );
        set( "kickActive", true );
        unfreeze();
        waitForState( 70 );
    }

    /** Runs the clock out with the given score. */
    static void endMatch( int home, int away ) {
        freeze();
        set( "score", new int[] { home, away } );
        set( "minutesLeft", 0 );
        set( "secondsLeft", 0 );
        unfreeze();
        waitFor( "time over", () -> state() == 71 || state() == 65 || state() == 53 );
    }

    static int musicState() {
        return musicState( current() );
    }

    static int musicState( Object canvas ) {
        Object player = get( get( canvas, "music" ), "player" );
        return ( ( javax.microedition.media.Player ) player ).getState();
    }
}
