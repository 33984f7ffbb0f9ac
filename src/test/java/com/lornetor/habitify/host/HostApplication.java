package com.lornetor.habitify.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The host's application process (robolectric.properties). Each test is a new process: the app's
 * singletons and FileProvider's path cache start empty (Robolectric keeps static fields between
 * tests), and the content providers the manifest declares are installed before the app runs, as a
 * device does (androidx.startup's WorkManager initializer, the FileProvider). The manifest names no
 * Application class of its own.
 */
public class HostApplication extends Application {

    private static final String[] SINGLETONS = {
            "com.lornetor.habitify.data.database.HabitDatabase",
            "com.lornetor.habitify.data.repository.HabitRepository",
            "com.lornetor.habitify.accountability.PledgeManager",
            "com.lornetor.habitify.utils.PremiumManager",
            "com.lornetor.habitify.utils.ThemeManager",
            "com.lornetor.habitify.utils.SkipCreditManager",
            "androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory"}; // else view models keep the first test's Application

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not start the app's process", e);
        }
    }
}
