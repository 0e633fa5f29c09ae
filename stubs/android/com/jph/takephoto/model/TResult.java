// Stand-in for com.jph.takephoto.model.TResult (TakePhoto), which no registry serves. The app reads
// nothing from it.
package com.jph.takephoto.model;

/** Handed to takeSuccess/takeFail; the image itself is in the file the caller gave. */
public class TResult {
}
