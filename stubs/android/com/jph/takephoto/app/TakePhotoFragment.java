// Stand-in for com.jph.takephoto.app.TakePhotoFragment (TakePhoto), which no registry serves; the
// camera and gallery are the device's own apps. Only what the app calls.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the system camera (ACTION_IMAGE_CAPTURE, which returns a thumbnail bitmap) or picker
 * (ACTION_GET_CONTENT image/*). On RESULT_OK the image is centre-cropped to the CropOptions size,
 * written as PNG to the given Uri, and takeSuccess runs; a cancelled pick calls takeCancel, any
 * failure takeFail.
 */
public class TakePhotoFragment extends Fragment {
    private static final int REQUEST_PICK = 0x7a01;
    private Uri outUri;
    private CropOptions cropOptions;

    private final TakePhoto takePhoto = new TakePhoto() {
        @Override
        public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
            // The library passes the output Uri to the camera and crops the full photo. No
            // EXTRA_OUTPUT is given here, so only the camera's small thumbnail comes back.
            pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), outPutUri, options);
        }

        @Override
        public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
            pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), outPutUri, options);
        }
    };

    public TakePhoto getTakePhoto() {
        return takePhoto;
    }

    private void pick(Intent intent, Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (RuntimeException e) { // no camera or gallery app
            takeFail(new TResult(), e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            takeCancel();
            return;
        }
        try {
            Bitmap bitmap;
            if (data.getData() != null) {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            if (bitmap == null) {
                throw new IllegalStateException("no image");
            }
            // This is a plain centre crop to outputX by outputY. The library instead opens a crop
            // screen, its own or the system's, where the user picks the area.
            if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, cropOptions.getOutputX(), cropOptions.getOutputY());
            }
            OutputStream out = getActivity().getContentResolver().openOutputStream(outUri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            takeFail(new TResult(), e.getMessage());
            return;
        }
        takeSuccess(new TResult());
    }

    /**
     * These three callbacks are empty here, while the library's TakePhotoFragment logs each
     * result.
     */
    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
