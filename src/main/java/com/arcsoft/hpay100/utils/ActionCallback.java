/*
 * Single no-argument callback for code that only needs a notification.
 */
package com.arcsoft.hpay100.utils;

/**
 * 通用的回调接口
 */
public interface ActionCallback {
    public void onAction();
}
