/*
 * Keeps the latest cookie list per request host in memory and mirrors the whole map to a JSON file
 * named sb_wl_cookies in the given directory. The constructor loads that file once. Each response
 * rewrites the file from the in-memory map, while requests read only from memory. Synchronized
 * instance methods guard the map. The static file helpers lock on the class, so file reads and
 * writes from every jar run one at a time.
 */
package com.teltalia.whitelabel.api;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Cookie jar keeping the last set of cookies the server responds with for each url key,
 * persisted to a file in the given directory.
 */
public class PersistentCookieJar implements CookieJar {
	
	private final Gson gson = new Gson();
	/**
	 * Keyed by url.host(). A response replaces only that key's list.
	 */
	protected HashMap<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();
    private final File file;

    public PersistentCookieJar(String sCachePath) {
        File dirCache = new File(sCachePath);
        // Only the directory has to exist; a missing cookie file just leaves the jar starting with
        // an empty map.
        if (!dirCache.exists()) throw new RuntimeException("Directory doesn't exist");

        this.file = new File(sCachePath + File.separator + "sb_wl_cookies");
        if (file.exists()) cookies = loadCookies(file, gson);
    }

    // Returns an empty map when the file can't be read or closed, or holds nothing.
    private static synchronized HashMap<String, List<Cookie>> loadCookies(File file, Gson gson) {

        JsonReader jsonReader = null;
        HashMap<String, List<Cookie>> cookies;
        try {
            try {
                FileReader fileReader = new FileReader(file);
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
                // map of host to a list of Cookie rather than untyped maps and lists.
                Type type = new TypeToken<HashMap<String, List<Cookie>>>(){}.getType();
                jsonReader = new JsonReader(fileReader);
                cookies = gson.fromJson(jsonReader, type);
            } finally {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            }
        } catch (Exception e) {
            return new HashMap<>();
        }
        return cookies != null ? cookies : new HashMap<String, List<Cookie>>();
    }

    private static synchronized boolean saveCookies(File file, Gson gson, HashMap<String, List<Cookie>> cookies) {

        FileWriter fileWriter = null;
        try {
            try {
                // Passing false opens the file in overwrite mode, so after each save the file
                // holds exactly the current map, every host included.
                fileWriter = new FileWriter(file, false);
                gson.toJson(cookies, fileWriter);
            } finally {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The new list replaces this host's old one, even if it is empty, and the whole map is
        // then written to disk inside the same lock.
        this.cookies.put(url.host(), cookies);
        saveCookies(file, gson, this.cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = this.cookies.get(url.host());
        // A host with no entry gets a fresh empty list, so callers never receive null.
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
