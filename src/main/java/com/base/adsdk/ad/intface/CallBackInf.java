/*
 * Generic two-outcome callback; the same type T carries both the result and the failure payload.
 */
package com.base.adsdk.ad.intface;

/**
 * Result callback of the SDK's asynchronous calls.
 */
public interface CallBackInf<T> {
    void success(T obj);

    void failed(T obj);
}
