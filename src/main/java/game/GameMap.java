/*
 * Keeps one chapter's scrolling map: a map image, parallel per-building arrays (position, size,
 * state, image, name, id) and, for each building, a list of scripted MenuItem events with a cursor
 * into it. The constructor sets the view size and allocates the arrays, then setBuildingInfo fills
 * each slot and addEvent or addMovieEvent append to that slot's script. handleKey moves
 * currentIndex among buildings whose state is non-zero, and setMode(1) sets targetPos so that each
 * paint call steps viewPos toward it and then drops back to mode 0. FIRE walks the current
 * building's script through runNextEvent, which hands each item to PortalClient or
 * PlaybackController and calls enterBuilding once the script is used up. Each construction
 * registers the object as the static instance and rewrites the static viewSize and viewOrigin
 * arrays.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {
    private int			mode;				// 0 = stationary, 1 = scrolling to the target
    private int			currentIndex;		// index of the building under the cursor
	private Image		mapImage;			// the image for the map
	
 	/**
 	 * Static, so each construction overwrites it, and the latest map's width and height apply to
 	 * every reader of this array.
 	 */
 	public static	int[]		viewSize	= { 170, 128 };
	/**
	 * Width and height of one balloon frame; paint shifts chapterImage left by (stage - 1) * 29
	 * pixels, so the image is a row of 29-pixel frames and the clip shows one of them.
	 */
	private int	[]		overlaySize	= { 29, 82 };
	/**
	 * Start position of the balloon overlay; paint subtracts frameCounter * waveSpeed from the y
	 * value, so the overlay rises from here.
	 */
	private int	[]		overlayPos	= { 140, 160 + VGirlCanvas.softKeyBox[1] };
	
	/**
	 * The x value centres the view on a 176-pixel-wide screen: (176 - 170) / 2 = 3; the y value
	 * starts the view below the soft key box.
	 */
	public static	int[]		viewOrigin	= { ( 176 - viewSize[0] ) / 2, VGirlCanvas.softKeyBox[1] };
	
    /**
     * All building arrays are indexed by slot, which is setBuildingInfo's one-based index minus
     * one, not by building id.
     */
    private int           [][]	buildingPos;		// The map's building positions
	private int	[][]	buildingSize;					// The map's building size
	private int           []	buildingState;		// 0 = inactive, 1 = red frame, 2 = green frame, 3 = current event
    private int           []	buildingIds;		// The building ids, so we dont mix the wrong ids up
    private int           []	buildingFlags;
    private String        []	buildingNames;		// The names of each building, used for the hint
    private Image	      []	buildingImages;	    // The images of the buildings matching above
    private Vector	      []	buildingEvents;		// The list of events for each building
    private Image			chapterImage;
    /**
     * Per slot, the position in buildingEvents of the next item runNextEvent will run;
     * enterBuilding and startMap set it back to 0.
     */
    private int				[]			eventCursor;
    /**
     * Maps a building id (Integer) to its zero-based slot (Integer); only setBuildingState reads
     * it.
     */
    private Hashtable		idToIndex;

    // Animation controls
    private int			 scrollSpeed;		// Controls how fast the map scrolls
	/**
	 * paint draws the map's top-left corner at viewOrigin + viewSize/2 - viewPos, so viewPos (85,
	 * 64) in a 170x128 view lines the map's corner up with the view's corner.
	 */
	private int			 []viewPos;				// Controls where the map is centered
	private int			 []targetPos;			// Controls where the map is centering to
	/**
	 * Slot drawn blinking; it can lag behind currentIndex, and setMode(0) or the key handlers
	 * bring the two back together.
	 */
	private int			 selectedBuilding;
	
	private static GameMap instance;			// singleton instance
	
    /**
     * Incremented once at the end of each paint; it drives the 5-frame blink phases, the balloon
     * climb and dialog timing.
     */
    private int			frameCounter;
    public int			chapter;			// chapter id.
	/**
	 * Passed to GameEngine.drawBoxText when the canvas is in mode 503.
	 */
	private int			textSpeed = 0;
	private Image		arrowIcon;
	
	/**
	 * Pixels per sway step; paint multiplies it by the repeating offsets 0, 1, 2, 1.
	 */
	private int			waveStep = 2;
	/**
	 * Pixels the balloon overlay rises per frame.
	 */
	private int			waveSpeed = 3;
	
	// chapter 3 stuff
	private String[]	dialogLines = new String[1];			// current dialog lines
	private String		speaker = "Kai";
	private int			dialogStartFrame;
	/**
	 * Each wrapped dialog line stays on screen for this many frames.
	 */
	private int			framesPerLine = 30;
	/**
	 * Starts at the face image height plus 2; paintDialog raises it when two text lines need more
	 * room.
	 */
	private int			dialogHeight;
	private Image		faceImage;
	// end chapter 3 stuff
	
	static
	{
		int[] fullSize = { 340, 256 };
	}
	
	
	/**
	 * Creating a map replaces any earlier static instance. In chapter 3 a failed image load leaves
	 * chapterImage or faceImage null, which turns off the balloon overlay or setDialog, because
	 * both check for null first.
	 */
	public GameMap(int chapterId, int numBuildings, byte[] mapImageData)
	{
	    frameCounter = 0;
		chapter = chapterId;
		instance = this;
		if ( chapter == 3) {
			viewSize[0] = 170;
			viewSize[1] = 160;
			try {
				chapterImage = Image.createImage("/Chapter_Balloons.png");
				faceImage = Image.createImage("/boys1.png");
				// The 2 extra pixels leave a one-pixel border around the face, which paintDialog
				// draws at x+1, y+1.
				dialogHeight = faceImage.getHeight() + 2;
			} catch (Exception e) {
			}
			
		}
		else {
			viewSize[0] = 170;
			viewSize[1] = 128;
		}
	             
		// Recomputed because viewSize was just rewritten; with width 170 the left edge is 3.
		viewOrigin[0] = ( 176 - viewSize[0] ) / 2;
		viewOrigin[1] = VGirlCanvas.softKeyBox[1];
	    scrollSpeed			= 10;
		// Both start at (0, 0), which draws the map's top-left corner at the centre of the view
		// until something centres or scrolls the view.
		viewPos				= new int[2];
		targetPos			= new int[2];

	    allocateArrays( numBuildings );
	    loadMapImage( mapImageData );
		
		try {
			// If loading fails, arrowIcon stays null.
			arrowIcon		= Image.createImage( "/new_arrow_icon.png" );
		} catch (Exception e) {
		}
	}

	public static GameMap getInstance()
	{
		return instance;
	}
	
	// Selects the first active building from the current index on and centres the view on it.
	public final void selectNextBuilding()
	{
		// The scan wraps past the last building once at most, so with no active building it ends
		// where it began.
		if (!(currentIndex < buildingIds.length && currentIndex >= 0))
			currentIndex = 0;
		for (int i = 0; buildingState[currentIndex] == 0 && i < buildingState.length; i++)
			currentIndex = (currentIndex + 1) % buildingIds.length;
		selectedBuilding = currentIndex;
		centerViewOn(currentIndex);
		// Copying the target straight into viewPos jumps the view there in one step; setMode(1)
		// would scroll to it over several frames instead.
		viewPos[0] = targetPos[0];
		viewPos[1] = targetPos[1];
	}
	
	/**
	 * Replaces every per-building array with one of length n and replaces idToIndex, which drops
	 * earlier id mappings. Each slot gets its own empty Vector, so addEvent can append without a
	 * null check.
	 */
	private void allocateArrays(int n)
	{
		System.out.println( "GameMap create "+ n +" buildings" );
		idToIndex = new Hashtable();
	    buildingPos       = null;
	    buildingPos       = new int[n][2];
		buildingSize	  = null;
	    buildingSize	  = new int[n][2];
	    buildingNames	  = null;
	    buildingNames	  = new String[n];
	    buildingState	  = null;
	    buildingState	  = new int[n];
	    buildingFlags	  = null;
	    buildingFlags	  = new int[n];
	    buildingIds       = null;
	    buildingIds       = new int[n];
	    buildingImages	  = null;
	    buildingImages	  = new Image[n];

	    eventCursor		  = null;
	    eventCursor		  = new int[n];
		
	    buildingEvents	  = new Vector[n];
	    
    	for (int i = 0; i < buildingEvents.length; i++)
	        buildingEvents[i] = new Vector();

		buildingFlags	  = new int[n];
	}

	/**
	 * If data is null or cannot be decoded, the exception is swallowed and the previous mapImage,
	 * possibly null, stays in place.
	 */
	public final void loadMapImage( byte[] data )
	{
		try {
			mapImage	  = Image.createImage( data, 0, data.length );
		} catch (Exception e) {
		}
	}

	public final void setMapImage( Image image )
	{
		mapImage = image;
	}

	/**
	 * Clears the static instance, the id map and every event list, then hands off to release to
	 * drop the remaining references.
	 */
	public final void reset()
	{
		instance = null;
		mapImage = null;
		idToIndex.clear();
		if (buildingImages != null)
		{
			for (int i = 0; i < buildingImages.length; i++)
				buildingImages[i] = null;
			buildingImages = null;
		}
		if (buildingEvents != null)
		{
	    	for (int i = 0; i < buildingEvents.length; i++)
		        buildingEvents[i].removeAllElements();
		}
		
		release();
	}

	/**
	 * index is one-based and becomes the slot after the decrement below. Any exception, such as an
	 * index outside 1..n, is printed and not rethrown.
	 */
	public final void setBuildingInfo(	int bID,
									String name,
									int x, int y,
		                                int w, int h, 
		                                int completed,
		                                int event,
		                                int current,
		                                int flag,
		                                int index,
		                                byte [] buildingData)
	{
	    try 
	    {
		    -- index;
			// The id-to-slot entry is stored before the array writes, so setBuildingState can
			// later find this slot by bID.
			idToIndex.put(new Integer(bID), new Integer(index));
			buildingPos		[index][0]	= x;
			buildingPos		[index][1]	= y;
			buildingFlags	[index]		= flag;
			buildingSize    [index][0]  = w;
			buildingSize	[index][1]  = h;
		    buildingNames   [index]     = name;
		    buildingIds     [index]     = bID;

            // current wins over completed. Example: completed=1, event=0, current=0 gives state 1
            // (red frame); completed=1, event=1 gives 2 (green); current=1 gives 3 whatever
            // completed is; completed=0 and current=0 give 0, which the cursor skips.
            if (current == 1)
                buildingState[index]	= 3;    // current event
		    else if (completed == 1)
		    {
                if (event == 1)
				    buildingState[index]	= 2;
			    else
				    buildingState[index]	= 1;
		    }
			else
		    	buildingState[index]	= 0; // doing nothing.
			
			try {
			   // If buildingData is null or cannot be decoded, the slot keeps a null image, and
			   // paint then draws a coloured frame for it instead.
			   buildingImages [index] = Image.createImage( buildingData, 0, buildingData.length );
			} catch (Exception e) {
				
			}
			
			storeState(index, buildingState[index] );
	    } 
	    catch ( Exception e )
	    {
	        System.out.print( "Exception from GameMap.setBuildingInfo -> " );
	        e.printStackTrace();
	    }
	}
	
	public final void clearEvents( int bID )
	{
		// bID is used here as a one-based slot number (bID - 1), not looked up in idToIndex, so it
		// must match setBuildingInfo's index.
		buildingEvents[bID-1].removeAllElements();
	}

	public final void addEvent( int bID, int hint, int param )
	{
        // Same one-based slot numbering as clearEvents; items run in the order they are added.
        int i	= bID - 1;
        MenuItem mi	= new MenuItem( hint, param, null );
        buildingEvents[i].addElement( mi );
	}
		
	public final void addMovieEvent(int bID,
			String filename,
			String audioName,
			String sentText,
			int	frames,
			int[] framePos,
			int[] frameSize,
			String[] rtext,
			int[] rtextPos,
			int eventID)
	{
           // Converts the one-based slot number to a zero-based array index, as addEvent does.
           bID--;
           MenuItem mi	= new MenuItem("movie");
           mi.addFrames(filename, audioName, sentText, frames, framePos, frameSize,
        		   		rtext, rtextPos, eventID);
           buildingEvents[bID].addElement( mi );
	}

	public final void setBuildingState( int buildingID, int state )
	{
	    try 
	    {
			// Looks the slot up by real building id. For an unknown id, get returns null, the
			// unboxing throws, and the trace is printed while every state stays unchanged.
			storeState( ((Integer)idToIndex.get(new Integer(buildingID))).intValue(), state );
		}
		catch (Exception e)
	    {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parameter is a zero-based slot, not a building id.
	 */
	private void storeState( int bID, int s )
	{
		buildingState[ bID ] = s;
	}
	
	/**
	 * Only modes 0 and 1 make paint draw the map; mode 0 commits the cursor as the selection, and
	 * mode 1 computes targetPos so that paint starts scrolling.
	 */
	public final void setMode( int value )
	{
		mode = value;
		if (mode == 0)
		{
			selectedBuilding = currentIndex;
		}
		else if (mode == 1)
		{
			centerViewOn(selectedBuilding);
		}
	}
	
	public final void setTextSpeed( String str, int val )
	{
		textSpeed = val;
	}
	
	// sets a dialog to be displayed for the chapter 3 RPG game.
	public final void setDialog( String speech, String who )
	{
		if ( faceImage != null )
		{
			// Wraps to the view width less the face width and a 14-pixel margin: with a 40-pixel
			// face, 170 - 40 - 14 = 116 pixels per line.
			TextWrapper wrapper = new TextWrapper( VGirlCanvas.getFont(), speech, viewSize[0] - faceImage.getWidth() - 14 );
			Vector v = wrapper.getLines();
			dialogLines = new String[v.size()];
			v.copyInto( dialogLines );
			speaker = who;
			// paint shows the dialog only while frameCounter is above this value and below it plus
			// lines * framesPerLine; three lines give 90 frames, starting on the next paint.
			dialogStartFrame = frameCounter;
		}
	}
	
	public final int getCurrentBuildingId()
	{
		// Returns -1 only once release has nulled buildingIds.
		int id = -1;
		if (buildingIds != null)
			id = buildingIds[currentIndex];
		return id;
	}

	/**
	 * bID is a slot. targetPos becomes the map point to put at the view centre, which is the
	 * building's top-left corner, clamped so the view stays on the map. With view width 170 and
	 * map width 340, xd is -170: a building at x 50 gives 85, and one at x 300 (at least 340 - 85
	 * = 255) gives 255. A map no wider than the view is centred: width 150 gives xd 20 and target
	 * 85 - 10 = 75.
	 */
	private void centerViewOn(int bID)
	{
		targetPos[0] = buildingPos[bID][0];	// World
		targetPos[1] = buildingPos[bID][1];
		
		int xd = viewSize[0] - mapImage.getWidth();
		int yd = viewSize[1] - mapImage.getHeight();
		
		if ( xd >= 0 )
		{
			// for a map that is smaller than the window, we'll just center it.
			targetPos[0] = ( viewSize[0] / 2 ) - ( xd / 2 );
		}
		else if ( targetPos[0] < ( viewSize[0] / 2 ) )
		{
			// keep the left edge of the map at the view's edge
			targetPos[0] = viewSize[0] / 2;
		}
		else if ( targetPos[0] >= ( mapImage.getWidth() - ( viewSize[0] / 2 ) ) )
		{
			// keep the right edge of the map at the view's edge
			targetPos[0] = mapImage.getWidth() - ( viewSize[0] / 2 ) - ( xd > 0 ? xd / 2 : 0 );
		}
		
		if ( yd >= 0 )
		{
			// for a map that is smaller than the window, we'll just center it.
			targetPos[1] = ( (viewSize[1] / 2) - (yd / 2) );
		}
		else if ( targetPos[1] < ( viewSize[1] / 2 ) )
		{
			// Same clamping as the x axis: with view height 128, building y values below 64 become
			// 64.
			targetPos[1] = viewSize[1] / 2;
		}
		else if ( targetPos[1] >= ( mapImage.getHeight() - ( viewSize[1] / 2 ) ) )
		{
			targetPos[1] = mapImage.getHeight() - ( viewSize[1] / 2 );
		}
	}

	public final void handleKey(int keyCode)
	{
		// Stays -100 when getGameAction throws, so an unmapped key matches none of the actions
		// below.
		int ga = -100;
		try { ga = ((Canvas)VGirlCanvas.getInstance()).getGameAction ( keyCode ); }
		catch ( Exception e ) {
		}

		// Keys are ignored in mode 1, so the cursor cannot move while the view is scrolling.
		if ( mode == 0 )
		{
			if ( keyCode == -6 )
		    {
		    	VGirlCanvas.getInstance().setPaused (true);
		    	return;
		    }
			if (ga == Canvas.LEFT )
		    {
		        // Steps back with wrap-around and skips state-0 buildings, giving up after as many
		        // steps as there are buildings. Example: states {1, 0, 0, 2} with the cursor on 0
		        // land on slot 3.
		        if ( --currentIndex < 0 )
		        	currentIndex = buildingIds.length - 1;
		        for (int i = 0; buildingState[currentIndex] == 0 && i < buildingState.length; i++)
		        {
        	        if ( --currentIndex < 0 )
        	        	currentIndex = buildingIds.length - 1;
		        }
	            selectedBuilding = currentIndex;

		        // Outside canvas mode 727 the selection changes but the view does not scroll.
		        if (VGirlCanvas.getInstance().getMode() == 727 )
		        {
		        	setMode( 1 );
		        }
		    }
		    else if ( ga == Canvas.RIGHT )
		    {
		        // Mirror of the LEFT case: steps forward with wrap-around and skips inactive
		        // buildings.
		        if ( ++ currentIndex >= buildingIds.length )
		        	currentIndex = 0;
		        for ( int i = 0; buildingState[currentIndex] == 0 && i < buildingState.length; i++ )
		        {
        	        if ( ++currentIndex >= buildingIds.length )
        	        	currentIndex = 0;
		        }
	        	selectedBuilding = currentIndex;
		        if ( VGirlCanvas.getInstance().getMode() == 727 )
		        {
     		       	setMode( 1 );
		        }
		    }
		    else if ( ga == Canvas.FIRE )
		    {
		        if ( VGirlCanvas.getInstance().getMode() == 727 )
		        {
					runNextEvent();		//Call the next event in the list.
		        }
		        else if ( VGirlCanvas.getInstance().getMode() == 503 )
		        {
					// In canvas mode 503, FIRE sends the name of the building under the cursor as
					// the answer and closes the screen.
					PortalClient.getInstance().sendQuizResult( buildingNames[currentIndex] );
		            VGirlCanvas.getInstance().removeScreen();
		        }
		    }
	    }
	}
	
	/**
	 * Reports the building with flag 1 when its state is 3 and 0 otherwise. It rewinds the cursor
	 * so the script can replay; in chapter 3 the list is emptied first, so a later runNextEvent
	 * finds nothing and reports again.
	 */
	public final void enterBuilding()
	{
		// First send notification
		if (buildingState[currentIndex] == 3)
			PortalClient.getInstance().sendLocation(buildingIds[currentIndex], chapter, 1);
		else
			PortalClient.getInstance().sendLocation(buildingIds[currentIndex], chapter, 0);
		
		if (chapter == 3)
			buildingEvents[currentIndex].removeAllElements();
		eventCursor[ currentIndex ] = 0;
	}
	
    /**
     *	Runs the next element of the script for the current position.
     */     
	public final void runNextEvent()
	{
		// When the script is used up, the cursor is not advanced, so each further call reports the
		// location again.
		if (eventCursor[currentIndex] >= buildingEvents[currentIndex].size())
		{
			// No more events to run.  Notify server and re-enter building
			enterBuilding();
			System.out.println( "\nasdfasdfasdf\n");
			return;
		}
		MenuItem mi = (MenuItem)buildingEvents[currentIndex].elementAt(eventCursor[currentIndex]);
		// A non-negative action param marks a server event; any other item becomes the playback
		// script, and the canvas switches to mode 717 without clearing.
		if ( mi.getActionParam() >= 0 )
		{
			int index = mi.getActionId();
			int hint = mi.getActionParam();
			PortalClient.getInstance().sendTypedEvent(index, hint);
		}
		else
		{
			PlaybackController.getInstance().setScript( mi );
			VGirlCanvas.getInstance().setModeNoClear( 717 );
   		}
        
        // Runs after either branch, so each call uses up exactly one item.
        ++ eventCursor[currentIndex];
	}
	
	
	/**
	 *	Switches the canvas to the map and resets the selection and event cursor.
	 */
    public final void startMap()
	{
		// Mode 727 is the canvas mode in which handleKey scrolls and paint draws the scrolling
		// map.
		VGirlCanvas.getInstance().setModeNoClear(727);
		setMode( 0 );
		// Only the current building's cursor is rewound; other slots keep theirs.
		eventCursor[ currentIndex ] = 0;
	}

	/**
	 *	Leaves the ChoicePanel (key -7) and returns to the map.
	 */
	public final void back()
	{
		startMap();
	}

	/**
	 *	Abandons the scene (button 46) and returns to the map.
	 */
	public final void cancel()
	{
		startMap();
	}

	/**
	 *	Continues the building's script (button 35); an exhausted script sends 6404.
	 */
	public final void confirm()
	{
		runNextEvent();
	}

	/**
	 *	Makes this map current again (button 34) and shows it.
	 */
	public final void refresh()
	{
		VGirlCanvas.getInstance().findScreen( chapter );
		startMap();
	}
	
	public final void paint(Graphics g)
	{	
		// Exceptions while drawing the map are printed, and the box or hint, the dialog, the
		// counter step and the soft keys are still painted.
		try {
		if (mode == 1 || mode == 0)		// moving or stationary
		{
			if (mode == 1)
			{
				// Each axis moves scrollSpeed pixels toward the target, then snaps once it is
				// within scrollSpeed. Example: from 0 to 85 at speed 10, the eighth frame reaches
				// 80, which is 5 away, so it snaps to 85.
				if (viewPos[0] < targetPos[0])
					viewPos[0] += scrollSpeed;
				else if (viewPos[0] > targetPos[0])
					viewPos[0] -= scrollSpeed;
				if (viewPos[1] < targetPos[1])
					viewPos[1] += scrollSpeed;
				else if (viewPos[1] > targetPos[1])
					viewPos[1] -= scrollSpeed;
				if (Math.abs(viewPos[0] - targetPos[0]) < scrollSpeed)
					viewPos[0] = targetPos[0];
				if (Math.abs(viewPos[1] - targetPos[1]) < scrollSpeed)
					viewPos[1] = targetPos[1];
					
				// Reaching the target on both axes returns to mode 0, which copies currentIndex
				// into selectedBuilding.
				if (targetPos[0] == viewPos[0] && targetPos[1] == viewPos[1])
					setMode( 0 );
			}
			
			if (VGirlCanvas.getInstance().getMode() == 727)
			{
				// In mode 727 the map is clipped to the view and offset by viewPos; otherwise the
				// whole screen stays clipable, the map is centred in the view without scrolling,
				// and an outline is drawn around it.
				g.setClip(viewOrigin[0], viewOrigin[1], viewSize[0], viewSize[1]);
				g.setColor(0x000000);
				g.fillRect(viewOrigin[0] - 1, viewOrigin[1] - 1, viewSize[0] + 1, viewSize[1] + 1);
				g.drawImage(mapImage, viewOrigin[0] + (viewSize[0] / 2) - viewPos[0], viewOrigin[1] + (viewSize[1] / 2) - viewPos[1], Graphics.TOP | Graphics.LEFT);	
			}
			else
			{
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.fillRect(viewOrigin[0] - 1, viewOrigin[1] - 1, viewSize[0] + 1, viewSize[1] + 1);	
				g.drawImage(mapImage, viewOrigin[0] + ( viewSize[0] - mapImage.getWidth() ) / 2, viewOrigin[1] + (viewSize[1] - mapImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);	
				
				g.drawRect(viewOrigin[0], viewOrigin[1], viewSize[0], viewSize[1]);
			}
			// Buildings without an image are framed red (state 1) or green (state 2), except the
			// selected one; buildings with an image are drawn only in state 3, and only during the
			// even 5-frame phase, so they blink.
			for(int i = 0; i < buildingState.length; i++)
        	    if(buildingImages[i] == null)
					{
						// frame every active building except the selected one
						if(i != selectedBuilding && buildingState[i] != 0)
						{
							if (buildingState[i] == 1)
								g.setColor(0xFF0000);
							else if (buildingState[i] == 2)
								g.setColor(0x00FF00);

							// Draws two rectangles, the second inset by one pixel and two pixels
							// smaller, giving a 2-pixel border inside the building's w x h box.
							for (int offs = 0; offs < 2; offs++) {								
                                g.drawRect(viewOrigin[0] + (viewSize[0] / 2) - viewPos[0] + buildingPos[i][0] + offs, viewOrigin[1] + (viewSize[1]/ 2) - viewPos[1] + buildingPos[i][1] + offs, buildingSize[i][0] - 2 * offs - 1, buildingSize[i][1] - 2 * offs - 1);
							}
						}
					}
					else if (buildingState[i] == 3 && (frameCounter / 5) % 2 == 0)
					{
						g.drawImage(buildingImages[i], viewOrigin[0] + (viewSize[0] / 2) - viewPos[0] + buildingPos[i][0], viewOrigin[1] + (viewSize[1] / 2) - viewPos[1] + buildingPos[i][1], Graphics.TOP | Graphics.LEFT);	
					}

        // blink the selected building
	    if ((mode == 0) && ((frameCounter / 5) % 2 == 1))
	    {
			// The selected building shows only when stationary and only during the odd 5-frame
			// phase, opposite to the state-3 image blink: a frame if it has no image, otherwise
			// the arrow icon placed at the image's centre.
			if (buildingImages[ selectedBuilding ] == null)
			{
				if (buildingState[selectedBuilding] == 1)
					g.setColor(0xFF0000);
				else if (buildingState[selectedBuilding] == 2)
					g.setColor(0x00FF00);

			    for (int offs = 0; offs < 2; offs++) {		
					g.drawRect(viewOrigin[0] + (viewSize[0] / 2) - viewPos[0] + buildingPos[selectedBuilding][0] + offs, viewOrigin[1] + (viewSize[1]/ 2) - viewPos[1] + buildingPos[selectedBuilding][1] + offs, buildingSize[selectedBuilding][0] - 2 * offs - 1, buildingSize[selectedBuilding][1] - 2 * offs - 1);
				}
			}
			else
			{
				g.drawImage(arrowIcon, viewOrigin[0] + (viewSize[0] / 2) - viewPos[0] + buildingPos[selectedBuilding][0] + buildingImages[selectedBuilding].getWidth()/2, viewOrigin[1] + (viewSize[1] / 2) - viewPos[1] + buildingPos[selectedBuilding][1] + buildingImages[selectedBuilding].getHeight()/2, Graphics.TOP | Graphics.LEFT);	
				// Restores the full-screen clip after drawing the arrow.
				g.setClip(0, 0, 176, 208);
			}
	    }

		// chapter balloons rising through the view
		if (chapterImage != null)
		{
			// Horizontal sway pattern; the frame index modulo 4 picks an offset, which is
			// multiplied by waveStep.
			int [] something = new int[] { 0, 1, 2, 1 };

			// The overlay top is overlayPos y - frameCounter * 3. In chapter 3 it starts exactly
			// at the 160-pixel view's bottom, so the clip is 0 high at frame 0, the full 82 pixels
			// are visible from frame 28, and the top edge is reached at frame 54.
			if (overlayPos[1] - frameCounter * waveSpeed + overlaySize[1] > viewOrigin[1] + viewSize[1])
			{
				g.setClip(overlayPos[0] - something[frameCounter%4] * waveStep, overlayPos[1] - frameCounter * waveSpeed, overlaySize[0], (viewOrigin[1] + viewSize[1]) - (overlayPos[1] - frameCounter * waveSpeed));
			}
			else if(overlayPos[1] - frameCounter * waveSpeed < viewOrigin[1] && overlayPos[1] - frameCounter * waveSpeed + overlaySize[1] > viewOrigin[1]) {
				// While the overlay crosses the top edge the clip starts at the view top. Once it
				// is fully above, at frame 81 here, chapterImage is set to null and the overlay
				// stops for good.
				g.setClip(overlayPos[0] - something[frameCounter%4] * waveStep, viewOrigin[1], overlaySize[0], overlayPos[1] - frameCounter * waveSpeed + overlaySize[1] - viewOrigin[1] );
			}
			else if (overlayPos[1] - frameCounter * waveSpeed < viewOrigin[1])
				chapterImage = null;
			else{
				g.setClip(overlayPos[0] - something[frameCounter%4] * waveStep, overlayPos[1] - frameCounter * waveSpeed, overlaySize[0], overlaySize[1]);	
			}
			if (chapterImage != null)
			{
				// Shifting left by (stage - 1) frame widths picks the balloon frame for the
				// current stage: stage 2 shows the image's second 29-pixel column.
				g.drawImage(chapterImage, overlayPos[0] - something[frameCounter%4] * waveStep - (VGirlCanvas.getInstance().getStage() -1) * overlaySize[0], 
					overlayPos[1] - frameCounter * waveSpeed, Graphics.TOP | Graphics.LEFT);
			}
		}
	   	}
		}
		catch (Exception ex)
		{ex.printStackTrace(); }
		
		if (VGirlCanvas.getInstance().getMode() == 503)
		{
				int y = GameEngine.boxPos[1];
				GameEngine.getInstance().paintBox(g);
				y += GameEngine.boxSize[1] + 5;
				// The name comes from selectedBuilding and is drawn 5 pixels below the box; the
				// colour cycles through redColors by animation count.
				GameEngine.drawBoxText(g, VGirlCanvas.redColors[VGirlCanvas.getInstance().getAnimCount()], y, textSpeed, buildingNames[selectedBuilding], 0);
				
		}
		else
			paintHint( g );

		if ( chapter == 3 )												// block is dialog overlay
		{
			if ( frameCounter > dialogStartFrame 
					&& frameCounter < dialogStartFrame + dialogLines.length * framesPerLine ) 
			{
				paintDialog( g );
			}
		}
		// Incremented after all drawing, so the blink and the balloon position change only between
		// frames.
		frameCounter++;
		VGirlCanvas.drawSoftKeys(g, 1, -1, true);
	}
	
	private void paintDialog( Graphics g )
	{
		// Makes room for two text lines. Example: a 30-pixel face gives 32, and an 18-pixel font
		// needs 36, so the height becomes 39.
		if ( VGirlCanvas.getFont().getHeight() * 2 > dialogHeight )
			dialogHeight = VGirlCanvas.getFont().getHeight() * 2 + 3;
			
		int x = ( 176 - viewSize[0] ) / 2;							// left edge of area
		// The black dialog box covers the bottom dialogHeight pixels of the view, across its full
		// width.
		int y = viewOrigin[1] + viewSize[1] - dialogHeight;			// top edge of area
		g.setClip( 0, 0, 176, 208 );
		g.setColor( 0 );
		g.fillRect( x, y, viewSize[0], dialogHeight );
		if ( speaker.equals( "Jacky" ) )
			;
		else if ( speaker.equals( "Skylar" ) )
			;
		else if ( speaker.equals( "Baxter" ) )
			;
		else if ( speaker.equals( "Kai" ) )
			;
		else if ( speaker.equals( "Rex" ) )
			;
			
		x++;
		y++;
		
		g.drawImage( faceImage, x, y, Graphics.TOP | Graphics.LEFT );
		
		g.setClip( 0, 0, 176, 208 );												// change the clip to encompass all
		x += faceImage.getWidth() + 1;
		
		int num = ( frameCounter - dialogStartFrame ) / framesPerLine;				// the line we're smack on
		for ( int i = num; i < num + 2; i++ )
		{
			g.setColor( 0xFFFFFF );
			
			try {
				// Past the last line the array access throws and is swallowed, so the final line
				// is drawn alone.
				g.drawString( dialogLines[i], x, y + ( i - num ) * VGirlCanvas.getFont().getHeight(), Graphics.TOP | Graphics.LEFT );
			} catch (Exception e) {
			}
			
		}
	}
	
	private void paintHint(Graphics g)
	{
		//Draw the building name
		VGirlCanvas.getInstance().drawTitle(g, buildingNames[currentIndex]);

		if( (frameCounter % 4) < 2 )
		{
            int [] size = new int [] { viewSize[0], GameEngine.boxSize[1] };
            int [] pos = new int [] { ( 176 - viewSize[0] ) / 2, viewOrigin[1] + viewSize[1] + 4 };
 		}
	}

	/**
	 * Drops every image, array and event list this map holds; since most methods index these
	 * arrays, the object cannot be drawn or driven again. Unlike reset, it leaves the static
	 * instance alone.
	 */
	public final void release()
	{
		mapImage		   = null;
		buildingPos    = null;
		buildingSize   = null;
		buildingState   = null;
		buildingIds    = null;
		buildingFlags = null;
		buildingNames   = null;
		buildingImages = null;
		if (buildingEvents != null)
		{
			for (int i = 0; i < buildingEvents.length; i++)
			{
				if (buildingEvents[i] != null)
				{
					buildingEvents[i].removeAllElements();
					buildingEvents[i] = null;
				}
			}
			buildingEvents = null;
		}
		viewPos			= null;
		targetPos       = null;
		arrowIcon 		= null;
		overlaySize		= null;
		overlayPos		= null;
		dialogLines		= null;
		speaker			= null;
		faceImage		= null;
	}
}
