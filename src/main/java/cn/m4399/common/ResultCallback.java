package cn.m4399.common;

/**
 * Receives the {@link Result} of an asynchronous operation.
 */
public interface ResultCallback {
    void onResult(Result result);
}
