/*
 * Holds the mutable values of one grid cell, all set by the constructor. ItemAdapter reads width
 * and height as layout pixels, image as the shown bitmap, and multiplies padding by the screen
 * density.
 */
package trinity.football.grid;

import android.graphics.Bitmap;

/**
 * One cell of a DynGridView. Sizes are in pixels except padding, which is in dp.
 */
public class GridItem
{
	public String label;
	public int width, height, padding;
	/**
	 * background is passed to setBackgroundResource, so it must be a drawable resource id rather
	 * than a colour.
	 */
	public int background, pressedBackground, overlay;
	public boolean movable, deletable;
	public Bitmap image;
	public int position;
	public String index;

	public GridItem( String label, int width, int height, int padding, int background, int pressedBackground, int overlay,
			boolean movable, boolean deletable, Bitmap image, int position, String index )
	{
		this.label = label;
		this.width = width;
		this.height = height;
		this.padding = padding;
		this.background = background;
		this.pressedBackground = pressedBackground;
		this.overlay = overlay;
		this.movable = movable;
		this.deletable = deletable;
		this.image = image;
		this.position = position;
		this.index = index;
	}
}
