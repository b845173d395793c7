/*
 * Working replacement for Reservoir (com.anupcowkur:reservoir, not served by any registry here):
 * objects kept as Gson JSON in a DiskLruCache under the app's cache folder; the async calls
 * work on a background thread and answer on the main thread.
 */
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Reservoir {

    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Gson sGson = new Gson();

    private static DiskLruCache sCache;

    public static synchronized void init(Context context, long maxSize) throws Exception {
        sCache = DiskLruCache.open(new File(context.getCacheDir(), "reservoir"), 1, 1, maxSize);
    }

    public static <T> void getAsync(final String key, final Class<T> classOfT, final ReservoirGetCallback<T> callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DiskLruCache.Snapshot snapshot = sCache.get(key);
                    if (snapshot == null)
                        throw new IOException("Nothing is cached under " + key);
                    final T object = sGson.fromJson(snapshot.getString(0), classOfT);
                    snapshot.close();
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(object);
                        }
                    });
                } catch (final Exception e) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    public static void putAsync(final String key, final Object object, final ReservoirPutCallback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DiskLruCache.Editor editor = sCache.edit(key);
                    editor.set(0, sGson.toJson(object));
                    editor.commit();
                    sCache.flush();
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }
}
