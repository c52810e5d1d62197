/*
 * Holds a source image, either a loaded Bitmap or an asset path, together with its original size
 * and the offset, per-axis scale and rotation applied to it. The numeric fields and the path are
 * carried through JSON and through a Parcel. The Bitmap is kept only in memory and is decoded
 * again from the asset when it is needed.
 */
package cn.ixbetec.fire.views.photoedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.ixbetec.fire.FireApp;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 *  photo edit  tranform bean
 *
 *
 */
@JsonObject
public class TransformObj implements Parcelable{

    @JsonField
    public String assetsFilePath;
    public Bitmap srcBmp;
    @JsonField
    public int origW;
    @JsonField
    public int origH;

    @JsonField
    public float deltaX;
    @JsonField
    public float deltaY;
    @JsonField
    public float deltaScaleX;
    @JsonField
    public float deltaScaleY;
    @JsonField
    public float deltaAngle;

    public TransformObj(){}

    public TransformObj(String assetsFilePath, Bitmap srcBmp, int origW, int origH,float deltaX, float deltaY,float deltaScaleX,float deltaScaleY,float deltaAngle) {
        this.assetsFilePath = assetsFilePath;
        this.srcBmp = srcBmp;
        this.origW = origW;
        this.origH = origH;

        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaScaleX = deltaScaleX;
        this.deltaScaleY = deltaScaleY;
        this.deltaAngle = deltaAngle;
    }

    /**
     * A bitmap already held is returned first. Otherwise the bitmap is decoded from the
     * application's assets and cached in srcBmp, so later calls skip the decode. Null comes back
     * when there is no path, when opening the asset throws, or when decoding fails, and a failed
     * decode is tried again on the next call.
     */
    public Bitmap getImgBmp() {
        if (srcBmp != null) {
            return srcBmp;
        } else if (!TextUtils.isEmpty(assetsFilePath)) {
            try (InputStream in = FireApp.getApp().getAssets().open(assetsFilePath)) {
                srcBmp = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return srcBmp;
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly,
        // because a Parcel stores values by position only.
        dest.writeString(this.assetsFilePath);
        dest.writeFloat(this.deltaX);
        dest.writeFloat(this.deltaY);
        dest.writeFloat(this.deltaScaleX);
        dest.writeFloat(this.deltaScaleY);
        dest.writeFloat(this.deltaAngle);
        dest.writeInt(this.origW);
        dest.writeInt(this.origH);
    }

    public static final Creator<TransformObj> CREATOR = new Creator<TransformObj>() {
        @Override
        public TransformObj createFromParcel(Parcel source) {
            return new TransformObj(source);
        }

        @Override
        public TransformObj[] newArray(int size) {
            return new TransformObj[size];
        }
    };

    /**
     * srcBmp is not restored here, so getImgBmp reloads it from assetsFilePath on first use.
     */
    private TransformObj(Parcel in) {
        this.assetsFilePath = in.readString();
        this.deltaX = in.readFloat();
        this.deltaY = in.readFloat();
        this.deltaScaleX = in.readFloat();
        this.deltaScaleY = in.readFloat();
        this.deltaAngle = in.readFloat();
        this.origW = in.readInt();
        this.origH = in.readInt();
    }
}
