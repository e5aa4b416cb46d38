// Stand-in for ExoPlayer's Cronet extension: hands on to ExoPlayer's DefaultHttpDataSource, whose
// HttpURLConnection speaks HTTP/1.1 only, so QUIC is never negotiated.
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlResponseInfo;

public class CronetDataSource extends DefaultHttpDataSource {
    private UrlResponseInfo responseInfo;

    public CronetDataSource(CronetEngine engine, Executor executor) {
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        responseInfo = null;
        long length = super.open(dataSpec);
        responseInfo = new UrlResponseInfo("http/1.1");
        return length;
    }

    public UrlResponseInfo getCurrentUrlResponseInfo() {
        return responseInfo;
    }
}
