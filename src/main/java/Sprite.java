import javax.microedition.lcdui.Image;

/**
 * A sprite whose frame state lives in params: params[1] is the frame, params[2] and params[3] are
 * reset per frame, and params[0] comes from shortRowsAlt.
 */
public final class Sprite {
    boolean visible;
    public int param0;
    int centerX;
    int kind;
    int id;
    int phase;
    int timer;
    int speed;
    int frames;
    int spread;
    int offsetX;
    int offsetY;
    int dx;
    public int index;
    public int[] order;
    public int[] params;
    public Image[] images;
    public TileData data;
    byte flag;
    public boolean dirty;
    byte[][] tilesA;
    byte[][] tilesB;

    public Sprite() {
        visible = true;
        params = new int[4];
        // param0 is an int copy taken at construction and does not follow later writes to
        // params[0].
        param0 = params[0];
        index = 0;
	  }

    public Sprite( Image[] images, TileData tileData ) {
        visible = true;
        params = new int[4];
        param0 = params[0];
        index = 0;
	  	// order starts as the identity 0..n-1 over the images.
	  	order = new int[images.length];
	  	for ( int i = 0; i < images.length; i++ ) {
      	order[i] = i;
		}

	  	this.images = images;
        data = tileData;
        tilesA = tileData.byteRowsB;
        tilesB = tileData.byteRowsC;
	  }

    /**
     * Kinds 0-7 centre the sprite and set frames. Kinds 8-15 set offsets and leave centerX and
     * frames unchanged. Other values change only kind and phase.
     */
    public final void setKind( int kind ) {
      this.kind = kind;
	  	phase = 0;

        switch( kind ) {
          case 0:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 3;
	  				frames = 7;
	  				speed = 70;
        		break;
        	case 1:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 4;
	  				frames = 6;
	  				speed = 75;
        		break;

          case 2:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 3;
	  				frames = 7;
	  				speed = 80;
        		break;

	  		  case 3:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 2;
	  				frames = 8;
	  				speed = 75;
        		break;

          case 4:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 5;
	  				frames = 5;
	  				speed = 70;
    		    break;

          case 5:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 3;
	  				frames = 6;
	  				speed = 80;
        		break;

          case 6:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 3;
	  				frames = 5;
	  				speed = 85;
    				break;

	  		  case 7:
            centerX = FootballCanvas.screenWidth / 2;
            spread = 3;
	  				frames = 5;
	  				speed = 90;
    				break;

    			case 8:
            spread = 4;
	  				offsetX = -8;
	  				offsetY = 8;
	  				speed = 65;
    				break;

    			case 9:
            spread = 5;
	  				offsetX = -10;
	  				offsetY = 10;
	  				speed = 60;
    				break;

    			case 10:
            spread = 3;
	  				offsetX = -6;
        		offsetY = 6;
	  				speed = 70;
        		break;

          case 11:
            spread = 4;
        		offsetX = -8;
	  				offsetY = 8;
	  				speed = 70;
    				break;

          case 12:
            spread = 3;
	  				offsetX = -6;
	  				offsetY = 6;
	  				speed = 75;
    				break;

          case 13:
            spread = 4;
	  				offsetX = -8;
	  				offsetY = 8;
	  				speed = 75;
    				break;

          case 14:
            spread = 5;
	  				offsetX = -10;
    			offsetY = 10;
	  				speed = 75;
        		break;

	  		  case 15:
            spread = 5;
	  				offsetX = -10;
	  				offsetY = 10;
    				speed = 80;
        }

	  	// Every kind change restarts at frame 0.
	  	setFrame( 0 );
	  }

    public final void setFrame( int frame ) {
      params[1] = frame;

        params[2] = 0;
	  	params[3] = 0;
        // Needs data, which only the two-argument constructor sets. Entries are read in pairs
        // (params[2] << 1), and & 255 yields 0..255.
        params[0] = data.shortRowsAlt[params[1]][params[2] << 1] & 255;
        dirty = false;
    }
}
