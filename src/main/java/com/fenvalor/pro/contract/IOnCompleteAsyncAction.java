/*
 * Callback with no arguments, run when an asynchronous action completes.
 */
package com.fenvalor.pro.contract;

public interface IOnCompleteAsyncAction {
    void OnCompleteAsyncAction();
}
