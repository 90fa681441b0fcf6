/*
 * Callback that receives the outcome of a registration attempt as a Boolean.
 */
package com.fenvalor.pro.contract;

public interface IAuthenticationRegisterCallback {
    void OnRegisterResult(Boolean result);
}
