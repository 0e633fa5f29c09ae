// Stand-in for com.yanzhenjie.album.Album (Album 2.0.x), which no registry serves in a usable form;
// the gallery and camera are the device's own apps. Only the chain the app calls:
// Album.image(activity).singleChoice().camera(true).onResult(action).start().
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick one image with the system picker (ACTION_GET_CONTENT image/*; with camera(true)
 * a camera app is offered too). The image is copied to a file in the app's cache folder and the
 * Action gets a one-element list with that path. A cancelled pick calls nothing. The context must
 * be a FragmentActivity: a hidden fragment added to it receives the result.
 */
public class Album {
    private static final int REQUEST_CODE = 0x7a02;
    private final Context context;
    private boolean camera;
    private Action<ArrayList<AlbumFile>> result;

    private Album(Context context) {
        this.context = context;
    }

    public static Album image(Context context) {
        return new Album(context);
    }

    /** The stand-in always picks one image. */
    public Album singleChoice() {
        return this;
    }

    public Album camera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public Album onResult(Action<ArrayList<AlbumFile>> result) {
        this.result = result;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (camera) {
            // The library shows the camera as a tile in its own image grid; here the system
            // chooser offers a camera app next to the picker.
            intent = Intent.createChooser(intent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        PickFragment fragment = new PickFragment();
        fragment.intent = intent;
        fragment.action = result;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "album_stand_in").commitAllowingStateLoss();
    }

    /** Starts the pick when added, hands over the result, then removes itself. */
    public static class PickFragment extends Fragment {
        Intent intent;
        Action<ArrayList<AlbumFile>> action;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) { // recreated after the process died: the Action is gone
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            File file;
            try {
                // The image is copied into the cache folder under a name built from the current
                // time, and the name ends in .jpg even when the copied bytes are another format.
                // The library instead returns the path of the picked image itself.
                file = new File(getActivity().getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                if (data.getData() != null) {
                    InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                } else {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                out.close();
            } catch (Exception e) {
                return; // nothing usable was picked: like a cancel
            }
            ArrayList<AlbumFile> files = new ArrayList<>();
            files.add(new AlbumFile(file.getPath()));
            action.onAction(requestCode, files);
        }
    }
}
