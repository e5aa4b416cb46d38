// Stand-in for Cronet's UrlResponseInfo: what the stand-in data source knows of a response.
package org.chromium.net;

public class UrlResponseInfo {
    private final String negotiatedProtocol;

    public UrlResponseInfo(String negotiatedProtocol) {
        this.negotiatedProtocol = negotiatedProtocol;
    }

    public String getNegotiatedProtocol() {
        return negotiatedProtocol;
    }
}
