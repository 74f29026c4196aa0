package cn.m4399.common.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The SDK's HTTP client: android-async-http's client, whose response handlers are called back on
 * the Looper of the thread that created them (the main thread for the SDK's screens).
 * {@link HttpRequestClient}, {@link AsyncClient} and {@link cn.m4399.common.net.HttpRequestClient}
 * are other names for it.
 */
public class SdkHttpClient extends AsyncHttpClient {
}
