package com.teltalia.whitelabel.api;

import c.aa;
import c.ac;
import c.u;

import java.io.IOException;
import java.util.List;

/**
 * Okhttp interceptor that marks responses to GET requests as cacheable for 180 seconds, unless the request
 * asks for both "no-cache" and "no-store".
 */
final class CacheControlInterceptor implements u {
    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        aa request = chain.a();
        String method = request.b();

        // Exact, case-sensitive "GET" only; every other method passes through unchanged.
        if (method.equals("GET")) {
            List<String> cacheControlDirectives = request.b("Cache-Control");
            // Either directive alone still gets max-age=180; only both together skip the header.
            if ((cacheControlDirectives != null) && (cacheControlDirectives.contains("no-cache") && cacheControlDirectives.contains("no-store"))) {
                return chain.a(request);
            }

            return chain.a(request).i().a("Cache-Control", "public, max-age=180").a();
        } else {
            return chain.a(request);
        }
    }
}
