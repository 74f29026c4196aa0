package cn.m4399.common;

import org.json.JSONObject;

/**
 * The outcome of an SDK operation: a result code, whether it succeeded, a message for the user
 * and, for calls that load data, the data object.
 */
public class Result {

    private final int code;
    private final boolean success;
    private final String message;
    private final JSONObject data;

    public Result(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public Result(int code, boolean success, String message, JSONObject data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ", success=" + success + ", message=" + message
                + ", data=" + data + "]";
    }
}
