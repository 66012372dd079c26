package trinity.football.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Draws the lifted item's image under the finger, as a floating view in the activity's decor.
 */
public class DragController
{
	Context context;
	ImageView shadow;

	public DragController( Context context )
	{
		this.context = context;
	}

	void start( Bitmap image, int width, int height, float x, float y )
	{
		stop();
		shadow = new ImageView( context );
		shadow.setImageBitmap( image );
		shadow.setScaleType( ImageView.ScaleType.CENTER_CROP );
		shadow.setAlpha( 0.7f );
		( (ViewGroup) ( (Activity) context ).getWindow().getDecorView() ).addView( shadow, new FrameLayout.LayoutParams( width, height ) );
		move( x, y );
	}

	/** Centres the image on screen point (x, y). */
	void move( float x, float y )
	{
		if ( shadow != null )
		{
			shadow.setX( x - shadow.getLayoutParams().width / 2f );
			shadow.setY( y - shadow.getLayoutParams().height / 2f );
		}
	}

	void stop()
	{
		if ( shadow != null )
		{
			( (ViewGroup) shadow.getParent() ).removeView( shadow );
			shadow = null;
		}
	}
}
