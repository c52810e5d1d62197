package cn.ixbetec.fire.views.photoedit;

/**
 *
 * on photo face rect has changed
 *
 *
 */
public interface OnPhotoTagsChangedListener {

    /**
     *
     * Called when a photo tag was changed or deleted
     */
    public abstract void onPhotoTagsChanged(PhotoTag tag,boolean delete);

}
