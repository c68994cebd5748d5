/*
 * Delivers a result or an error from any thread to a callback on the application's main thread.
 * Each constructor binds a Handler to the Context's main Looper and fixes how the payload reaches
 * one of three callback kinds: passed as is, cast to a byte array, or converted with toString.
 * postResult sends message code 0 with the value and postError sends code 1 with the exception, so
 * a caller builds one instance and then posts from a worker thread.
 */
package com.dordevel.ffadsdk.Common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadCallback<T> {

    /**
     * Assigned by whichever constructor ran; both post methods send through it, and codes other
     * than 0 and 1 are ignored by every handler.
     */
    Handler handler;

    public MainThreadCallback(Context context, final ObjectCallback callback) {
        Looper mainLooper = context.getMainLooper();
        handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    callback.onResult(msg.obj);
                } else if (msg.what == 1) {
                    callback.onError((Exception) msg.obj);
                }
            }
        };
    }

    public MainThreadCallback(Context context, final ByteArrayCallback callback) {
        Looper mainLooper = context.getMainLooper();
        handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The cast requires that postResult was given a byte array; any other payload
                    // type fails here, on the main thread.
                    callback.onResult((byte[]) msg.obj);
                } else if (msg.what == 1) {
                    callback.onError((Exception) msg.obj);
                }
            }
        };
    }

    public MainThreadCallback(Context context, final ResponseCallback callback) {
        Looper mainLooper = context.getMainLooper();
        handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Calling toString on a null result throws, so with this constructor
                    // postResult must not be given null.
                    callback.onResult(msg.obj.toString());
                } else if (msg.what == 1) {
                    callback.onError((Exception) msg.obj);
                }
            }
        };
    }

    public void postResult(T obj) {
        // Message.obtain takes a message from the platform pool instead of allocating one; code 0
        // routes the value to onResult.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    public void postError(Exception e) {
        Message msg = Message.obtain();
        msg.obj = e;
        // Code 1 routes to onError, which receives the exception after a cast.
        msg.what = 1;
        handler.sendMessage(msg);
    }

}
