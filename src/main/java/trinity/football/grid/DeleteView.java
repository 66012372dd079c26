package trinity.football.grid;

import android.content.Context;
import android.widget.ImageView;

/**
 * Drop target for removing items. Its drawable level is 1 while a dragged item is over it,
 * 0 otherwise.
 */
public class DeleteView extends ImageView
{
	public DeleteView( Context context )
	{
		super( context );
	}

	/** Sets the level for a finger at screen point (x, y) and returns whether it is over this view. */
	boolean hover( float x, float y )
	{
		int[] at = new int[2];
		getLocationOnScreen( at );
		boolean over = isShown() && x >= at[0] && x < at[0] + getWidth() && y >= at[1] && y < at[1] + getHeight();
		setImageLevel( over ? 1 : 0 );
		return over;
	}
}
