/*
 * MIDlet entry point: the first startApp builds a FootballCanvas and starts its thread, and later
 * starts only show the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	  private static FootballCanvas mainCanvas;
    private static Display display;
	  private static GameMidlet instance;
    public static int startCount = 0;

    protected void startApp() {
	  	// startCount is static, so only the first start builds a canvas.
	  	if ( startCount == 0 ) {
        new FootballCanvas( this ).startThread();
	  		startCount++;
	  	} else {
		  	showCanvas();
		  }
    }

    protected void pauseApp() {
	  }

    protected void destroyApp( boolean unconditional ) {
	  }

    public static void quit() {
	  	instance.destroyApp( true );

	  	instance.notifyDestroyed();
        instance = null;
	  }

    /**
     * Must run before showCanvas or quit, which use display, mainCanvas and instance.
     */
    public void initDisplay() {
	  	instance = this;

        mainCanvas = new FootballCanvas();
        display = Display.getDisplay( this );
	  }

	  public void showCanvas() {
	  	display.setCurrent( mainCanvas );
	  }

	  public void setup() {
	  	initDisplay();
	  }

	  public void resumeCanvas() {
	  	showCanvas();
	  }
}
