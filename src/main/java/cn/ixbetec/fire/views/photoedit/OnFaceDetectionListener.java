package cn.ixbetec.fire.views.photoedit;

import cn.ixbetec.fire.utils.crop.album.PhotoEditObj;

/**
 *
 * on face detection callback
 *
 *
 */
public interface OnFaceDetectionListener {

    /**
     *
     * When face detection starts
     */
    public abstract void onFaceDetectionStarted(PhotoEditObj editObj);

    /**
     *
     * When face detection stops
     */
    public abstract void onFaceDetectionFinished(PhotoEditObj editObj);

}
