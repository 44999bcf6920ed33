package com.evdador.mraid;

/**
 * A task's result callback: {@link #start()} starts the work, {@link #onResult} receives its
 * outcome once, with {@code error} true on failure.
 */
interface AdCallback<T> {

    void onResult(boolean error, T result);

    void start();
}
