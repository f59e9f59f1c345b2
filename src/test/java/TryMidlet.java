/**
 * Starts the game behind the splash's protected-resource check, where finishSplash would go on:
 * initState as the splash leaves it (raised by advanceInitState, then by the splash canvas's
 * hideNotify), then setup() and showCanvas().
 */
public class TryMidlet extends GameMidlet {

    protected void startApp() {
        try {
            java.lang.reflect.Field initState = FootballCanvas.class.getDeclaredField( "initState" );
            initState.setAccessible( true );
            initState.setInt( null, 2 );
        } catch ( Exception e ) {
            throw new RuntimeException( e );
        }
        setup();
        showCanvas();
    }
}
