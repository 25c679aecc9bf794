/*
 * Callback that hands a finished request's raw IOStatusObject back to its caller.
 */
package com.alnora.hnhs.total.network;

public interface ServerConnectionReturn {
    public void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
