/*
 * Lets the user write an appeal of up to 100 characters, attach up to nine pictures and submit it
 * together with the index received through the intent. Pictures come from
 * MultiImageSelectorActivity, and its result rebuilds both the path list selectPic and the PicObj
 * list shown in the grid. On submit, non-gif pictures are shrunk and re-encoded on a background
 * executor. All the files are then handed to UploadService, and when the upload receiver reports
 * completion the appeal is posted with the uploaded object keys; without pictures the appeal is
 * posted at once. The loading dialog opened on submit is closed when a picture fails, when the
 * upload fails or cannot start, and when the request finishes.
 */
package cn.ixbetec.fire.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.common.utils.CommonUtil;
import cn.ixbetec.common.utils.StorageUtil;
import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.AppealPicsAdapter;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.LoadingDialog;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.PicObj;
import cn.ixbetec.fire.models.UploadFile;
import cn.ixbetec.fire.oss.uploadservice.AbstractUploadServiceReceiver;
import cn.ixbetec.fire.oss.uploadservice.UploadFileObj;
import cn.ixbetec.fire.oss.uploadservice.UploadService;
import cn.ixbetec.fire.oss.uploadservice.UploadTaskInfo;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.utils.SimpleRecorder;
import cn.ixbetec.fire.views.gallery.MultiImageSelectorActivity;

import com.activeandroid.util.IOUtils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import rx.functions.Action1;

public class AppealActivity extends BaseAppCompatActivity {

