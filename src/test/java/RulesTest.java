/*
 * Loads a match once, stops its game thread and then calls the game's own methods by reflection,
 * so each rule is checked with no loop running beside it. It covers grid navigation and scrolling,
 * the selection reaching the listener, sprite data loading, box collisions and one ball step at a
 * time.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, through the game's own code: grid navigation, sprite data, boxes
 * and the ball. The match is loaded, then its loop is stopped so each rule runs alone.
 */
public class RulesTest {

    /**
     * The match canvas kept from setup; every test reads and writes it directly, because the loop
     * no longer runs.
     */
    private static Object canvas;

    @BeforeClass
    public static void loadAMatchAndStopItsLoop() {
        Phone.startGame();
        Phone.toMainMenu( false );
        Phone.toMatch( 0 );
        Phone.freeze();
        canvas = Phone.current();
        Thread loop = ( Thread ) Phone.get( "gameThread" );
        Phone.set( "screenState", ( byte ) -1 );
        Phone.waitFor( "the loop to stop", () -> !loop.isAlive() );
    }

    /**
     * Builds an image GridMenu with empty image slots and the given item count, rows and columns.
     */
    private static Object grid( int items, int rows, int columns ) throws Exception {
        Constructor<?> make = Phone.gameClass( "GridMenu" ).getConstructor( Image[].class, int.class, int.class,
            int.class, int.class );
        return make.newInstance( new Image[items], 4, 4, rows, columns );
    }

    /**
     * Sends each key to handleKey in order and returns the selection after the last one.
     */
    private static int key( Object grid, int... keys ) {
        for ( int k : keys ) {
            Phone.call( grid, "handleKey", k );
        }
        return ( Integer ) Phone.call( grid, "selectedIndex" );
    }

    @Test
    public void gridMovesWrapOrStayInTheirRow() throws Exception {
        Object ring = grid( 5, 1, 5 );
        // On a 1 × 5 grid, left from 0 goes to 4, right goes back to 0, and '6' acts as right.
        assertEquals( 4, key( ring, Phone.LEFT ) );
        assertEquals( 0, key( ring, Phone.RIGHT ) );
        assertEquals( 1, key( ring, '6' ) );

        Object teams = grid( 8, 2, 4 );
        // On this 2 × 4 grid with wrap set, moves stop at the edges: left at 0 stays, right stops
        // at 3, down goes to 7 and stays there, left stops at 4, '2' acts as up to 0, and up at
        // the top stays.
        Phone.set( teams, "wrap", true );
        assertEquals( 0, key( teams, Phone.LEFT ) );
        assertEquals( 3, key( teams, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT ) );
        assertEquals( 7, key( teams, Phone.DOWN ) );
        assertEquals( 7, key( teams, Phone.DOWN ) );
        assertEquals( 4, key( teams, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT ) );
        assertEquals( 0, key( teams, '2' ) );
        assertEquals( 0, key( teams, Phone.UP ) );

        Object modes = grid( 3, 3, 1 );
        // On a 3 × 1 grid, up from 0 goes to 2 and down from 2 goes back to 0.
        assertEquals( 2, key( modes, Phone.UP ) );
        assertEquals( 0, key( modes, Phone.DOWN ) );

        // Without wrap, up from the top row and left from the first item go to the last row, also
        // when every row is visible.
        Object fewRows = grid( 4, 3, 2 );
        assertEquals( 2, key( fewRows, Phone.UP ) );
        assertEquals( 0, Phone.get( fewRows, "topRow" ) );
        // reset sets the selection back to 0; then left from item 0 goes to 3, the last item.
        Phone.call( fewRows, "reset" );
        assertEquals( 3, key( fewRows, Phone.LEFT ) );
        assertEquals( 0, Phone.get( fewRows, "topRow" ) );

        // Three items in two columns: the fourth cell lies past the end.
        Object odd = grid( 3, 2, 2 );
        // Right to 1, then down to the cell after the third item, which holds nothing, gives -1.
        assertEquals( -1, key( odd, Phone.RIGHT, Phone.DOWN ) );
    }

