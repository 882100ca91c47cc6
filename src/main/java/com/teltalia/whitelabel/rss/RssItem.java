/*
 * One feed item; enclosure is null until an RssBuilder enclosure setter creates it.
 */
package com.teltalia.whitelabel.rss;

import java.util.Date;

public final class RssItem {
	public String title;
	public String link;
	public String description;
	public Date pubDate;

	public RssEnclosure enclosure;
}
