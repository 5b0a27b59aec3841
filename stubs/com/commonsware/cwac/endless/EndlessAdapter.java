/*
 * Stand-in for CWAC EndlessAdapter (com.commonsware.cwac, not served by any registry): wraps a
 * ListAdapter and, while more data is expected, adds one pending row. Showing that row starts
 * cacheInBackground once: on the calling thread when runInBackground is false (its result says
 * whether the pending row stays; the subclass then calls onDataReady), else on a worker thread
 * followed by appendCachedData and onDataReady on the main thread. onDataReady refreshes the list
 * and lets the next showing of the pending row fetch again.
 */
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
	private final ListAdapter wrapped;
	private View pendingView;
	private boolean keepOnAppending = true;
	private boolean runInBackground = true;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	protected abstract View getPendingView(ViewGroup parent);

	protected abstract boolean cacheInBackground();

	protected abstract void appendCachedData();

	public void setRunInBackground(boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	public void onDataReady() {
		pendingView = null;
		notifyDataSetChanged();
	}

	private void setKeepOnAppending(boolean keepOnAppending) {
		if (this.keepOnAppending != keepOnAppending) {
			this.keepOnAppending = keepOnAppending;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	/** Null for the pending row. */
	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount() || !keepOnAppending) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = getPendingView(parent);
			if (runInBackground) {
				fetchInBackground();
			} else {
				setKeepOnAppending(cacheInBackground());
			}
		}
		return pendingView;
	}

	private void fetchInBackground() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike CWAC's adapter, which catches an exception from cacheInBackground and
				// hands it to onException, here it ends the worker thread and onDataReady never
				// runs.
				final boolean more = cacheInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						appendCachedData();
						setKeepOnAppending(more);
						onDataReady();
					}
				});
			}
		}).start();
	}
}
