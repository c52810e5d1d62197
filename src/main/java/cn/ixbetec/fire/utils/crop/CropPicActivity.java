/*
 * Activity with no layout that crops a picture and returns the saved file's path. openForResult
 * packs the source and the sizes into the intent. onCreate runs crop straight away on the main
 * thread, then finishes with either RESULT_OK and the path, or RESULT_CANCELED and an empty path.
 * crop reads the image bounds first and picks the largest centred region of the requested aspect
 * ratio. It then decodes at a power-of-two sample that keeps at least the output size, cuts the
 * region, scales it and writes a JPEG to the cache directory.
 */
package cn.ixbetec.fire.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import cn.ixbetec.fire.utils.crop.album.PhotoEditObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * 裁剪图片：取中间按比例最大的区域，缩放到指定大小，保存为jpg
 * 结果extra "crop_path"，失败时为空
 *
 */
public class CropPicActivity extends Activity {

    /**
     * aspectX:aspectY sets the crop ratio and outX by outY the exact output size in pixels; the
     * result returns to the caller under requestCode.
     */
    public static void openForResult(Activity activity, PhotoEditObj editObj, int aspectX, int aspectY,
                                     int outX, int outY, int requestCode) {
        Intent intent = new Intent(activity, CropPicActivity.class);
        intent.putExtra("edit_obj", editObj);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outX", outX);
        intent.putExtra("outY", outY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PhotoEditObj editObj = intent.getParcelableExtra("edit_obj");
        String outPath = null;
        try {
            // Any exception, including a null editObj or URI, is caught below and ends as a
            // cancelled result. The defaults are a 1:1 ratio and a 150x150 output.
            outPath = crop(editObj.getmFullUri(), intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1),
                    intent.getIntExtra("outX", 150), intent.getIntExtra("outY", 150));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        data.putExtra("crop_path", outPath == null ? "" : outPath);
        // The result is RESULT_OK only when a file was written; crop_path is then the file's
        // absolute path.
        setResult(outPath == null ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    private String crop(Uri uri, int aspectX, int aspectY, int outX, int outY) throws IOException {
        // 先读尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight; an image that
        // cannot be read leaves them non-positive, and the check below rejects it.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        // 居中的最大比例区域
        int cropW = w;
        // Starts from the full width and the height the ratio implies, and switches to the full
        // height if that is too tall. For example, 4000x3000 at 1:1 gives a cropH of 4000, which
        // exceeds 3000, so the region becomes 3000x3000.
        int cropH = w * aspectY / aspectX;
        if (cropH > h) {
            cropH = h;
            cropW = h * aspectX / aspectY;
        }
        // 缩小采样，仍不小于输出尺寸
        int sample = 1;
        // Doubles the sample while half the crop still covers the output. With a 3000x3000 crop
        // and 150x150 output, 3000/16 = 187 passes and 3000/32 = 93 fails, so the sample is 16.
        while (cropW / (sample * 2) >= outX && cropH / (sample * 2) >= outY) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap src = decode(uri, options);
        if (src == null) {
            return null;
        }
        // Maps original coordinates onto the sampled bitmap, whose real size may be rounded; 4000
        // wide at sample 16 decodes to 250, so scale is 0.0625.
        float scale = (float) src.getWidth() / w;
        // (w - cropW) / 2 is integer division done before scaling; for 4000x3000 that gives x =
        // 500 * 0.0625 = 31 and y = 0.
        int x = (int) ((w - cropW) / 2 * scale);
        int y = (int) ((h - cropH) / 2 * scale);
        // Clamped so the cut stays inside the sampled bitmap and is at least 1 pixel. In the
        // example, 3000 * 0.0625 = 187, and the smaller of 187 and 250 - 31 = 219 is 187.
        int cw = Math.max(1, Math.min(src.getWidth() - x, (int) (cropW * scale)));
        int ch = Math.max(1, Math.min(src.getHeight() - y, (int) (cropH * scale)));
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cw, ch);
        // Stretches to exactly outX by outY, even if that ratio differs from aspectX:aspectY;
        // filtering smooths the scaling.
        Bitmap out = Bitmap.createScaledBitmap(cropped, outX, outY, true);

        // Each result gets a timestamped name in the app's cache directory.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
            // The stream is closed even if compress throws.
            fos.close();
        }
        return file.getAbsolutePath();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // A file URI is opened by path, and anything else through the ContentResolver. Each call
        // opens a new stream, because the bounds pass has already read the first one.
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
