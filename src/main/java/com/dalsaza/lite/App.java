package com.dalsaza.lite;

import android.app.Application;

import com.vk.core.util.AppContextHolder;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.a = AppContextHolder.context = this;
    }
}
