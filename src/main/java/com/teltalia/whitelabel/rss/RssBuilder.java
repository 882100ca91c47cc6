package com.teltalia.whitelabel.rss;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns parser events into an Rss. Item setters require startItem to have been called first, since
 * item is null until then.
 */
public final class RssBuilder {
	private Rss rss;
	private RssItem item;

	/**
	 * Tried in order. The first two read a literal Z, and the last two read a numeric zone such as
	 * +0000. Day and month names are matched in English, as RSS writes them. A two-digit year
	 * pattern also reads four digits, so it goes first.
	 */
	private static final SimpleDateFormat[] DATE_FORMATS = new SimpleDateFormat[] {
			new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss 'Z'", Locale.US),
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'Z'", Locale.US),
			new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss Z", Locale.US),
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
	};

	public RssBuilder() {
		rss = new Rss();
		// Without UTC, a time ending in a literal Z would be read in the device's default zone.
		DATE_FORMATS[0].setTimeZone(TimeZone.getTimeZone("UTC"));
		DATE_FORMATS[1].setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public Rss getRss() {
		return rss;
	}

	public void setVersion(String version) {
		rss.version = version;
	}

	public void setChannelTitle(String title) {
		rss.channel.title = title;
	}

	public void setChannelDescription(String description) {
		rss.channel.description = description;
	}

	public void startItem() {
		// Added as it begins, so the setters that follow fill an item already in the list.
		item = new RssItem();
		rss.channel.items.add(item);
	}

	public void setItemTitle(String title) {
		item.title = title;
	}

	public void setItemLink(String link) {
		item.link = link;
	}

	public void setItemDescription(String description) {
		item.description = description;
	}

	public void setItemPubDate(String pubDate) {
		// For example, "Tue, 03 Jun 2008 11:05:30 Z" matches the first format. If no format
		// matches, pubDate keeps its prior value.
		for (SimpleDateFormat format : DATE_FORMATS) {
			try {
				item.pubDate = format.parse(pubDate);
				return;
			} catch (Exception e) {
				// try the next format
			}
		}
	}

	public void setEnclosureUrl(String url) {
		ensureEnclosure();
		item.enclosure.url = url;
	}

	public void setEnclosureLength(String length) {
		ensureEnclosure();

		try {
			item.enclosure.length = Integer.parseInt(length);
		} catch (NumberFormatException e) {
			// A non-numeric or null length gives 0.
			item.enclosure.length = 0;
		}
	}

	public void setEnclosureType(String type) {
		ensureEnclosure();
		item.enclosure.type = type;
	}

	private void ensureEnclosure() {
		// Created by the first enclosure attribute. Later attributes fill the same object.
		if (item.enclosure == null) {
			item.enclosure = new RssEnclosure();
		}
	}
}
