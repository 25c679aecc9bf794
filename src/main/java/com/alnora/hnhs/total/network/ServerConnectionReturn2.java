/*
 * Callback with an untyped result; GetAllDataAsyncTask passes a MainActivityDataReturn.
 */
package com.alnora.hnhs.total.network;

public interface ServerConnectionReturn2 {
    public void ServerConnectionReturn2(Object object);
}
