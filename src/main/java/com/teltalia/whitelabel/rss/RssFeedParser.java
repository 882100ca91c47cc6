/*
 * Fetches an RSS feed and builds an Rss object from it. A SimpleXmlParser is paired with path
 * handlers, and each handler forwards one element's text or attributes to an RssBuilder. The
 * parser's three callbacks are relayed to the listener given to parse.
 */
package com.teltalia.whitelabel.rss;

import com.teltalia.whitelabel.xml.SimpleXmlParser;

public class RssFeedParser implements SimpleXmlParser.ParseCallback<RssBuilder> {
	private RssBuilder builder = new RssBuilder();
	private RssListener listener;
	/**
	 * Handlers are keyed by their path, so two handlers with the same path would leave only the
	 * last one.
	 */
	private SimpleXmlParser<RssBuilder> parser = new SimpleXmlParser<>(
			RssHandlers.versionHandler,
			RssHandlers.channelTitleHandler,
			RssHandlers.channelDescriptionHandler,
			RssHandlers.itemHandler,
			RssHandlers.itemTitleHandler,
			RssHandlers.itemLinkHandler,
			RssHandlers.itemDescriptionHandler,
			RssHandlers.itemPubDateHandler,
			RssHandlers.enclosureHandler
	);

	public void parse(String url, RssListener listener) {
		// The field is never null after construction, so every call swaps in a new builder and no
		// items from an earlier feed reach the next result.
		if (builder != null) {
			builder = new RssBuilder();
		}

		this.listener = listener;
		// Returns at once. The callbacks below come later from the HTTP client's thread, except
		// setup failures, which are reported before this returns.
		parser.parse(url, builder, this);
	}

	@Override
	public void onSuccess(RssBuilder model, String url) {
		// The model is the builder passed to the parser in parse, now filled in.
		listener.onRssParsed(model.getRss(), url);
	}

	@Override
	public void onParseError(String url) {
		listener.onParseError(url);
	}

	@Override
	public void onNetworkError(String url) {
		listener.onNetworkError(url);
	}

	public interface RssListener {
		void onRssParsed(Rss rss, String url);
		void onParseError(String url);
		void onNetworkError(String url);
	}

	public static final class RssHandlers {
		public static final SimpleXmlParser.ElementHandler versionHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			private final String[] attributes = new String[] {"version"};

			@Override
			public String[] getAttributeNames() {
				return attributes;
			}

			@Override
			public void onAttribute(String name, String value, RssBuilder model) {
				model.setVersion(value);
			}

			@Override
			public String getPath() {
				return "/rss";
			}
		};

		/**
		 * Paths are absolute, so a title nested elsewhere, such as under an image element, does
		 * not match this handler.
		 */
		public static final SimpleXmlParser.ElementHandler channelTitleHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onText(String text, RssBuilder model) {
				model.setChannelTitle(text);
			}

			@Override
			public String getPath() {
				return "/rss/channel/title";
			}
		};

		public static final SimpleXmlParser.ElementHandler channelDescriptionHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onText(String text, RssBuilder model) {
				model.setChannelDescription(text);
			}

			@Override
			public String getPath() {
				return "/rss/channel/description";
			}
		};

		/**
		 * Starting an item adds it to the channel before its children arrive. The title, link,
		 * description, pubDate and enclosure handlers below all write into this newest item.
		 */
		public static final SimpleXmlParser.ElementHandler itemHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onStart(RssBuilder model) {
				model.startItem();
			}

			@Override
			public String getPath() {
				return "/rss/channel/item";
			}
		};

		public static final SimpleXmlParser.ElementHandler itemTitleHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onText(String text, RssBuilder model) {
				model.setItemTitle(text);
			}

			@Override
			public String getPath() {
				return "/rss/channel/item/title";
			}
		};

		public static final SimpleXmlParser.ElementHandler itemLinkHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onText(String text, RssBuilder model) {
				model.setItemLink(text);
			}

			@Override
			public String getPath() {
				return "/rss/channel/item/link";
			}
		};

		public static final SimpleXmlParser.ElementHandler itemDescriptionHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onText(String text, RssBuilder model) {
				model.setItemDescription(text);
			}

			@Override
			public String getPath() {
				return "/rss/channel/item/description";
			}
		};

		/**
		 * If none of the builder's date formats matches, pubDate stays null.
		 */
		public static final SimpleXmlParser.ElementHandler itemPubDateHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			@Override
			public void onText(String text, RssBuilder model) {
				model.setItemPubDate(text);
			}

			@Override
			public String getPath() {
				return "/rss/channel/item/pubDate";
			}
		};

		/**
		 * Every listed name is passed even when the attribute is missing, with a null value. Any
		 * enclosure element therefore creates an RssEnclosure, and a missing or non-numeric length
		 * becomes 0.
		 */
		public static final SimpleXmlParser.ElementHandler enclosureHandler = new SimpleXmlParser.ElementHandler<RssBuilder>() {
			private final String[] attributes = new String[] {"url", "type", "length"};

			@Override
			public String[] getAttributeNames() {
				return attributes;
			}

			@Override
			public void onAttribute(String name, String value, RssBuilder model) {
				switch (name) {
					case "url" :
						model.setEnclosureUrl(value);
						break;
					case "length" :
						model.setEnclosureLength(value);
						break;
					case "type" :
						model.setEnclosureType(value);
						break;
				}
			}

			@Override
			public String getPath() {
				return "/rss/channel/item/enclosure";
			}
		};
	}
}
