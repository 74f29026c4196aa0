package cn.m4399.common;

/**
 * A {@link ResultCallback} whose callers implement {@link #onFinished(Result)} instead of
 * {@link #onResult(Result)}.
 */
public abstract class Callback implements ResultCallback {

    public abstract void onFinished(Result result);

    @Override
    public void onResult(Result result) {
        onFinished(result);
    }
}