    @Bind(R.id.btn_left)
    ImageView btnLeft;
    @Bind(R.id.btn_apply)
    Button btnApply;
    @Bind(R.id.tv_textsize)
    TextView tvTextSize;
    @Bind(R.id.et_appleal_content)
    EditText etAppealContent;
    @Bind(R.id.gv_pics)
    GridView gvPics;
    /**
     * Paths of the chosen pictures, passed back to the picker as its preselection; each picker
     * result replaces the whole list, and the delete listener removes single entries from it.
     */
    ArrayList<String> selectPic = new ArrayList<>();
    AppealPicsAdapter picsAdapter;
    /**
     * Grid items built from selectPic; this instance is given to picsAdapter and is cleared and
     * refilled in place, followed by notifyDataSetChanged.
     */
    private List<PicObj> selectPics;
    private Vibrator vibrator;
    private LoadingDialog progressDialog;
    /**
     * Reset and installed as UploadService's recorder before each upload.
     */
    private SimpleRecorder recorder = new SimpleRecorder();
    /**
     * Read from the "index" extra in onCreate and sent unchanged as the request's index parameter.
     */
    private String index;
    public static void open(Context context,String index){
        Intent intent = new Intent(context,AppealActivity.class);
        intent.putExtra("index",index);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        ButterKnife.bind(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // setupView touches the bound views, so it must run after ButterKnife.bind.
        setupView();
        index = getIntent().getStringExtra("index");
    }

    private void setupView() {
        // The length filter caps input at 100 characters, which keeps the counter below inside its
        // "n/100" range.
        etAppealContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        etAppealContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing 37 characters shows "37/100", and clearing the field shows "0/100".
                String inputText = etAppealContent.getText().toString();
                if (!TextUtils.isEmpty(inputText)) {
                    int length = s.length();
                    if (length <= 100)
                        tvTextSize.setText(length + "/100");
                } else {
                    tvTextSize.setText("0/100");
                }
            }
        });
        gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position whose item is null opens the picker, but only once both camera and
                // storage permissions are granted; a tap on a picture does nothing here.
                PicObj picObj = (PicObj) parent.getItemAtPosition(position);
                if (null == picObj) {
                    new RxPermissions(AppealActivity.this)
                            .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // The current selection is passed in as preselected, the
                                        // picker is limited to nine pictures, and delete mode is
                                        // switched off.
                                        MultiImageSelectorActivity.open(AppealActivity.this, selectPic, 9);
                                        picsAdapter.setIsDelete(false);
                                    }
                                }
                            });
                }
            }
        });
        gvPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PicObj picObj = (PicObj) parent.getItemAtPosition(position);
                // A long press on a picture puts the adapter into delete mode with a short
                // vibration; a long press on a null item leaves delete mode.
                if (picObj != null) {
                    picsAdapter.setIsDelete(true);
                    startVibrator();
                } else {
                    picsAdapter.setIsDelete(false);
                }
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        selectPics = new ArrayList<>();
        picsAdapter = new AppealPicsAdapter(this, selectPics, true);
        gvPics.setAdapter(picsAdapter);
        // Keeps selectPic in step with removals, so the next picker opening does not preselect a
        // deleted picture.
        picsAdapter.setDeleteListener(new AppealPicsAdapter.DeletePicListener() {
            @Override
            public void delete(PicObj picObj) {
                String url = picObj.getUrl();
                if (selectPic.contains(url)) {
                    selectPic.remove(url);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; a cancel leaves the current selection as it
        // was.
        if (requestCode == MultiImageSelectorActivity.REQUEST_CODE
                && resultCode == RESULT_OK) {
            // Get the result list of select image paths
            selectPic = data.getStringArrayListExtra("select_result");
            // The grid list is rebuilt from the result rather than appended to.
            selectPics.clear();
            PicObj picObj;
            for (String p : selectPic) {
                picObj = new PicObj();
                picObj.setUrl(p);
                selectPics.add(picObj);
            }
            // At nine pictures, the picker's limit, the adapter's add entry is switched off.
            if (selectPics.size() == 9) {
                picsAdapter.setShowAdd(false);
            }
            picsAdapter.notifyDataSetChanged();
        }
    }

    private void startVibrator() {
        //等待100毫秒后震动200毫秒，不重复
        long[] pattern = {100, 200};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public void onStop() {
        super.onStop();
        vibrator.cancel(); //停止震动
    }

    @Override
    public void onBackPressed() {
        CommonUtil.hideSoftInput(this);
        // A back press first leaves delete mode, and only a press outside delete mode closes the
        // screen; the keyboard is hidden in both cases.
        if (picsAdapter.isDelete()) {
            picsAdapter.setIsDelete(false);
        } else
            finish();
    }

    @OnClick(R.id.btn_left)
    public void clickLeftFinish() {
        // The toolbar button behaves exactly like the system back key.
        onBackPressed();
    }

    @OnClick(R.id.btn_apply)
    public void clickAppeal() {
        String content = etAppealContent.getText().toString();
        // Empty text shows a centered toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            Toast toast = Toast.makeText(this, "请输入申诉内容", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The dialog stays up through compression, upload and the request, and the later steps
            // close it.
            progressDialog = LoadingDialog.getInstance();
            progressDialog.setLoadingMsg("正在提交...");
            progressDialog.show(getSupportFragmentManager(), TAG);
            // With pictures the appeal waits for compression and upload to finish; without them it
            // is sent straight away.
            if (selectPics.size() > 0)
                compressPics(selectPics);
            else
                reqAppeal();
        }
    }

    /**
     * Produces one upload path per picture off the main thread: a gif keeps its original path, and
     * any other picture gets a shrunk JPEG copy next to the original. The empty check only guards
     * the call, because clickAppeal calls this with pictures only.
     */
    private void compressPics(final List<PicObj> picPaths) {
        if (picPaths == null || picPaths.size() == 0) {
            return;
        }
        AsyncTask<Void, Void, List<String>> asyncTask = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                ArrayList<String> tempPics = new ArrayList<>();
                for (PicObj picPath : picPaths) {
                    String picPathUrl = picPath.getUrl();
                /* gif无需压缩，原图上传 */
                    if (picPathUrl.endsWith(".gif")) {
                        tempPics.add(picPathUrl);
                        continue;
                    }
                    // The copy's name inserts "_temp" before the last dot, e.g. /sdcard/DCIM/a.jpg
                    // becomes /sdcard/DCIM/a_temp.jpg, and the original extension is kept.
                    String tempath = picPathUrl.substring(0, picPathUrl.lastIndexOf(".")) + "_temp" + picPathUrl.substring(
                            picPathUrl.lastIndexOf("."), picPathUrl.length());
                    File tempFile = new File(tempath);
                    FileOutputStream outStream = null;
                    FileInputStream inStream = null;
                    Bitmap bitmap = null;
                    try {
                        outStream = new FileOutputStream(tempFile);
                        inStream = new FileInputStream(picPathUrl);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions from the descriptor, so the
                        // sample size can be chosen before any pixels are allocated.
                        options.inJustDecodeBounds = true;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        BitmapFactory.decodeFileDescriptor(inStream.getFD(), null, options);
                        // E.g. a 2000x1500 photo gets inSampleSize 2000/960 = 2 and decodes at
                        // about 1000x750.
                        options.inSampleSize = calculateInSampleSize(options, 960);
                        options.inJustDecodeBounds = false;
                        // The full decode uses RGB_565, two bytes per pixel, which halves memory
                        // compared with ARGB_8888.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeFileDescriptor(inStream.getFD(), null, options);
                        // Rotation comes before the size check, so the 960 limit is measured on
                        // the upright image.
                        bitmap = rotateBitmapIfNeeded(picPathUrl, bitmap);
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // Continuing the example, 1000x750 exceeds 960, so scale = 960/1000 = 0.96
                        // and the result is 960x720; the longer side becomes 960 and the aspect
                        // ratio is kept.
                        if (w > 960 || h > 960) {
                            Matrix m = new Matrix();
                            float scale;
                            if (w > h) {
                                scale = (float) 960 / w;
                            } else {
                                scale = (float) 960 / h;
                            }
                            m.postScale(scale, scale);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.
                                    getWidth(), bitmap.getHeight(), m, true);
                        }

                        // Each non-gif picture is re-encoded as JPEG at quality 90, and its path
                        // counts as done only after this step succeeds.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                        tempPics.add(tempath);
                    } catch (Exception e) {
                        // A failing picture is logged and skipped, which leaves tempPics shorter
                        // than picPaths; onPostExecute treats that as a failure.
                        e.printStackTrace();
                    } finally {
                        // Streams are closed and the final bitmap recycled whether or not the
                        // picture succeeded.
                        IOUtils.closeQuietly(inStream);
                        IOUtils.closeQuietly(outStream);
                        if (bitmap != null)
                            bitmap.recycle();
                    }
                }
                return tempPics;
            }

            @Override
            protected void onPostExecute(List<String> tempPics) {
                super.onPostExecute(tempPics);
                // Runs on the main thread. If any picture failed to compress, nothing is sent and
                // the user is told; otherwise the upload starts.
                if (tempPics.size() < picPaths.size()) {
                    progressDialog.dismiss();
                    Toast.makeText(AppealActivity.this, "图片处理失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                reqAliYun(tempPics);
            }
        };

        // From Honeycomb on, the task runs on the app's shared multi-thread executor instead of
        // the default serial one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(FireApp.mMultiThreadExecutor);
        else asyncTask.execute();
    }

    /**
     * Replaces files with one UploadFile per path, each paired with "images", and starts a single
     * upload task for them under a fresh random id. files stays filled after this call because the
     * receiver's completion reads it for the object keys and for the paths to delete.
     */
    private void reqAliYun(List<String> pics) {
        files.clear();
        for (String picPath : pics) {
            UploadFileObj uploadFileObj
                    = new UploadFile(picPath, "images");
            files.add(uploadFileObj);
        }
        UploadTaskInfo uploadTaskInfo = new UploadTaskInfo(this, UUID
                .randomUUID().toString(), files);
        uploadTaskInfo.setNotificationConfig(R.drawable.ic_launcher,
                "上传申诉图片", getString(R.string.uploading),
                getString(R.string.upload_success),
                getString(R.string.upload_error), false);
        // The recorder is reset and installed on the service before the task starts.
        recorder.clear();
        try {
            UploadService.setRecorder(recorder);
            UploadService.startUploadService(uploadTaskInfo);
        } catch (Exception exc) {
            Toast.makeText(this, "Malformed upload request. "
                    + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Upload entries from the latest reqAliYun call; reqAppeal reads their object keys and
     * onCompleted reads their file paths.
     */
    ArrayList<UploadFileObj> files = new ArrayList<>();

    private void reqAppeal() {
        // Posts the trimmed appeal text and the index to the complaint endpoint, adding the object
        // keys of files when it holds entries.
        String complaintContent = etAppealContent.getText().toString().trim();
        String images = "";
        if (files.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (UploadFileObj filObj : files) {
                builder.append(filObj.getObjectKey()).append(",");
            }
            // Keys are joined with commas and the trailing comma is cut, e.g. keys k1 and k2 give
            // "k1,k2,", which becomes "k1,k2".
            images = builder.substring(0, builder.length() - 1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("complaint", complaintContent);
        // When no files were uploaded, imageUrls is left out of the request.
        if (!TextUtils.isEmpty(images))
            params.put("imageUrls", images);
        params.put("index", index);
        Svr.builder(this, BaseResponse.class)
                .method(Request.Method.POST)
                .url(NetConstant.COMPLAINT)
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, BaseResponse response, VolleyError error) {
                        // The screen closes only on transport success with error code 0; any other
                        // outcome shows "提交失败". In every case the dialog is dismissed below.
                        if (isSuccess){
                            int errorCode = response.getErrorCode();
                            if (errorCode==0){
                                Toast toast = Toast.makeText(AppealActivity.this, "申诉已发送，请等待审核", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            } else {
                                Toast toast = Toast.makeText(AppealActivity.this, "提交失败", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }else{
                            Toast toast = Toast.makeText(AppealActivity.this, "提交失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        progressDialog.dismiss();
                    }
                })
                .post2Queue();
    }

    /**
     * Completion sends the appeal, then deletes the compressed copies; an error closes the dialog
     * and tells the user. The receiver listens only between onResume and onPause.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(String uploadId, int progress) {
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            progressDialog.dismiss();
            Toast.makeText(AppealActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCompleted(String uploadId) {
            // The appeal is posted first, using each entry's object key, and the local copies are
            // removed afterwards.
            reqAppeal();
            for (UploadFileObj uploadFileObj : files) {
                // A gif is uploaded from the user's own file, which is kept.
                if (uploadFileObj.getFilePath().endsWith(".gif"))
                    continue;
                try {
                    StorageUtil.deleteFolderFile(new File(uploadFileObj.getFilePath()), true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > maxSize || height > maxSize) {
            if (width > height) {
                inSampleSize = width / maxSize;
            } else {
                inSampleSize = height / maxSize;
            }
        }
        return inSampleSize;
    }

    /**
     * 旋转图片
     */
    private Bitmap rotateBitmapIfNeeded(String uri, Bitmap bitmap) {
        // Reads the EXIF orientation of the file at uri and returns a copy turned by 90, 180 or
        // 270 degrees. Any other orientation, a missing file or unreadable EXIF returns the input
        // bitmap unchanged.
        Bitmap result = bitmap;
        File file = new File(uri);

        if (file.exists()) {
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(file.getPath());
            } catch (Throwable e) {
                return result;
            }
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotatedDegree = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedDegree = 270;
                    break;
            }

            if (rotatedDegree != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotatedDegree);
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The unrotated input is recycled, so callers must use only the returned bitmap.
                bitmap.recycle();
            }
        }
        return result;

    }
}
