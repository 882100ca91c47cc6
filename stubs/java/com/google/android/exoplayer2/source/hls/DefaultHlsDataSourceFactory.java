// Stand-in for ExoPlayer (2.8-style API): hands HLS loads to the data source factory it wraps.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultHlsDataSourceFactory {
    private final DefaultDataSourceFactory dataSourceFactory;

    public DefaultHlsDataSourceFactory(DefaultDataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    InputStream open(Uri uri) throws IOException {
        return dataSourceFactory.open(uri);
    }
}
