package io.dcloud.H51E9822F;

public interface IzzJsBoolCallbacker {
    /**
     * true means the call succeeded.
     */
    void zzCallback(boolean ok);
}
