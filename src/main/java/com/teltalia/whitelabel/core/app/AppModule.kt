package com.teltalia.whitelabel.core.app

import android.app.Application
import com.squareup.picasso.Picasso
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.cache.Cache
import com.teltalia.whitelabel.cache.MemoryCache

/**
 * Supplies the application-wide objects; the api client is the one ApiClientProvider shares with
 * the rest of the app.
 */
class AppModule(val application: Application) {

    fun provideApiClient(application: Application): WhitelabelApiClient = ApiClientProvider.getClient(application)

    fun provideCache(): Cache = MemoryCache()

    fun providePicasso(application: Application): Picasso = Picasso.with(application)
}
