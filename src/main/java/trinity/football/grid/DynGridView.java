package trinity.football.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView over an ItemAdapter whose items are lifted by a long press, swapped with the cell
 * under the finger, and removed when let go over the DeleteView. The listener and DragController
 * must be set before a drag starts; the DeleteView is optional.
 */
public class DynGridView extends GridView implements AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener
{
	public interface DynGridListener
	{
		void onItemLongPressed();
		void onDragStarted();
		/** The items at from and to traded places. */
		void onItemSwapped( int from, int to );
		/** Let go over the grid; view is the cell at position, x the grid-local touch x. */
		void onItemDropped( View view, int position, int x );
		void onDragEnded();
		void onDragCancelled();
		/** Let go over the DeleteView; the item at position is removed next. */
		void onItemDeleteDropped( View deleteView, int position, int x );
		/** The item at position was removed; original is its GridItem.position. */
		void onItemRemoved( int position, int original );
		void onGridEmptied();
		void onGridScrolled();
	}

	DynGridListener listener;
	DragController controller;
	DeleteView deleteView;
	/** Where the lifted item started and where it sits now; from is -1 when nothing is lifted. */
	int from = -1, cur;
	float downX, downY;

	public DynGridView( Context context )
	{
		super( context );
		setOnItemLongClickListener( this );
		setOnScrollListener( this );
	}

	public void setDynGridViewListener( DynGridListener listener )
	{
		this.listener = listener;
	}

	public void setDragController( DragController controller )
	{
		this.controller = controller;
	}

	public void setDeleteView( DeleteView deleteView )
	{
		this.deleteView = deleteView;
	}

	ItemAdapter items()
	{
		return (ItemAdapter) getAdapter();
	}

	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
	{
		GridItem item = items().getItem( position );
		if ( !item.movable )
			return false;
		from = cur = position;
		listener.onItemLongPressed();
		int[] at = new int[2];
		getLocationOnScreen( at );
		controller.start( item.image, item.width, item.height, at[0] + downX, at[1] + downY );
		listener.onDragStarted();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent e )
	{
		if ( from < 0 )
		{
			downX = e.getX();
			downY = e.getY();
			return super.dispatchTouchEvent( e );
		}
		int[] at = new int[2];
		getLocationOnScreen( at );
		float x = at[0] + e.getX(), y = at[1] + e.getY();
		int action = e.getActionMasked();
		boolean cancel = action == MotionEvent.ACTION_CANCEL;
		boolean delete = !cancel && deleteView != null && items().getItem( cur ).deletable && deleteView.hover( x, y );
		// The lifted item trades places with the cell under the finger only; leaving that cell
		// first puts the other item back, so dropping on the third of A B C gives C B A.
		settle( delete || cancel ? from : pointToPosition( (int) e.getX(), (int) e.getY() ) );
		controller.move( x, y );
		if ( action == MotionEvent.ACTION_UP || cancel )
		{
			int p = cur;
			from = -1;
			controller.stop();
			if ( deleteView != null )
				deleteView.setImageLevel( 0 );
			if ( cancel )
				listener.onDragCancelled();
			else if ( delete )
			{
				listener.onItemDeleteDropped( deleteView, p, (int) e.getX() );
				listener.onItemRemoved( p, items().remove( p ).position );
				if ( items().getCount() == 0 )
					listener.onGridEmptied();
			}
			else
				listener.onItemDropped( getChildAt( p - getFirstVisiblePosition() ), p, (int) e.getX() );
			listener.onDragEnded();
		}
		return true;
	}

	void settle( int p )
	{
		if ( p < 0 || p == cur )
			return;
		if ( cur != from )
			swap( cur, from );
		if ( p != from )
			swap( from, p );
		cur = p;
	}

	void swap( int a, int b )
	{
		items().swap( a, b );
		listener.onItemSwapped( a, b );
	}

	public void onScrollStateChanged( AbsListView view, int state )
	{
		if ( state != SCROLL_STATE_IDLE && listener != null )
			listener.onGridScrolled();
	}

	public void onScroll( AbsListView view, int first, int visible, int total )
	{
	}
}
