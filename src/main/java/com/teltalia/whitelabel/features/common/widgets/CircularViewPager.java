package com.teltalia.whitelabel.features.common.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager for an adapter whose first and last pages are copies of the opposite ends. Settling on
 * a copy jumps to the real page.
 */
public class CircularViewPager extends ViewPager {

	/**
	 * Outside listeners kept here receive only onPageSelected, and only once scrolling settles.
	 */
	private List<OnPageChangeListener> listeners = new ArrayList<>(5);

	public CircularViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		addOnPageChangeListener(new LoopPageListener());
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		// Only LoopPageListener is registered with ViewPager itself.
		if (listener instanceof LoopPageListener) {
			super.addOnPageChangeListener(listener);
		} else {
			listeners.add(listener);
		}
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		if (listener instanceof LoopPageListener) {
			super.removeOnPageChangeListener(listener);
		} else {
			listeners.remove(listener);
		}
	}

	@Override
	public void clearOnPageChangeListeners() {
		// Clears only outside listeners. LoopPageListener stays registered.
		listeners.clear();
	}

	private void dispatchPageSelected(int position) {
		for (OnPageChangeListener listener : listeners) {
			if (listener != null) {
				listener.onPageSelected(position);
			}
		}
	}

	/**
	 * Override the default page listener so we can control when pages are selected after scrolling
	 */
	class LoopPageListener extends SimpleOnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			if (state == ViewPager.SCROLL_STATE_IDLE) {
				PagerAdapter adapter = getAdapter();
				// The adapter must be set before scrolling ends.
				if (adapter.getCount() == 1) {
					// only one page and the only page is selected
					return;
				}

				int currPosition = getCurrentItem();
				int lastPosition = adapter.getCount() - 1;

				int posToSelect = currPosition;

				// With 5 pages, position 0 copies position 3 and position 4 copies position 1. The
				// jump is not animated, so the swap is not visible.
				if (currPosition == 0) { // Leading copy of the last page: jump to the real last page
					setCurrentItem(lastPosition - 1, false);
					posToSelect = lastPosition - 1;

				} else if (currPosition == lastPosition) { // Trailing copy of the first page: jump to the real first page
					setCurrentItem(1, false);
					posToSelect = 1;
				}

				dispatchPageSelected(posToSelect);
			}
		}
	}
}
