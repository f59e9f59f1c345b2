import javax.microedition.lcdui.Image;

/**
 * A sprite whose animation state lives in animState: [1] is the animation, [2] its step and [3]
 * the ticks spent in the step, and [0] is the step's frame, read from animationSteps.
 */
public final class Sprite {
    boolean visible;
    public int loopStart;
    int centerX;
    int kind;
    int id;
    int wanderOffset;
    int centerY;
    int skill;
    int diveSpeed;
    int walkSpeed;
    int minOffset;
    int maxOffset;
    int runTicks;
    public int state;
    public int[] order;
    public int[] animState;
    public Image[] images;
    public TileData data;
    byte runDirection;
    public boolean animationDone;
    byte[][] boxesA;
    byte[][] boxesB;

    public Sprite() {
        visible = true;
        animState = new int[4];
        // loopStart is an int copy of animState[0] taken at construction and does not follow later
        // writes to it.
        loopStart = animState[0];
        state = 0;
	  }

    public Sprite( Image[] images, TileData tileData ) {
        visible = true;
        animState = new int[4];
        loopStart = animState[0];
        state = 0;
	  	// order starts as the identity 0..n-1 over the images.
	  	order = new int[images.length];
	  	for ( int i = 0; i < images.length; i++ ) {
      	order[i] = i;
		}

	  	this.images = images;
        data = tileData;
        boxesA = tileData.boxesA;
        boxesB = tileData.boxesB;
	  }

    /**
     * Kinds 0-7 centre the sprite and set diveSpeed. Kinds 8-15 set offsets and leave centerX and
     * diveSpeed unchanged. Other values change only kind and wanderOffset.
     */
    public final void setKind( int kind ) {
      this.kind = kind;
	  	wanderOffset = 0;

        switch( kind ) {
          case 0:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 3;
	  				diveSpeed = 7;
	  				skill = 70;
        		break;
        	case 1:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 4;
	  				diveSpeed = 6;
	  				skill = 75;
        		break;

          case 2:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 3;
	  				diveSpeed = 7;
	  				skill = 80;
        		break;

	  		  case 3:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 2;
	  				diveSpeed = 8;
	  				skill = 75;
        		break;

          case 4:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 5;
	  				diveSpeed = 5;
	  				skill = 70;
    		    break;

          case 5:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 3;
	  				diveSpeed = 6;
	  				skill = 80;
        		break;

          case 6:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 3;
	  				diveSpeed = 5;
	  				skill = 85;
    				break;

	  		  case 7:
            centerX = FootballCanvas.screenWidth / 2;
            walkSpeed = 3;
	  				diveSpeed = 5;
	  				skill = 90;
    				break;

    			case 8:
            walkSpeed = 4;
	  				minOffset = -8;
	  				maxOffset = 8;
	  				skill = 65;
    				break;

    			case 9:
            walkSpeed = 5;
	  				minOffset = -10;
	  				maxOffset = 10;
	  				skill = 60;
    				break;

    			case 10:
            walkSpeed = 3;
	  				minOffset = -6;
        		maxOffset = 6;
	  				skill = 70;
        		break;

          case 11:
            walkSpeed = 4;
        		minOffset = -8;
	  				maxOffset = 8;
	  				skill = 70;
    				break;

          case 12:
            walkSpeed = 3;
	  				minOffset = -6;
	  				maxOffset = 6;
	  				skill = 75;
    				break;

          case 13:
            walkSpeed = 4;
	  				minOffset = -8;
	  				maxOffset = 8;
	  				skill = 75;
    				break;

          case 14:
            walkSpeed = 5;
	  				minOffset = -10;
    			maxOffset = 10;
	  				skill = 75;
        		break;

	  		  case 15:
            walkSpeed = 5;
	  				minOffset = -10;
	  				maxOffset = 10;
    				skill = 80;
        }

	  	// Every kind change restarts at animation 0.
	  	setAnimation( 0 );
	  }

    public final void setAnimation( int animation ) {
      animState[1] = animation;

        animState[2] = 0;
	  	animState[3] = 0;
        // Needs data, which only the two-argument constructor sets. Entries are read in pairs
        // (animState[2] << 1), and & 255 yields 0..255.
        animState[0] = data.animationSteps[animState[1]][animState[2] << 1] & 255;
        animationDone = false;
    }
}
