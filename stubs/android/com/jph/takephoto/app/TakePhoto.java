// Stand-in for com.jph.takephoto.app.TakePhoto (TakePhoto), which no registry serves. Only what the
// app calls.
package com.jph.takephoto.app;

import android.net.Uri;

import com.jph.takephoto.model.CropOptions;

/** Gets one image, crops it and writes it to outPutUri; the result goes to takeSuccess/Fail/Cancel. */
public interface TakePhoto {
    /** From the camera. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** From the device's documents / gallery. */
    void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);
}
