package com.teltalia.whitelabel.api;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cookie jar providing access to the most recent set of cookies the server responds with.
 */
public final class InMemoryCookieJar implements CookieJar {

    private final ReentrantLock lock = new ReentrantLock(false);
    private volatile List<Cookie> cookies = new ArrayList<>();

    /**
     * Saves cookies from the HTTP response to be included in all future HTTP requests.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        lock.lock();
        // Each response replaces the whole list whatever its url. The list is stored as given, not
        // copied.
        this.cookies = cookies;
        lock.unlock();
    }

    /**
     * Loads cookies to be included in an HTTP request.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Returns the latest response's cookies for every url, and an empty list before the first
        // response.
        return cookies;
    }
}
