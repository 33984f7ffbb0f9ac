package com.lornetor.habitify.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayDeque;

/**
 * A LiveData for one-shot events: each value set or posted reaches the observer once, and values
 * posted in a row from a worker thread all arrive in order (postValue would keep only the last).
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final ArrayDeque<T> pending = new ArrayDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, value -> {
            T next;
            while ((next = pending.poll()) != null) {
                observer.onChanged(next);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.add(value);
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        mainHandler.post(() -> setValue(value));
    }
}
