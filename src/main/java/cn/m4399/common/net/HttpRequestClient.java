package cn.m4399.common.net;

import cn.m4399.common.http.SdkHttpClient;

/** Another name for {@link SdkHttpClient}. */
public class HttpRequestClient extends SdkHttpClient {
}
