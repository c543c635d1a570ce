/*
 * Posts each submitted task to a Handler on the given Looper, so tasks run later, in posting
 * order, on that looper's thread.
 */
package com.google.android.gms.common.util.concurrent;

import android.os.Handler;
import android.os.Looper;


import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {

    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
