package com.teltalia.whitelabel.api.services;

import okhttp3.CookieJar;

import com.teltalia.whitelabel.api.Environment;
import com.teltalia.whitelabel.api.InMemoryCookieJar;

/**
 * This hands state across services.
 */
public final class Shared {

    private Shared() {}

    /**
     * Defaults to Prod. Services read serviceEndpoint once in their constructors, so the
     * environment must be set before they are built.
     */
    private static Environment environment = Environment.Prod;

    private static CookieJar cookieJar;

    /**
     * Gets the current environment settings.
     *
     * @return the environment object.
     */
    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * Sets the environment in preparation for the api client.
     *
     * @param environment the server environment, ignored if null.
     */
    public static void setEnvironment(final Environment environment) {
        if (environment != null) {
            Shared.environment = environment;
        }
    }

    /**
     * Sets the shared cookie jar
     *
     * @param cookieJar an instance of the {@link CookieJar}
     */
    public static synchronized void setSharedCookieJar(final CookieJar cookieJar) {
        // Setting null makes the next getSharedCookieJar call create a fresh, empty jar.
        Shared.cookieJar = cookieJar;
    }

    /**
     * Gets instance of the {@link CookieJar}, creating an in-memory one if none is set
     *
     * @return an instance of the {@link CookieJar}
     */
    public static synchronized CookieJar getSharedCookieJar() {
        // The jar is created lazily under the class lock, so concurrent first callers share one
        // jar.
        if (cookieJar == null) {
            cookieJar = new InMemoryCookieJar();
        }
        return cookieJar;
    }
}
