/*
 * Image carousel built on Gallery. start stores the sources and builds an adapter that shows the
 * URLs through ImageLoader, or the drawables when there are no URLs. It also adds one dot per
 * page, marks the dot of the selected page, and, if asked, advances the selection on a repeating
 * Handler timer. The timer is cleared on each start and when the view leaves the window, and taps
 * reach the listener as the page index.
 */
package com.ralderex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A banner carousel: it shows the given image URLs, or the given drawables when there are none,
 * moves on every interval, marks the current page with a dot, and reports taps by page index.
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	/**
	 * URLs take precedence: the drawable ids are used only when this array is null or empty.
	 */
	private String[] mUris;
	private int[] mImageIds;
	private LinearLayout mOvalLayout;
	/**
	 * The drawable resources for the current page's dot and for all the other dots.
	 */
	private int mFocusedId, mNormalId;
	private final Handler handler = new Handler();

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Context context, String[] uris, int[] imageIds, final int switchTime, LinearLayout ovalLayout,
			int focusedId, int normalId, boolean autoPlay) {
		mUris = uris;
		mImageIds = imageIds;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		// The page count is fixed here; changing the arrays later does not change the adapter's
		// count.
		final int count = count();
		setAdapter(new BaseAdapter() {
			public int getCount() {
				return count;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is made on each call and convertView is not reused.
				ImageView image = new ImageView(getContext());
				image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// Uses the same precedence as count(), so the position always indexes the array
				// that was counted.
				if (mUris != null && mUris.length > 0) {
					ImageLoader.getInstance().displayImage(mUris[position], image);
				} else {
					image.setImageResource(mImageIds[position]);
				}
				return image;
			}
		});
		if (mOvalLayout != null) {
			mOvalLayout.removeAllViews();
			// One dot per page, in page order, so a dot's child index equals its page position.
			for (int i = 0; i < count; i++) {
				ImageView dot = new ImageView(context);
				dot.setPadding(4, 0, 4, 0);
				mOvalLayout.addView(dot);
			}
		}
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection change, whether from a swipe or the timer, moves the highlight to
				// the new page.
				markDot(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Marks the first dot at once, without waiting for a selection callback.
		markDot(0);
		// Clears any timer from an earlier start, so calling start again does not run two timers.
		handler.removeCallbacksAndMessages(null);
		// A single page or none gets no timer, since there is nothing to move to.
		if (autoPlay && count > 1) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// The position wraps to the start: with 3 pages, page 2 moves on to page 0.
					setSelection((getSelectedItemPosition() + 1) % count);
					// The runnable reposts itself, so it keeps running until
					// removeCallbacksAndMessages clears it.
					handler.postDelayed(this, switchTime);
				}
			}, switchTime);
		}
	}

	private int count() {
		if (mUris != null && mUris.length > 0) {
			return mUris.length;
		}
		// Returns 0 when both sources are missing or empty, which gives an empty adapter and no
		// dots.
		return mImageIds == null ? 0 : mImageIds.length;
	}

	private void markDot(int position) {
		if (mOvalLayout == null) {
			return;
		}
		// Loops over the dots actually present, so it works even when the layout was changed from
		// outside.
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == position ? mFocusedId : mNormalId);
		}
	}

	public LinearLayout getmOvalLayout() {
		return mOvalLayout;
	}

	public void setMyOnItemClickListener(final MyOnItemClickListener listener) {
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the page index is passed on; the view and id from Gallery are dropped.
				listener.onItemClick(position);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer when the view leaves the window, so the Handler does not keep posting to
		// a detached view.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
