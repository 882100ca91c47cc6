/*
 * Immutable market with a numeric id and a name.
 */
package com.teltalia.whitelabel.api.models;

public final class Market {
    public final int id;
    public final String name;

    public Market(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
