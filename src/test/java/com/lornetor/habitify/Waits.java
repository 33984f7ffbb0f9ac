package com.lornetor.habitify;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/** Waiting on the app's background threads from a Robolectric test (whose thread is the main one). */
public final class Waits {
    private Waits() {}

    /** Room refuses queries on the main thread. */
    public static <T> T off(Callable<T> c) throws Exception {
        return Executors.newSingleThreadExecutor().submit(c).get(10, TimeUnit.SECONDS);
    }

    /** Runs the main looper while the app's threads work, until the condition holds. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Calls a suspend function (passed the continuation) to its end. */
    public static <T> T suspend(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }
}
