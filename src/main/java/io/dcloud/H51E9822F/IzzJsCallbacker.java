/*
 * Callback that receives one text message, used for CzzTest's progress notices.
 */
package io.dcloud.H51E9822F;

public interface IzzJsCallbacker {
    //从js传来的回调函数. 用于异步回调.
    void zzCallback(String msg);
}
