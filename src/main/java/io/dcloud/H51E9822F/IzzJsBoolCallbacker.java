package io.dcloud.H51E9822F;

public interface IzzJsBoolCallbacker {
    /**
     * true means the call succeeded, despite the parameter name.
     */
    void zzCallback(boolean err);
}
