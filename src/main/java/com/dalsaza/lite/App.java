package com.dalsaza.lite;

import android.app.Application;

import com.vk.core.util.AppContextHolder;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngineHolder;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything reading the holder from here on finds the application context.
        AppContextHolder.context = this;
        ImEngineHolder.set(new ImEngine(this));
        // A load cut short (disposed while its call runs) fails with nobody left to tell: only logged.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(com.dalsaza.lite.utils.L::e);
    }
}
