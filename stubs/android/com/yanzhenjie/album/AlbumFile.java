// Stand-in for com.yanzhenjie.album.AlbumFile (Album 2.0.x), which no registry serves in a usable
// form. Only what the app calls.
package com.yanzhenjie.album;

/** One picked image: a readable local file. */
public class AlbumFile {
    private final String path;

    AlbumFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
