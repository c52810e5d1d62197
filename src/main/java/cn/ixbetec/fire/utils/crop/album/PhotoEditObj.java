/*
 * Parcelable holder for the URI of a picture to edit, so that it can travel as an Intent extra.
 * writeToParcel writes the URI as a nested Parcelable, and the Parcel constructor reads it back
 * with Uri's class loader. CREATOR ties the two together, and both must read and write fields in
 * the same order.
 */
package cn.ixbetec.fire.utils.crop.album;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 待编辑(裁剪)的图片
 *
 */
public class PhotoEditObj implements Parcelable {

    private Uri mFullUri;

    public PhotoEditObj() {
    }

    protected PhotoEditObj(Parcel in) {
        mFullUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getmFullUri() {
        return mFullUri;
    }

    public void setmFullUri(Uri mFullUri) {
        this.mFullUri = mFullUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFullUri, flags);
    }

    public static final Creator<PhotoEditObj> CREATOR = new Creator<PhotoEditObj>() {
        @Override
        public PhotoEditObj createFromParcel(Parcel in) {
            return new PhotoEditObj(in);
        }

        @Override
        public PhotoEditObj[] newArray(int size) {
            return new PhotoEditObj[size];
        }
    };
}
