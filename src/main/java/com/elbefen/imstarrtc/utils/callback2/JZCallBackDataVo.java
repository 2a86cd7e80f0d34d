/*
 * Holds one value of any type, and setData returns this so calls chain.
 */
package com.elbefen.imstarrtc.utils.callback2;

/**
 * JZCallBack 传递的数据。
 */
public class JZCallBackDataVo<T> {
    private T data;

    public JZCallBackDataVo<T> setData(T data) {
        this.data = data;
        return this;
    }

    public T getData() {
        return data;
    }
}
