package com.teltalia.whitelabel.features.common.widgets;

import android.support.v4.view.PagerAdapter;

import java.util.Collections;
import java.util.List;

public abstract class LoopingPagerAdapter<TModel> extends PagerAdapter {
	private List<TModel> items = Collections.emptyList();
	private boolean looped;

	public LoopingPagerAdapter() {
		looped = false;
	}

	public void setItems(List<TModel> items) {
		this.looped = false;
		this.items = items;
	}

	public List<TModel> getItems() {
		return items;
	}

	/**
	 * Needs more than two items, so [A,B,C] becomes [C,A,B,C,A]. The list passed to setItems is
	 * changed in place, so it must be mutable.
	 */
	public void addLoopEdges() {
		if (looped) return;

		if (items.size() > 2) { // Need more than two views to have meaningful loop
			TModel firstView = items.get(0);
			TModel lastView = items.get(items.size() - 1);

			items.add(0, lastView); // First element is last view
			items.add(firstView);   // Last element is first view

			looped = true;
		}
	}

	public int getRealCount() {
		// Number of real items, without the two edge copies.
		return looped ? items.size() - 2 : items.size();
	}
}
