/*
 * Backs an adapter view of appeal pictures whose last cell can be an add-picture tile, switched by
 * misShowAdd. getCount, getItem and getItemViewType all treat position pics.size() as that tile
 * when it is shown, and its item is null. setIsDelete puts every cell into delete mode. In that
 * mode getView shows a delete badge whose click removes the picture from the shared list, tells
 * the DeletePicListener and redraws, and each picture cell starts rocking with a small rotation.
 * Leaving delete mode hides the badge and clears the animation.
 */
package cn.ixbetec.fire.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.models.PicObj;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 申诉的图片Adapter
 */
public class AppealPicsAdapter extends BaseAdapter {
    private static final int TYPE_ADD_PIC = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * Rotation amplitudes in degrees, handed out in turn by shakeAnimation so neighbouring cells
     * swing by different amounts and in different directions.
     */
    private static final float DEGREE_0 = 0.8F;
    private static final float DEGREE_1 = -1F;
    private static final float DEGREE_2 = 1F;
    private static final float DEGREE_3 = -0.5F;
    private static final float DEGREE_4 = 0.5F;
    /**
     * When true, one extra cell follows the pictures for the add tile. Unlike setIsDelete,
     * setShowAdd does not call notifyDataSetChanged.
     */
    private boolean misShowAdd = true;
    private Context mContext;
    private boolean isDelete;
    private DeletePicListener mDeleteListener;
    /**
     * This is the caller's list itself, not a copy, so delete clicks remove entries from it
     * directly.
     */
    private List<PicObj> pics;
    private static final int ICON_WIDTH = 68;
    private static final int ICON_HEIGHT = 68;
    private static final int ANIMATION_DURATION = 80;
    /**
     * Screen density, used to turn the 68dp icon size into a pivot point in pixels.
     */
    float mDensity;
    private boolean mNeedShake = false;
    /**
     * Counts shake starts; its value modulo 5 picks the amplitude, and stopShake resets it to 0.
     */
    private int mCount = 0;

    public AppealPicsAdapter(Activity context, List<PicObj> picObjs, boolean isShowAdd) {
        this.pics = picObjs;
        this.mContext = context;
        this.misShowAdd = isShowAdd;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
    }

    @Override
    public int getCount() {
        // Example: 3 pictures with the add tile shown give 4 cells, and the last of them is the
        // add tile.
        return misShowAdd ? pics.size() + 1 : pics.size();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (misShowAdd) {
            // The size check means an empty list with the add tile gives a null item for position
            // 0, which is then the only cell.
            if (pics.size() == 0 || position == pics.size()) {
                item = null;
            } else {
                item = pics.get(position);
            }
        } else {
            item = pics.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ADD_PIC;
        if (misShowAdd) {
            if (pics.size() == 0 || position == pics.size()) {
                type = TYPE_ADD_PIC;
            } else {
                type = TYPE_NORMAL;
            }
        } else {
            type = TYPE_NORMAL;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        final ViewHolder viewHolder;
        // A recycled view reuses the holder stored as its tag, so the inflated layout is searched
        // only once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_appeal_pic, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_appeal);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This is null for the add tile, and it is only dereferenced in the TYPE_NORMAL branch
        // below.
        PicObj picObj = (PicObj) getItem(position);
        if (isDelete) {
            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured when this view was bound. notifyDataSetChanged
                    // then rebinds every cell, so later pictures shift down by one.
                    PicObj picObj = pics.remove(position);
                    if (null != mDeleteListener) {
                        mDeleteListener.delete(picObj);
                    }
                    viewHolder.iv_delete.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
            // Only the add tile sits at pics.size(), so it stays still while the picture cells
            // shake.
            if (pics.size() != position)
                shakeAnimation(convertView);
        } else {
            viewHolder.iv_delete.setVisibility(View.GONE);
            stopShake(convertView);
        }
        if (viewType == TYPE_NORMAL) {
            Glide.with(mContext).load(picObj.getUrl()).into(viewHolder.iv);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_add_pic);
            // This overrides the visible badge set above, so the add tile never offers a delete.
            viewHolder.iv_delete.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setDeleteListener(DeletePicListener deleteListener) {
        this.mDeleteListener = deleteListener;
    }

    class ViewHolder {
        ImageView iv;
        ImageView iv_delete;
    }

    public void setShowAdd(boolean isShowAdd) {
        this.misShowAdd = isShowAdd;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
        // Redrawing every cell applies the badge and the shake, or their removal, at once.
        notifyDataSetChanged();
    }

    public interface DeletePicListener {
        void delete(PicObj picObj);
    }

    private void shakeAnimation(final View v) {
        // Example: on the third call c is 2, so rotate is 1 and the cell swings between 1 and -1
        // degrees.
        int c = mCount++ % 5;
        float rotate;
        if (c == 0)
            rotate = DEGREE_0;
        else if (c == 1)
            rotate = DEGREE_1;
        else if (c == 2)
            rotate = DEGREE_2;
        else if (c == 3)
            rotate = DEGREE_3;
        else
            rotate = DEGREE_4;

        // The pivot is the centre of a 68dp square icon in pixels; at density 2 that is (68, 68).
        final RotateAnimation mra = new RotateAnimation(rotate, -rotate,
                ICON_WIDTH * mDensity / 2, // 中心点
                ICON_HEIGHT * mDensity / 2);

        final RotateAnimation mrb = new RotateAnimation(-rotate, rotate,
                ICON_WIDTH * mDensity / 2, // 中心点
                ICON_HEIGHT * mDensity / 2);

        mra.setDuration(ANIMATION_DURATION);
        mrb.setDuration(ANIMATION_DURATION);

        mra.setRepeatMode(Animation.REVERSE);
        mrb.setRepeatMode(Animation.REVERSE);

        // With REVERSE and INFINITE repeat, each animation swings back and forth every 80 ms until
        // the view's animation is cleared.
        mra.setRepeatCount(Animation.INFINITE);
        mrb.setRepeatCount(Animation.INFINITE);

        mra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These end handlers chain the two opposite rotations only while mNeedShake is
                // true.
                if (mNeedShake) {
                    mra.reset();
                    v.startAnimation(mrb);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mrb.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mNeedShake) {
                    mrb.reset();
                    v.startAnimation(mra);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(mra);
    }

    private void stopShake(View v) {
        mNeedShake = false;
        mCount = 0;
        v.clearAnimation();
    }
}