    @Test
    public void textGridScrollsItsTopRow() throws Exception {
        String[] lines = new String[20];
        java.util.Arrays.fill( lines, "line" );
        Constructor<?> make = Phone.gameClass( "GridMenu" ).getConstructor( String.class, String[].class, int.class,
            int.class, int.class, int.class, int.class );
        // A GridMenu of 20 text lines in one column.
        Object text = make.newInstance( null, lines, -2, 5, 15, 1, 176 );
        key( text, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN );
        assertEquals( 0, Phone.get( text, "topRow" ) );
        assertEquals( 8, key( text, Phone.DOWN ) );
        assertEquals( 1, Phone.get( text, "topRow" ) );
        assertEquals( 0, key( text, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP ) );
        assertEquals( 0, Phone.get( text, "topRow" ) );
        assertEquals( 19, key( text, Phone.UP ) );
        assertEquals( 5, Phone.get( text, "topRow" ) );
        // '8' acts as down: from 19 it wraps to 0 and the view returns to the top.
        assertEquals( 0, key( text, '8' ) );
        assertEquals( 0, Phone.get( text, "topRow" ) );

        Phone.set( text, "scrolling", true );
        for ( int i = 0; i < 19 * 6; i++ ) {
            Phone.call( text, "scrollTick" );
        }
        assertEquals( 5, Phone.get( text, "topRow" ) );
    }

    @Test
    public void fireReportsTheSelectionToTheListener() throws Exception {
        Object menu = grid( 4, 4, 1 );
        // Installs a 4-item grid as the canvas's systemMenu, so choosing an entry reaches the
        // canvas as the listener.
        Phone.set( canvas, "systemMenu", menu );
        boolean muted = ( Boolean ) Phone.get( canvas, "soundMuted" );
        // Choosing entry 1 with '5' flips soundMuted.
        key( menu, Phone.DOWN, '5' );
        assertEquals( !muted, Phone.get( canvas, "soundMuted" ) );
        // With enabled set to false, select is ignored and the flag keeps its value.
        Phone.set( menu, "enabled", false );
        key( menu, Phone.SELECT );
        assertEquals( !muted, Phone.get( canvas, "soundMuted" ) );
    }

    private static Object load( String path ) {
        // loadSpriteData returns the parsed sprite data object, or null when the resource is
        // missing.
        return Phone.call( canvas, "loadSpriteData", path );
    }

    @Test
    public void spriteDataHoldsTheBoxesOfEachLayout() {
        Object ball = load( "/Image/football.bin" );
        byte[][] boxes = ( byte[][] ) Phone.get( ball, "boxesA" );
        byte[][] mirrored = ( byte[][] ) Phone.get( ball, "mirroredBoxesA" );
        assertNull( Phone.get( ball, "boxesB" ) );
        // Each mirrored box is the box flipped about the vertical axis: for example {-3, -3, 5, 3}
        // becomes {-5, -3, 3, 3}, so left and right swap with their signs while top and bottom
        // stay.
        for ( int i = 0; i < boxes.length; i++ ) {
            assertArrayEquals( new byte[] { ( byte ) -boxes[i][2], boxes[i][1], ( byte ) -boxes[i][0], boxes[i][3] },
                mirrored[i] );
        }
        // The first box is not symmetric, so the loop above would catch a copy that was left
        // unmirrored.
        assertNotEquals( boxes[0][0], mirrored[0][0] );

        Object player = load( "/Image/qiuyuan0.bin" );
        // The field player has only B boxes, ten of them, and ten animation steps; the keeper has
        // both sets.
        assertNull( Phone.get( player, "boxesA" ) );
        assertEquals( 10, ( ( byte[][] ) Phone.get( player, "boxesB" ) ).length );
        assertEquals( 10, ( ( short[][] ) Phone.get( player, "animationSteps" ) ).length );

        Object keeper = load( "/Image/goalKeeper0.bin" );
        assertNotNull( Phone.get( keeper, "boxesA" ) );
        assertNotNull( Phone.get( keeper, "boxesB" ) );

        assertNull( load( "/Image/missing.bin" ) );
    }

    private static boolean colliding( Object a, Object b ) {
        return ( Boolean ) Phone.call( canvas, "isColliding", a, b );
    }

    private static void place( Object sprite, int x, int y ) {
        Phone.set( sprite, "centerX", x );
        Phone.set( sprite, "centerY", y );
    }

