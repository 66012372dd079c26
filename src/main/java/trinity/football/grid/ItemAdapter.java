/*
 * Turns a list of GridItems into ImageViews for an AbsListView grid. swap and remove edit that
 * same list and then call notifyDataSetChanged, so the grid rebuilds its cells in the new order.
 */
package trinity.football.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows each GridItem's image at the item's size. Works on the caller's list in place.
 */
public class ItemAdapter extends BaseAdapter
{
	Context context;
	ArrayList<GridItem> items;

	public ItemAdapter( Context context, ArrayList<GridItem> items )
	{
		this.context = context;
		this.items = items;
	}

	public int getCount()
	{
		return items.size();
	}

	public GridItem getItem( int position )
	{
		return items.get( position );
	}

	/**
	 * The id is the position, so after a swap or remove an item's id changes with its place.
	 */
	public long getItemId( int position )
	{
		return position;
	}

	void swap( int a, int b )
	{
		Collections.swap( items, a, b );
		notifyDataSetChanged();
	}

	GridItem remove( int position )
	{
		GridItem item = items.remove( position );
		notifyDataSetChanged();
		return item;
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Only an ImageView can be reused; any other view passed in is ignored and a new one is
		// made.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView( context );
		GridItem item = items.get( position );
		// Padding is in dp: 4 dp at density 2.0 gives 8 px, and the cast drops any fraction.
		int p = (int) ( item.padding * context.getResources().getDisplayMetrics().density );
		view.setLayoutParams( new AbsListView.LayoutParams( item.width, item.height ) );
		view.setScaleType( ImageView.ScaleType.CENTER_CROP );
		view.setPadding( p, p, p, p );
		view.setBackgroundResource( item.background );
		view.setImageBitmap( item.image );
		return view;
	}
}
