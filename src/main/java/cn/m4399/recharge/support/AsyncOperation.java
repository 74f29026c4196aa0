package cn.m4399.recharge.support;

import android.content.Context;

import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

/**
 * Runs one asynchronous operation (an HTTP request to the platform) behind a progress dialog,
 * and hands its outcome to a callback on the main thread once the dialog is gone.
 *
 * @param <T> the type of the data the operation answers
 */
public class AsyncOperation<T> {

    /** The outcome of an operation. */
    public interface Callback<T> {
        void onResult(boolean succeed, int statusCode, String reason, T data);
    }

    /** An operation that reports its outcome once. */
    public interface Operation<T> {
        void run(Callback<T> callback);
    }

    private final Context context;
    private final Operation<T> operation;
    private final Callback<T> callback;
    private FtnnProgressDialog progressDialog;

    public AsyncOperation(Context context, Operation<T> operation, Callback<T> callback) {
        this.context = context;
        this.operation = operation;
        this.callback = callback;
    }

    /**
     * Shows a progress dialog with the message, then runs the operation.
     */
    public void start(String message) {
        progressDialog = FtnnProgressDialog.createAndShow(context, message);
        operation.run(new Callback<T>() {
            @Override
            public void onResult(boolean succeed, int statusCode, String reason, T data) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                callback.onResult(succeed, statusCode, reason, data);
            }
        });
    }
}
