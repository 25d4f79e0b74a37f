/*
 * Runs the game as a MIDlet: startApp builds the VGirlCanvas on first start, shows it and starts
 * its thread, and destroyApp stops that thread, closes dialogs and disposes of the canvas. Pause
 * flag, start date and elapsed time are kept in static fields for other classes. Also holds
 * helpers for loading a resource into bytes and for turning the backlight up.
 */
package game;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class VGirlMIDlet extends MIDlet
{
	private VGirlCanvas	gameCanvas;
	private static VGirlMIDlet	instance;	// singleton instance exposed as getInstance()
	/**
	 * Obtained in a field initializer, so it is ready before the constructor body runs.
	 */
	Display display = Display.getDisplay( this );
	private	static Date		startDate;
	private	static long		elapsedTime;
	private	static boolean		paused;
	
	public static int     brightness = 1;
	
	public VGirlMIDlet()
	{
		resetStartDate();
		instance = this;
	}

	/** Returns the singleton MIDlet instance. */
	public static VGirlMIDlet getInstance()
	{
		return instance;
	}

	/*
	 *	Marks the game as paused and makes the given screen current.
	 */
	public final void showScreen( Displayable screen )
	{
		setPaused( true );
		display.setCurrent( screen );
	}

	public static void resetStartDate()
	{
		startDate = new Date( System.currentTimeMillis() );
	}

	public static Date getStartDate()
	{
		return startDate;
	}

	public static void tickClock()
	{
		System.currentTimeMillis();
	}

	public static boolean getPaused()
	{
		return paused;
	}

	public static void setPaused( boolean b )
	{
		paused = b;
	}

	public static long getElapsedTime()
	{
		return elapsedTime;
	}

	/**
	 * Only logs the pause; the canvas thread is not stopped here.
	 */
	public void pauseApp()
	{
		PortalClient.getInstance();
		PortalClient.logMessage("800 pauseApp");
	}

	public void destroyApp( boolean unconditional )
	{
		// The thread is stopped before disposeAll frees the canvas's resources.
		shutdownGame();
		gameCanvas.disposeAll();
		gameCanvas = null;
		System.out.println("destroyApp");
	}

    public void startApp() {
		PortalClient.getInstance();
		PortalClient.logMessage("801 startApp");
		System.out.println("startApp");
		// startApp also runs again when the MIDlet resumes, so the canvas is built only once; the
		// backlight is reapplied on each start.
		if(gameCanvas == null){
			System.out.println("create canvas");
			tickClock();
			gameCanvas	= new VGirlCanvas( this );
			showScreen( gameCanvas );
			gameCanvas.startThread();
		}
		setBacklight();
	}

	public static void refreshDialog()
	{
		// Skipped while PortalClient reports a pending resume.
		if (PortalClient.resumePending())
			return;

		GameEngine.refreshDialog();
	}
    
	public final void shutdownGame()
	{
		try
		{
			// shutdown the thread
			gameCanvas.stopThread();
		}
		catch( Exception exception )
		{
			System.out.println( exception );
		}

    	// Runs even when stopping the thread failed.
    	closeDialogs();
	}

	public static void closeDialogs()
	{
		try
		{
			GameEngine.getInstance().closeDialog();
		}
		catch ( Exception e )
		{}
	}

	public static byte[] readResource( String resourceName ) throws Exception
	{
		// Resolves the name through String's class loader, so it needs an absolute path such as
		// "/file.png"; a missing resource gives a null stream, and the read then throws to the
		// caller.
		InputStream is = Class.forName( "java.lang.String" ).getResourceAsStream( resourceName );
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[20000];
		int bytesRead = 0;
		// Copies in 20000-byte chunks until read returns -1.
		while( bytesRead != -1 )
		{
			if( ( bytesRead = is.read( buffer ) ) > 0 )
				baos.write( buffer, 0, bytesRead );
		}
		is.close();
		return baos.toByteArray();
	}
    
	/**
	 * Turn on the backlight, and put it on full.
	 */
	public static void setBacklight()
	{
	    try
		{
			DeviceControl.setLights( 0, 100 );
	    }
		catch ( Exception e )
		{
			System.out.println( e );
		}
	}
}
