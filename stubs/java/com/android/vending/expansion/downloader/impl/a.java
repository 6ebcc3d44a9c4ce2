/*
 * Stand-in for the expansion downloader library: its HTTP client, handing on to Apache httpclient.
 * Plain http only: httpclient's SSL socket factory can't start next to the platform's own older
 * org.apache.http.conn.ssl classes, so the client is built without it.
 */
package com.android.vending.expansion.downloader.impl;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class a {

    private final CloseableHttpClient client;

    private a(CloseableHttpClient client) {
        this.client = client;
    }

    /** A new client that sends the user agent. */
    public static a a(String userAgent, Context context) {
        return new a(HttpClientBuilder.create().setUserAgent(userAgent)
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** Closes the client. */
    public void a() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
