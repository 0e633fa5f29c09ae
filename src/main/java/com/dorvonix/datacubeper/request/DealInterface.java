/*
 * Callback pair that reports either a failure message or a typed success result.
 */
package com.dorvonix.datacubeper.request;

/**
 * 处理结果的回调
 */
public interface DealInterface<T> {
    void failure(String message);

    void success(T mDatas);
}
