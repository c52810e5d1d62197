/*
 * Grid screen for picking images on the device, which returns the chosen paths. onCreate reads the
 * limit and any preselected paths, wires up the grid and the commit button, then loads every image
 * path from MediaStore, newest first. Each tap goes through toggle, which updates selected,
 * redraws the grid so the checkboxes match, and refreshes the count on the button. Commit returns
 * selected with RESULT_OK. The activity and its adapter share the images and selected lists.
 */
package cn.ixbetec.fire.views.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ixbetec.fire.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 本地图片多选，结果extra "select_result"(图片路径列表)
 *
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    /**
     * Request code that open uses, so the caller can match it in onActivityResult.
     */
    public static final int REQUEST_CODE = 200;

    /**
     * Every image path from the media query, in display order; grid positions index into this
     * list.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Chosen paths in the order they were picked; this list is what the caller receives.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private Button btnCommit;
    private ImageAdapter adapter;

    /**
     * The selected list may be null, in which case nothing is preselected.
     */
    public static void open(Activity activity, ArrayList<String> selected, int maxCount) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("max_select_count", maxCount);
        intent.putStringArrayListExtra("default_list", selected);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // The limit falls back to 9 when the caller passed none.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        ArrayList<String> defaultList = getIntent().getStringArrayListExtra("default_list");
        if (defaultList != null) {
            // Preselected paths are kept even if they exceed maxCount or are missing from the
            // grid.
            selected.addAll(defaultList);
        }

        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The button is disabled while nothing is chosen, so a committed list holds at
                // least one path.
                data.putStringArrayListExtra("select_result", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gv_images);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight to images, the list the adapter displays.
                toggle(images.get(position));
            }
        });

        loadImages();
        // Runs after loading so the button starts with the preselected count, for example 2/9 with
        // two paths passed in.
        updateCommit();
    }

    /**
     * 查询本地图片，新的在前
     */
    private void loadImages() {
        // Only the DATA column is read, and rows come sorted by DATE_ADDED, newest first.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, so every grid cell has a file to load.
                if (path != null) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        // The adapter reads images directly, so this call shows the loaded list.
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            // Tapping a chosen image always removes it, even when the limit has been reached.
            selected.remove(path);
        } else if (maxCount == 1) {
            // 单选时直接替换
            selected.clear();
            // With a limit of 1 the previous choice is cleared first, so a tap swaps the pick
            // instead of showing the limit toast.
            selected.add(path);
        } else if (selected.size() >= maxCount) {
            // At the limit the tap is refused with a message, and the grid is not redrawn.
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateCommit();
    }

    private void updateCommit() {
        btnCommit.setText("完成(" + selected.size() + "/" + maxCount + ")");
        // The button is disabled when nothing is chosen.
        btnCommit.setEnabled(!selected.isEmpty());
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the image and the checkbox are both reset below, so no
            // state carries over from the old position.
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.item_select_image, parent, false);
            }
            String path = images.get(position);
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            // Glide cancels any earlier request on a recycled ImageView before loading this file.
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(ivImage);
            // Checked state is recomputed from selected on every bind, using a linear contains
            // scan.
            cbSelect.setChecked(selected.contains(path));
            return convertView;
        }
    }
}
