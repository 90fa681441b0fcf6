/*
 * Callback that receives the outcome of a login attempt as a Boolean.
 */
package com.fenvalor.pro.contract;

public interface IAuthenticationLoginCallback {
    void OnLoginResult(Boolean result);
}
