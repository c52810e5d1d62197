/*
 * Glide transformation that cuts a centred circle out of a bitmap, with a diameter equal to the
 * source's shorter side. transform takes a square ARGB_8888 bitmap from Glide's shared pool, or
 * allocates one if the pool has none. It paints the source into that bitmap through a shader
 * shifted onto the centred square, then wraps the result so the pool can reclaim it. The output
 * size follows the source, not outWidth and outHeight.
 */
package cn.ixbetec.fire.transformer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * 图片裁剪成圆形（头像用）
 */
public class CropCircleTransformation implements Transformation<Bitmap> {

    private final BitmapPool mBitmapPool;

    public CropCircleTransformation(Context context) {
        mBitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int size = Math.min(source.getWidth(), source.getHeight());

        // ARGB_8888 keeps an alpha channel for the area outside the circle.
        Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        //取中间的正方形部分画成圆
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centred square starts at the origin; a 300x200 source gives
        // size 200 and a translation of -50 in x and 0 in y.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(bitmap);
        float r = size / 2f;
        // A circle centred at (r, r) with radius r touches all four edges of the size-by-size
        // square.
        canvas.drawCircle(r, r, r, paint);

        // Wrapping with the pool lets the bitmap go back to it when Glide releases the resource.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id in cache keys for transformed images.
        return "CropCircleTransformation()";
    }
}
