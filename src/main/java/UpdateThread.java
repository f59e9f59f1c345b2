/**
 * Construction starts a separate thread that runs run(), loading the assets for
 * FootballCanvas.nextState into the owner canvas.
 */
final class UpdateThread extends Thread {
    private FootballCanvas owner;
    private Thread worker;

    public UpdateThread( FootballCanvas canvas ) {
	  	owner = canvas;
	  	worker = new Thread( this );
	  	worker.start();
	  }

    public final void run() {
        owner.loadScreenAssets( FootballCanvas.nextState );
	  }
}
