/*
 * Token issued for one provider, identified by providerMvpdId.
 */
package com.teltalia.whitelabel.api.models;

public class AuthToken {
    public final int providerMvpdId;
    public final String token;

    public AuthToken(int providerMvpdId, String token) {
        this.providerMvpdId = providerMvpdId;
        this.token = token;
    }

    public String toJson() {
        // Builds the JSON by formatting, so 5 and abc give { "providerMvpdId" : 5, "token" : "abc"
        // }.
        return String.format("{ \"providerMvpdId\" : %d, \"token\" : \"%s\" }", providerMvpdId, token);
    }
}
