package com.pelbevex.mylibs.asyntask;

/**
 * The steps of one AsyncTaskLoader run; override the ones needed. The object is handed in by the
 * caller and kept for it.
 */
public class AsyncCallBack {
    protected Object object;

    public AsyncCallBack(Object object) {
        this.object = object;
    }

    /**
     * Runs off the UI thread.
     */
    public void workToDo() {
    }

    /**
     * Runs on the UI thread once workToDo has returned.
     */
    public void onComplete() {
    }

    public void onCancelled() {
    }

    public void onCancelled(boolean isCancel) {
    }
}