    @Test
    public void boxesHitWhenTheirEdgesTouch() {
        Object ball = Phone.get( canvas, "ballSprite" );
        Object keeper = Phone.get( canvas, "playerSprite" );
        Phone.setSpriteState( ball, 0 );
        Phone.setSpriteState( keeper, 0 );
        byte[] ballBox = ( ( byte[][] ) Phone.get( ball, "boxesA" ) )[0];
        byte[] keeperBox = ( ( byte[][] ) Phone.get( keeper, "boxesB" ) )[0];
        place( keeper, 88, 188 );
        // Putting the ball's centre x at 88 + keeperLeft - ballRight lays its right edge exactly
        // on the keeper's left edge, so touching counts as a hit and one pixel further left
        // misses.
        place( ball, 88 + keeperBox[0] - ballBox[2], 170 );
        assertTrue( colliding( ball, keeper ) );
        place( ball, 87 + keeperBox[0] - ballBox[2], 170 );
        assertFalse( colliding( ball, keeper ) );
        // In the same way the ball's top edge lies on the keeper's bottom edge: that hits, and one
        // pixel lower misses.
        place( ball, 88, 188 + keeperBox[3] - ballBox[1] );
        assertTrue( colliding( ball, keeper ) );
        place( ball, 88, 189 + keeperBox[3] - ballBox[1] );
        assertFalse( colliding( ball, keeper ) );

        Object indicator = Phone.get( canvas, "speedSprite" );
        Phone.setSpriteState( indicator, 0 );
        place( indicator, 88, 188 );
        place( ball, 88, 188 );
        // Even at the same centre, the ball does not collide with the speed indicator.
        assertFalse( colliding( ball, indicator ) );
    }

    /**
     * Sets the ball's position, velocity and direction flags, and screen 58, before a single
     * updateBall step.
     */
    private static void ball( int x, int y, int vx, int vy, boolean left, boolean down ) {
        place( Phone.get( canvas, "ballSprite" ), x, y );
        Phone.set( canvas, "velocityX", vx );
        Phone.set( canvas, "velocityY", vy );
        Phone.set( canvas, "curvingLeft", left );
        Phone.set( canvas, "movingDown", down );
        Phone.set( canvas, "screenState", ( byte ) 58 );
    }

    private static void updateBall() {
        Phone.call( canvas, "updateBall" );
    }

    @Test
    public void ballScoresBouncesAndTurnsDown() {
        Object b = Phone.get( canvas, "ballSprite" );
        Phone.set( canvas, "score", new int[2] );
        // Moving up from y 29 at speed 5 crosses the away goal line: home scores, the screen goes
        // to 70, awayScored stays false, and the ball is left at 29.
        ball( 88, 29, 0, 5, false, false );
        updateBall();
        assertArrayEquals( new int[] { 1, 0 }, ( int[] ) Phone.get( canvas, "score" ) );
        assertEquals( 70, Phone.integer( "screenState" ) );
        assertEquals( false, Phone.get( canvas, "awayScored" ) );
        assertEquals( 29, Phone.get( b, "centerY" ) );

        // Moving down from 194 reaches the home goal, so away scores and awayScored is set.
        ball( 88, 194, 0, 5, false, true );
        updateBall();
        assertArrayEquals( new int[] { 1, 1 }, ( int[] ) Phone.get( canvas, "score" ) );
        assertEquals( true, Phone.get( canvas, "awayScored" ) );

        // From 193 the ball moves to 193 + 5 = 198 with no goal and play stays at 58, so one pixel
        // less than the scoring case keeps it in play.
        ball( 88, 193, 0, 5, false, true );
        updateBall();
        assertEquals( 58, Phone.integer( "screenState" ) );
        assertEquals( 198, Phone.get( b, "centerY" ) );

        // At x 8 curving left with vx 4, the ball moves to 4 and curvingLeft flips off; at 168
        // moving right, it flips on.
        ball( 8, 120, 4, 2, true, false );
        updateBall();
        assertEquals( 4, Phone.get( b, "centerX" ) );
        assertEquals( false, Phone.get( canvas, "curvingLeft" ) );
        ball( 168, 120, 4, 2, false, false );
        updateBall();
        assertEquals( true, Phone.get( canvas, "curvingLeft" ) );

        // During the special shot (64), the ball at x 20, y 55 turns down, lastTouchedId is
        // cleared to -1, play returns to 58 and the ball sprite takes state 1.
        ball( 20, 55, 0, 4, false, false );
        Phone.set( canvas, "screenState", ( byte ) 64 );
        Phone.set( canvas, "lastTouchedId", 3 );
        updateBall();
        assertEquals( true, Phone.get( canvas, "movingDown" ) );
        assertEquals( -1, Phone.get( canvas, "lastTouchedId" ) );
        assertEquals( 58, Phone.integer( "screenState" ) );
        assertEquals( 1, Phone.get( b, "state" ) );

        // The same height at x 88 in plain play (58) does not turn the ball down.
        ball( 88, 55, 0, 4, false, false );
        updateBall();
        assertEquals( false, Phone.get( canvas, "movingDown" ) );
    }
}
