/*
 * Generic one-method callback that hands a single result of type T back.
 */
package com.elbefen.imstarrtc.utils.callback2;

public interface JZOneStatusCallBack<T>{
    void result(T bean);
}
