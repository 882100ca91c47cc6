package com.teltalia.whitelabel.api;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Okhttp interceptor that marks responses to GET requests as cacheable for 180 seconds, unless the request
 * asks for both "no-cache" and "no-store".
 */
final class CacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();

        // Exact, case-sensitive "GET" only; every other method passes through unchanged.
        if (method.equals("GET")) {
            // The directives are matched in all Cache-Control values together, as "no-cache, no-store" comes in one.
            String cacheControlDirectives = request.headers("Cache-Control").toString();
            // Either directive alone still gets max-age=180; only both together skip the header.
            if ((cacheControlDirectives != null) && (cacheControlDirectives.contains("no-cache") && cacheControlDirectives.contains("no-store"))) {
                return chain.proceed(request);
            }

            return chain.proceed(request).newBuilder().header("Cache-Control", "public, max-age=180").build();
        } else {
            return chain.proceed(request);
        }
    }
}
