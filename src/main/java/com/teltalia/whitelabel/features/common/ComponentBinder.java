/*
 * Gives a BaseActivity its ActivityHelper by setting the field directly.
 */
package com.teltalia.whitelabel.features.common;

public final class ComponentBinder {

	public static void bind(BaseActivity target, ActivityHelper helper) {
		target.helper = helper;
	}
}
