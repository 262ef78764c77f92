/*
 * Keeps the running Application in a static field once onCreate runs.
 */
package com.brilazo.stockpal;

import android.app.Application;

public class MyApplication extends Application {
    static MyApplication instance;

    int counter = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
