package cn.m4399.common;

/**
 * Another name for {@link ResultCallback}; every ResultListener is a ResultCallback.
 */
public interface ResultListener extends ResultCallback {
}
