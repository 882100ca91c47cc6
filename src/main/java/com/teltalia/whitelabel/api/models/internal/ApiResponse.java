package com.teltalia.whitelabel.api.models.internal;

import com.teltalia.whitelabel.api.models.Market;

import java.util.List;

/**
 * This is the shared/parent object for response objects which support the data blocks which is generated
 * by the API controllers and supported by Main and EPG services.
 * <p>
 * Any response object has:
 * {@see #isAuthenticated} indicates if the user is authenticated
 * {@see #markets} List of overwritten affiliate markets of the DMA
 * {@see #neighboringMarkets} List of neighboring stations of the DMA
 * {@see #serverTime} Current server time
 */
public abstract class ApiResponse {

    /**
     * True if the user is authenticated, false otherwise.
     */
    protected boolean isAuthenticated;

    /**
     * Defines the allowed list of markets, this generally only a single entry unless the region is an
     * overwritten affiliate market of the DMA
     */
    protected List<Market> markets;

    /**
     * List of neighboring stations of the DMA
     */
    protected List<Market> neighboringMarkets;

    /**
     * Current server time.
     */
    protected long serverTime;

    /**
     * Ctor
     */
    public ApiResponse() {}

    /**
     * Returns the raw field. Nothing in this class sets it, so it is 0 when the response carries
     * no serverTime.
     */
    public long getServerTime() {
        return serverTime;
    }

    /**
     * @return true of the user is authenticated
     */
    public boolean isAuthenticated() {
        // False when the response omits the flag, because the field then keeps its default.
        return isAuthenticated;
    }

    /**
     * @return list of the neighboring markets if any
     */
    public List<Market> getNeighboringMarkets() {
        // Returns the stored list itself, not a copy. It is null when the response has no such
        // entry.
        return neighboringMarkets;
    }

    /**
     * @return list of the allowed markets
     */
    public List<Market> getMarkets() {
        // Like the neighboring list, this returns the stored reference, which is null when absent.
        return markets;
    }
}
