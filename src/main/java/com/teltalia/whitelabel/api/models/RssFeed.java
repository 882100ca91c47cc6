/*
 * Immutable RSS feed entry with a name and a url.
 */
package com.teltalia.whitelabel.api.models;

public class RssFeed {
    public final String name;
    public final String url;

    public RssFeed(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
