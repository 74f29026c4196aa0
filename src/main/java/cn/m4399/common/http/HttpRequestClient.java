package cn.m4399.common.http;

/** Another name for {@link SdkHttpClient}. */
public class HttpRequestClient extends SdkHttpClient {
}
