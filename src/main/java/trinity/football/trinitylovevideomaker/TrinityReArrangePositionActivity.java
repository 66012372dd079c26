/*
 * Shows the frames in the shared FrameCatalog.videoItems list as a draggable three-column grid, so
 * the user can reorder or delete them. onCreate puts a delete drop target in the title bar and
 * builds one GridItem per list entry, carrying the entry's bitmap, text and index. It passes the
 * items to a DynGridView through an ItemAdapter. The grid reports edits through DynGridListener
 * callbacks, and swaps and removals are applied straight to the static videoItems list, so any
 * screen reading it afterwards sees the new order. Among the clicks, only the back button is
 * handled, and it just closes the screen.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.grid.DeleteView;
import trinity.football.grid.DragController;
import trinity.football.grid.DynGridView;
import trinity.football.grid.DynGridView.DynGridListener;
import trinity.football.grid.GridItem;
import trinity.football.grid.ItemAdapter;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;

public class TrinityReArrangePositionActivity extends Activity implements OnClickListener, DynGridListener
{
	RelativeLayout titleBar;
	LinearLayout mainLayout;
	
	Options bitmapOptions;
	
	ArrayList<GridItem> items = null;
	
	DynGridView gridView;
	
	ItemAdapter itemAdapter = null;
	
	DeleteView deleteView = null;
	
	/**
	 * getDimension returns pixels, so dividing by the display density gives dp, truncated by the
	 * int cast; for example, 16px at density 2.0 gives 8.
	 */
	private int dimenToDp( int dimenResourceId )
	{
		return (int) ( getResources().getDimension( dimenResourceId ) / this.getResources().getDisplayMetrics().density );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.trinityactivity_rearrange_position );
		// inSampleSize 2 decodes images at half width and half height, which is a quarter of the
		// pixels.
		bitmapOptions = new Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inSampleSize = 2;

		titleBar = (RelativeLayout) findViewById( R.id.main_title );

		mainLayout = (LinearLayout) findViewById( R.id.ll_main );

		deleteView = new DeleteView( this );

		// Level 0 shows the idle delete target, level 1 the highlighted one
		LevelListDrawable drawable = new LevelListDrawable();
		Drawable emptyDrawable = getResources().getDrawable( R.drawable.trinitydelete_list_item_deselected );
		drawable.addLevel( 0, 0, emptyDrawable );
		Drawable filledDrawable = getResources().getDrawable( R.drawable.trinitydelete_list_item_selected );
		// Levels 1 through 2 map to the highlighted image.
		drawable.addLevel( 1, 2, filledDrawable );

		deleteView.setImageDrawable( drawable );

		// Layout params take pixels, so the target is 50 by 50 px whatever the screen density.
		RelativeLayout.LayoutParams deleteLP = new RelativeLayout.LayoutParams( 50, 50 );

		deleteLP.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		deleteLP.addRule( RelativeLayout.CENTER_VERTICAL );
		titleBar.addView( deleteView, deleteLP );

		findViewById( R.id.btn_main_back ).setOnClickListener( this );

		gridView = new DynGridView( this );

		RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );

		mainLP.addRule( RelativeLayout.BELOW, R.id.main_title );

		mainLayout.addView( gridView, mainLP );

		// Built fresh on each create from the current videoItems, so the grid starts in the list's
		// present order.
		items = new ArrayList<GridItem>();
		
		for( int i=0; i<FrameCatalog.videoItems.size();i++){
			
			// Each cell is a square a third of the screen width across, matching the three columns
			// set below. Passing i ties the cell to its index in videoItems.
			GridItem gridItem = new GridItem(" ", AppUtils.getScreenWidth( this ) / 3, AppUtils.getScreenWidth( this ) / 3, dimenToDp( R.dimen.dp_8 ),
					R.drawable.trinitytrans , R.drawable.trinitytrans , R.drawable.trinitytrans , true, true, FrameCatalog.videoItems.get( i ).bitmap, i, FrameCatalog.videoItems.get( i ).text );
			
			items.add( gridItem );
		}

		itemAdapter = new ItemAdapter( this, items );
		gridView.setAdapter( itemAdapter );
		gridView.setNumColumns( 3 );

		// The grid uses this view as the drop target for deleting items.
		gridView.setDeleteView( deleteView );
		
		// This activity receives the grid's swap and remove callbacks and mirrors them into
		// videoItems.
		gridView.setDynGridViewListener( this );

		DragController controller = new DragController( this );
		gridView.setDragController( controller );
	}

	@Override
	public void onItemSwapped( int from, int to )
	{
		// A target of -1 is ignored. Otherwise the same two indices are exchanged in videoItems,
		// so [A,B,C] with from 0 and to 2 becomes [C,B,A].
		if ( to != -1 )
		{
			Collections.swap( FrameCatalog.videoItems , from, to );
		}
	}

	@Override
	public void onItemDropped( View view, int selectedItem, int x )
	{
	}

	@Override
	public void onDragStarted()
	{
	}

	@Override
	public void onDragEnded()
	{
	}

	@Override
	public void onItemRemoved( int selectedItem, int position )
	{
		// Removes by the selectedItem index, not by position. Entries after it shift down by one.
		FrameCatalog.videoItems.remove( selectedItem );
	}

	@Override
	public void onItemDeleteDropped( View view, int selectedItem, int x )
	{
	}

	@Override
	public void onGridEmptied()
	{
	}

	@Override
	public void onGridScrolled()
	{
	}

	@Override
	public void onDragCancelled()
	{
	}

	@Override
	public void onItemLongPressed()
	{
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		// Only the back button is handled here; other ids fall through with no effect.
		case R.id.btn_main_back:
			finish();
			break;
		}
	}
}
