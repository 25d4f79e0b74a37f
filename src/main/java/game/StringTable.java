/*
 * Loads a language's key=value strings from a UTF-8 resource named by a language code and answers
 * lookups from them. loadLanguage reads the file into a fixed char buffer, cuts one line at a
 * time, strips a leading byte order mark and stores each non-empty line split at its first '='.
 * translate returns the stored text, or the key itself when no entry exists.
 */
package game;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class StringTable {

	private final Hashtable	strings;

	/**
	 * Load errors, such as a missing resource or a line without '=', are printed; entries read
	 * before the failure stay, and all other keys translate to themselves.
	 */
	public StringTable( int language )
	{
		strings = new Hashtable();

		try
		{
			loadLanguage( language );
		}
		catch ( Exception e )
		{
			System.err.println(e);
		}
	}

	private void loadLanguage( int language )
		throws IOException
	{
		strings.clear();
		String name = "en-us";
		// Codes with no case, such as 0 or 4, keep the en-us default.
		switch ( language )
		{
			case 1:
				name = "en-us";
				break;
			case 2:
				name = "zhi-tw";
				break;
			case 3:
				name = "polish";
				break;
			case 5:
				name = "austgerman";
				break;
			case 6:
				name = "finnish";
				break;
			case 10:
				name = "german";
				break;
			default:
				break;
		}

		String path = "/" + name + ".txt";
		String encoding = "UTF-8";
		InputStreamReader fileStream = null;

		System.out.println( path );

		try
		{
			fileStream = new InputStreamReader( getClass().getResourceAsStream( path ), encoding );
		}
		catch ( UnsupportedEncodingException e )
		{
			System.err.println( e );
		}

		// A single line must fit in 25000 chars or loading throws.
		int bufMax = 25000;

		char[]		lineBuffer = new char[bufMax];
		char[]		temp = new char[lineBuffer.length];
		int			bytesRead = -1;
		int			totalBytesRead = 0;
		boolean		firstRead = true;
		boolean		needMore = false;	// the buffer ends in an unfinished line

		// Leftover chars holding a possibly complete line are processed without reading; otherwise
		// the next read fills the free space after them. The loop ends when a read returns no
		// chars, so a final line without a line break is not stored.
		while ( ( totalBytesRead > 0 && !needMore )
				|| ( bytesRead = fileStream.read( lineBuffer, totalBytesRead, lineBuffer.length - totalBytesRead ) ) > 0 )
		{
			// When the first condition short-circuits, no read happened and bytesRead is still -1,
			// so it counts as 0 new chars.
			if ( bytesRead < 0 )
				bytesRead = 0;

			int filled = totalBytesRead + bytesRead;
			int nlPos = -1;

			// Find the end of the first line
			int i;
			for ( i = 0; i < filled; i++ )
			{
				if ( lineBuffer[i] == '\n' || lineBuffer[i] == '\r' )
				{
					nlPos = i;
					break;
				}
			}

			if ( nlPos == -1 )
			{
				if ( i >= lineBuffer.length )
					throw new RuntimeException( "line too long for buffer size " + lineBuffer.length );

				// No line break yet, but the buffer has room: keep the chars and read more before
				// parsing.
				if ( i >= filled )
				{
					// no complete line yet, read more
					totalBytesRead = filled;
					bytesRead = -1;
					needMore = true;
					continue;
				}
			}
			needMore = false;

			// Skip leading line breaks
			int index = 0;
			while ( index < nlPos && ( lineBuffer[index] == '\n' || lineBuffer[index] == '\r' ) )
				++index;

			// With CRLF endings, the \n left after the \r is found at position 0 on the next pass,
			// which gives an empty line that the length check skips.
			String nameLine = new String( lineBuffer, index, nlPos - index );

			// Only the first line may start with a byte order mark (EF BB BF)
			if ( firstRead )
			{
				firstRead = false;
				byte[] bom;
				// Re-encodes the first characters; a decoded byte order mark (U+FEFF) encodes to
				// EF BB BF, and those three bytes are cut before decoding again.
				if ( nameLine.length() >= 3
						&& ( bom = nameLine.substring( 0, 3 ).getBytes( encoding ) )[0] == (byte) 0xEF
						&& bom[1] == (byte) 0xBB
						&& bom[2] == (byte) 0xBF )
				{
					byte[] byteForm = nameLine.getBytes( encoding );
					nameLine = new String( byteForm, 3, byteForm.length - 3, encoding );
				}
			}

			// Empty lines are skipped
			if ( nameLine.length() > 0 )
			{
				int index2;
				// Splits at the first '=': "A=B=C" stores key "A" with text "B=C". A repeated key
				// overwrites the earlier text.
				if ( ( index2 = nameLine.indexOf( '=' ) ) < 0 )
					throw new RuntimeException( "line must be the format XX=YY" );

				// The translated text can contain the '=' symbol.
				strings.put( nameLine.substring( 0, index2 ), nameLine.substring( index2 + 1 ) );
			}

			// Move the rest of the buffer to the front
			int pos = filled - ( nlPos + 1 );
			// Copies the unread tail to the front through temp; the next pass parses it before
			// reading again.
			System.arraycopy( lineBuffer, nlPos + 1, temp, 0, pos );
			System.arraycopy( temp, 0, lineBuffer, 0, pos );
			totalBytesRead = pos;
			bytesRead = -1;
		}
		fileStream.close();
	}

	/**
	 * Hashtable.get throws NullPointerException for a null key, so s must not be null.
	 */
	public final String translate( String s )
	{
		String translated = (String) strings.get( s );
		if ( translated == null )
			return s;
		else
			return translated;
	}
}
