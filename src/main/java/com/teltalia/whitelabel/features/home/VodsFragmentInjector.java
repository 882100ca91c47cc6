/*
 * Static setters, one per injected field, each writing the value straight into the fragment.
 */
package com.teltalia.whitelabel.features.home;

import com.squareup.picasso.Picasso;
import com.teltalia.whitelabel.api.WhitelabelApiClient;

/**
 * Sets the fields that VodsFragment declares with @Inject.
 */
public final class VodsFragmentInjector
{
    public static void injectApiClient(VodsFragment instance, WhitelabelApiClient value)
    {
        // The api client goes into the field named whitelabelClient.
        instance.whitelabelClient = value;
    }

    public static void injectPicasso(VodsFragment instance, Picasso value)
    {
        instance.picasso = value;
    }
}
