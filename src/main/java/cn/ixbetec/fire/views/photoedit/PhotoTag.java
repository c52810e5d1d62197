package cn.ixbetec.fire.views.photoedit;

/**
 *
 * 照片上的标签(人脸框)，供OnPhotoTagsChangedListener回调使用
 *
 */
public class PhotoTag {
}
