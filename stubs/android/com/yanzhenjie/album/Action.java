// Stand-in for com.yanzhenjie.album.Action (Album 2.0.x), which no registry serves in a usable form.
package com.yanzhenjie.album;

/** Receives what Album picked. */
public interface Action<T> {
    void onAction(int requestCode, T result);
}
