package com.google.android.gms.common.util.h;

import android.os.Handler;
import android.os.Looper;


import java.util.concurrent.Executor;

public class a_2 implements Executor {

    private final Handler a;

    public a_2(Looper looper) {
        this.a = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        this.a.post(runnable);
    }
}
