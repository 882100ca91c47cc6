/*
 * Channel title, description and a mutable item list that starts empty.
 */
package com.teltalia.whitelabel.rss;

import java.util.ArrayList;
import java.util.List;

public final class RssChannel {
	public String title;
	public String description;
	public List<RssItem> items = new ArrayList<>();
}
