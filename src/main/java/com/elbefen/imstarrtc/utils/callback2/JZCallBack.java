/*
 * Keeps a registry of named callback channels. single(name) returns one shared instance per name,
 * creating it on the first request. register keeps one receiver per action and replaces any
 * earlier one. send looks that receiver up and calls it with the data, and does nothing when none
 * is registered.
 */
package com.elbefen.imstarrtc.utils.callback2;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称取得的回调通道：宿主用 register 为某个 action 登记接收者，模块用 send 把数据交给它。
 */
public class JZCallBack {
    private static final Map<String, JZCallBack> INSTANCES = new HashMap<String, JZCallBack>();

    private final Map<String, JZOneStatusCallBack<JZCallBackDataVo>> callBacks =
            new HashMap<String, JZOneStatusCallBack<JZCallBackDataVo>>();

    private JZCallBack() {
    }

    /** 每个名称只有一个实例 */
    public static synchronized JZCallBack single(String name) {
        JZCallBack callBack = INSTANCES.get(name);
        if (callBack == null) {
            callBack = new JZCallBack();
            INSTANCES.put(name, callBack);
        }
        return callBack;
    }

    public synchronized void register(String action, JZOneStatusCallBack<JZCallBackDataVo> cb) {
        callBacks.put(action, cb);
    }

    /** 交给该 action 登记的接收者；没有接收者时不做任何事 */
    public void send(String action, JZCallBackDataVo vo) {
        JZOneStatusCallBack<JZCallBackDataVo> cb;
        synchronized (this) {
            cb = callBacks.get(action);
        }
        // The receiver runs outside the lock, so other threads can register or send while it
        // works.
        if (cb != null) {
            cb.result(vo);
        }
    }
}
