/*
 * Holds one image placement as an asset path, the original width and height, and offset, scale and
 * rotation deltas, and carries these eight values through both JSON and a Parcel. The bitmap
 * travels through neither, so getImgBmp rebuilds it from the app assets on demand and caches it.
 */
package cn.ixbetec.fire.utils.crop;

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

@JsonObject
public class TransformObj implements Parcelable {

    @JsonField
    public String assetsFilePath;

    @JsonField
    public  float deltaX;

    @JsonField
    public  float deltaY;

    @JsonField
    public  float deltaScaleX;

    @JsonField
    public float deltaScaleY;

    @JsonField
    public float deltaAngle;

    @JsonField
    public int origW;

    @JsonField
    public int origH;

    /**
     * Neither serialized nor parceled; set by the full constructor or lazily by getImgBmp.
     */
    public Bitmap srcBmp;

    public TransformObj() {
    }

    public TransformObj(String assetsFilePath, Bitmap srcBmp, int origW, int origH, float deltaX, float deltaY, float deltaScaleX, float deltaScaleY, float deltaAngle) {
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
     * Reads in exactly the order writeToParcel writes, so adding or reordering a field means
     * changing both together.
     */
    private TransformObj(Parcel in) {
        assetsFilePath = in.readString();
        deltaX = in.readFloat();
        deltaY = in.readFloat();
        deltaScaleX = in.readFloat();
        deltaScaleY = in.readFloat();
        deltaAngle = in.readFloat();
        origW = in.readInt();
        origH = in.readInt();
    }

    /**
     * Returns the cached bitmap when present; otherwise an empty or null path gives null, and a
     * failed open or decode leaves srcBmp null so the next call tries again.
     */
    public Bitmap getImgBmp() {
        if (srcBmp != null) return srcBmp;
        if (TextUtils.isEmpty(assetsFilePath)) return null;
        // The try-with-resources block closes the asset stream once decoding ends.
        try (InputStream in = FireApp.getApp().getAssets().open(assetsFilePath)) {
            srcBmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return srcBmp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetsFilePath);
        dest.writeFloat(deltaX);
        dest.writeFloat(deltaY);
        dest.writeFloat(deltaScaleX);
        dest.writeFloat(deltaScaleY);
        dest.writeFloat(deltaAngle);
        dest.writeInt(origW);
        dest.writeInt(origH);
    }

    public static final Parcelable.Creator<TransformObj> CREATOR = new Creator<TransformObj>() {
        @Override
        public TransformObj createFromParcel(Parcel source) {
            return new TransformObj(source);
        }

        @Override
        public TransformObj[] newArray(int size) {
            return new TransformObj[size];
        }
    };

}
