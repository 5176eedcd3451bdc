/*
 * Receives bytes the poller read, together with the current device id.
 */
package io.dcloud.H51E9822F;

public interface IzzJsReadInfoCallbacker {
    void zzCallback(String addr, byte[] buf);
}
