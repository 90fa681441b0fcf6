/*
 * Callback that receives the outcome of a reset request as a Boolean.
 */
package com.fenvalor.pro.contract;

public interface IAuthenticationResetCallback {
    void OnResetResult(Boolean result);
}
