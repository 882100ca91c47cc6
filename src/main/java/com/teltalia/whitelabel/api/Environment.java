package com.teltalia.whitelabel.api;

/**
 * Environment used to determine url endpoints for whitelabel services.
 */
public enum Environment {

    // Production environment.
    Prod("prod", "https://services.example/"),

    // QA environment.
    Qa("qa", "https://qa-services.example/"),

    // Development environment.
    Dev("dev", "https://dev-services.example/"),

    // Demonstration environment.
    Demo("demo", "https://demo-services.example/");

    public final String name;
    public final String baseServiceEndpointUrl;
    public final String serviceEndpoint;
    public final String siteImageUrlFormat;

    Environment(String name, String base) {
        this.name = name;
        this.baseServiceEndpointUrl = base;
        // The base must end in "/" for "v3/" to join correctly.
        this.serviceEndpoint = base + "v3/";
        // The name is filled in now, leaving four placeholders (string, int, int, string) for a
        // later String.format.
        this.siteImageUrlFormat = String.format("http://images.example/%s/", name) + "sized/%s/%dx%d.%s";
    }
}
