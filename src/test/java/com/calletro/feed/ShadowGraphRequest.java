package com.calletro.feed;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Facebook SDK's Graph connections on Robolectric's network stack (the JDK's): the SDK puts
 * every connection in chunked streaming mode, which Android's stack ignores for a GET but the
 * JDK's turns into a write that fails. Here the connection streams nothing and sends its body, if
 * any, whole.
 */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
