/*
 * Handler that passes every message it receives to one OnHandleMessage callback. It holds its
 * owning activity or service only through a weak reference, so pending messages do not keep that
 * owner reachable.
 */
package com.dorrebex.emergency.base;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Handler基类
 */
public class BaseHandler extends Handler {

    /**
     * Message请求成功
     */
    public static final int CODE_REQ_SUCCESS = 0x0;
    /**
     * Message请求失败
     */
    public static final int CODE_REQ_FAILED = 0x1;

    private WeakReference<Context> mActivity;
    private OnHandleMessage onHandleMessage;

    /**
     * Each constructor implicitly calls Handler(), which binds to the creating thread's Looper.
     * Building one on a thread without a Looper throws.
     */
    public BaseHandler(BaseActivity activity, OnHandleMessage onHandleMessage) {
        mActivity = new WeakReference<>(activity);
        this.onHandleMessage = onHandleMessage;
    }

    public BaseHandler(FragmentActivity activity, OnHandleMessage onHandleMessage) {
        mActivity = new WeakReference<>(activity);
        this.onHandleMessage = onHandleMessage;
    }

    public BaseHandler(Service service, OnHandleMessage onHandleMessage) {
        mActivity = new WeakReference<>(service);
        this.onHandleMessage = onHandleMessage;
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback is never null-checked, so a handler built with a null callback throws
        // NullPointerException when the first message arrives.
        onHandleMessage.handleResult(msg);
    }

    public interface OnHandleMessage {
        void handleResult(Message msg);
    }
}
