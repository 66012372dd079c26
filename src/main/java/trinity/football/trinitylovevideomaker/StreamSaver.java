package trinity.football.trinitylovevideomaker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the stream into the file at path in 1024-byte chunks. The file is created or overwritten.
 */
public class StreamSaver
{
	InputStream stream;

	String path;

	public StreamSaver( InputStream stream, String path )
	{
		this.stream = stream;
		this.path = path;
	}

	public void save() throws IOException
	{
		File file = new File( path );
		OutputStream outputStream = new BufferedOutputStream( new FileOutputStream( file ) );
		byte data[] = new byte[1024];

		try
		{
			while ( true )
			{
				// read returns -1 at end of stream, which ends the copy. The input stream is left
				// open for the caller; the file is closed however the copy ends.
				int read = stream.read( data );
				if ( read >= 0 )
				{
					outputStream.write( data, 0, read );
				}
				else
				{
					outputStream.flush();
					break;
				}
			}
		}
		finally
		{
			outputStream.close();
		}
	}
}
