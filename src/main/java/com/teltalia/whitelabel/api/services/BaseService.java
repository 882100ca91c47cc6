package com.teltalia.whitelabel.api.services;

import com.teltalia.whitelabel.api.WhitelabelApiClient;

/**
 * Abstract base for services.
 *
 * Holds the WhitelabelApiClient.
 */
abstract class BaseService
{
    /**
     * Set once in the constructor and shared by every subclass.
     */
    protected final WhitelabelApiClient apiClient;

    public BaseService(WhitelabelApiClient apiClient)
    {
        this.apiClient = apiClient;
    }
}
