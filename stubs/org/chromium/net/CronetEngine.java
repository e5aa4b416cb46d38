// Stand-in for Cronet's engine: the data source that uses it hands on to ExoPlayer's HTTP source,
// which has no QUIC, so the engine holds no settings.
package org.chromium.net;

import android.content.Context;

public class CronetEngine {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder enableQuic(boolean value) {
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }
}
