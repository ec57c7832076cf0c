/*
 * Scroll listener that calls Listener.onEndReached once when a downward scroll brings the last
 * visible row within nearEndThreshold rows of the end, and arms itself again whenever the item
 * count changes.
 */
package com.opentable.views;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndScrollWatcher extends RecyclerView.OnScrollListener
{

	private static final int		DEFAULT_THRESHOLD	= 5;

	private int						previousTotal;
	private boolean					endReached			= false;
	private int						nearEndThreshold	= DEFAULT_THRESHOLD;
	private final LinearLayoutManager	layoutManager;
	private final Listener			listener;

	public EndScrollWatcher(@NonNull final LinearLayoutManager layoutManager, @NonNull final Listener listener)
	{
		this.layoutManager = layoutManager;
		this.listener = listener;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		super.onScrolled(recyclerView, dx, dy);

		if (dy >= 0)
		{
			final int totalItemCount = layoutManager.getItemCount();

			final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			// With 20 items and a threshold of 5, rows from position 15 onward count as near the
			// end; max keeps the bound at 0 for short lists.
			final boolean nearEnd = (lastVisibleItem >= Math.max(0, totalItemCount - nearEndThreshold));

			// A new count means rows were added or removed, so the next near-end scroll may fire
			// again.
			if (totalItemCount != previousTotal)
			{
				endReached = false;
				previousTotal = totalItemCount;
			}

			if (!endReached && nearEnd)
			{
				endReached = true;
				listener.onEndReached();
			}
		}
	}

	public int getNearEndThreshold()
	{
		return nearEndThreshold;
	}

	/** How many rows before the end a scroll asks for more. */
	public void setNearEndThreshold(int nearEndThreshold)
	{
		this.nearEndThreshold = nearEndThreshold;
	}

	public interface Listener
	{
		void onEndReached();
	}
}
