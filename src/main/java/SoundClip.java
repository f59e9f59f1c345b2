import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Class for a single sound stream manager.
 */
public final class SoundClip {

    private Player player = null;

    /**
	 * Sound clip constructor.
	 * 
	 * @param fileName
	 *            Audio stream file name.
	 * @param contentType
	 *            Audio stream content type.
	 */
    public SoundClip( String fileName, String contentType ) {
        player = createPlayer( fileName, contentType );
    }

    /**
     * Exceptions are swallowed. The result is null if the stream or player cannot be created, and
     * the unrealized player if only realize fails.
     */
    private Player createPlayer( String fileName, String contentType ) {
	  	Player created = null;

	  	try {
	  		InputStream stream = FootballCanvas.openResource( this.getClass(), fileName );
	  		created = Manager.createPlayer( stream, contentType );
        	created.realize();

	  	} catch ( MediaException mediaException ) {
	  	} catch ( IOException ioException ) {
	  	}

	  	return created;
	  }

    /**
	 * Play the music clip in a loop or continue playback after pause in case
	 * music is not muted by the user.
	 */
    public final void playLoop() {
	  	// The check is skipped when muted, missing or already started, so repeated calls never
	  	// restart a playing clip.
	  	if ( !FootballCanvas.soundMuted && player != null && player.getState() != Player.STARTED ) {
	  		try {
	  			// A loop count of -1 repeats the clip indefinitely.
	  			player.setLoopCount( -1 );
	  			player.start();
	  		} catch ( MediaException mediaException ) {
	  		}
	  	}
	  }

    /**
	 * Stop and rewind the music.
	 */
    public final void stopAndRewind() {
	  	if ( player == null ) {
	  	} else {

	  		try {
	  			player.stop();
	  			// Rewinding to 0 makes the next playLoop start from the beginning rather than
	  			// resume.
	  			player.setMediaTime( 0L );
	  		} catch ( MediaException mediaException ) {
	  		}
	  	}
	  }
}
