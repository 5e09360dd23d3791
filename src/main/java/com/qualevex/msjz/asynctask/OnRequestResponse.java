/*
 * Callback pair: typed result on success, the exception on failure.
 */
package com.qualevex.msjz.asynctask;

public interface OnRequestResponse<T> {
    void responseSuccess(T t);
    void responseFailure(Exception e);
}
