/*
 * Stand-in for the IM service's client SDK (com.starrtc.starrtcsdk), which no registry serves:
 * the result callback of its calls. Written from the module's callers.
 */
package com.starrtc.starrtcsdk.apiInterface;

public interface IXHResultCallback {
    void success(Object data);

    void failed(String errMsg);
}
