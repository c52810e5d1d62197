/*
 * Lets the signed-in user edit a nickname, avatar and plate, starting from the UserSaveObj passed
 * by open. The save button sends a changed nickname to the server through saveName. The avatar
 * path runs through several steps: a permission request, the image selector, the crop screen,
 * uploadALiYun and the upload service. When the upload completes, uploadReceiver calls saveHeader,
 * which sends the key that uploadALiYun stored in loadUrl. A plate edited on another screen comes
 * back as a ModifyCarNumberEvent, which updates both the local record and the view.
 */
package cn.ixbetec.fire.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.common.utils.StringUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.events.LoginSuccessEvent;
import cn.ixbetec.fire.events.ModifyCarNumberEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.PicObj;
import cn.ixbetec.fire.models.UploadFile;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.oss.uploadservice.AbstractUploadServiceReceiver;
import cn.ixbetec.fire.oss.uploadservice.UploadFileObj;
import cn.ixbetec.fire.oss.uploadservice.UploadService;
import cn.ixbetec.fire.oss.uploadservice.UploadTaskInfo;
import cn.ixbetec.fire.transformer.CropCircleTransformation;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.utils.SimpleRecorder;
import cn.ixbetec.fire.utils.crop.CropPicActivity;
import cn.ixbetec.fire.utils.crop.album.PhotoEditObj;
import cn.ixbetec.fire.views.gallery.MultiImageSelectorActivity;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 编辑我的页面
 */
public class EditMineDataActivity extends BaseAppCompatActivity implements IEventBus {

    @Bind(R.id.mine_header_icon)
    ImageView mMineHeaderIcon;
    @Bind(R.id.mine_user_edt)
    EditText mMineUserEdt;
    @Bind(R.id.mine_number_edt)
    TextView mMineNumberEdt;
    @Bind(R.id.arrow_go_right1)
    ImageView mArrowGoRight1;
    @Bind(R.id.btn_left)
    ImageView btnLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.btn_right)
    Button btnRight;
    @Bind(R.id.toolbar)
    RelativeLayout toolbar;
    /**
     * Lets onActivityResult tell a crop result apart from the image selector's result.
     */
    public static final int CROP_IMG_REQUEST_CODE = 1002;
    PicObj picObj;
    /**
     * The originally picked image, used as the upload source when the crop screen returns no path.
     */
    File selImageFile;
    File outFile;
    private UserSaveObj userSaveObj;
    private ArrayList<String> selectPic = new ArrayList<>();
    private String plate = "";
    /**
     * Object key of the most recently started upload; it is set before the upload starts so that
     * saveHeader can send it once the upload completes.
     */
    private String loadUrl = "";

    /**
     * The user object travels under the "obj" extra, and setupData calls its getters with no null
     * check, so callers must pass a non-null object.
     */
    public static void open(Context context, UserSaveObj userSaveObj) {
        Intent intent = new Intent(context, EditMineDataActivity.class);
        intent.putExtra("obj", userSaveObj);
        context.startActivity(intent);
    }

    private SimpleRecorder recorder = new SimpleRecorder();
    private String time = String.valueOf(System.currentTimeMillis());


    /**
     * ButterKnife.bind must come after setContentView, because the views are looked up in that
     * layout, and both setup methods use the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mine_data);
        ButterKnife.bind(this);
        setupToolbar();
        setupData();
    }

    /**
     * The platform action bar is hidden in favour of the toolbar in the layout. The left button
     * closes the screen without saving, and the right button saves the nickname.
     */
    private void setupToolbar() {
        getSupportActionBar().hide();
        toolbar.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        tvCenter.setText(getString(R.string.mine_data_edit));
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
        btnRight.setText("保存");
    }

    /**
     * Glide shows the default header drawable if the avatar fails to load and crops the image to a
     * circle. The arrow is visible only while the nickname field has focus, and the watcher caps
     * the nickname at 24 as measured by StringUtil.strLength.
     */
    private void setupData() {
        userSaveObj = (UserSaveObj) getIntent().getSerializableExtra("obj");
        mMineNumberEdt.setText(userSaveObj.getPlate());
        mMineUserEdt.setText(userSaveObj.getNickName());
        Glide.with(this)
                .load(userSaveObj.getAvatar())
                .error(R.drawable.defualt_header_large)
                .centerCrop()
                .bitmapTransform(new CropCircleTransformation(this))
                .into(mMineHeaderIcon);

        //注册焦点变化监听器
        mMineUserEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mArrowGoRight1.setVisibility(View.VISIBLE);
                } else {
                    mArrowGoRight1.setVisibility(View.GONE);
                }
            }
        });
        //注册beforeTextChanged()方法、onTextChanged()方法和afterTextChanged()方法
        mMineUserEdt.addTextChangedListener(new EditTextWatcher(24, mMineUserEdt));
    }


    /**
     * The watcher still runs on this change, and saveName refuses to send an empty nickname.
     */
    public void clickClear(View view) {
        mMineUserEdt.setText("");
    }

    /**
     * The image selector opens only when the permission result is true, which with RxPermissions
     * means both permissions were granted; a denial does nothing.
     */
    public void clickMineAccount(View v) {

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        MultiImageSelectorActivity.open(this, null, 1);
                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // First step of the avatar flow: the first selected path is recorded and handed to the
        // crop screen with CROP_IMG_REQUEST_CODE, so its result returns to the branch below.
        if (requestCode == MultiImageSelectorActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                selectPic = data.getStringArrayListExtra("select_result");
                picObj = new PicObj();
                picObj.setUrl(selectPic.get(0));


                if (data != null) {
                    PhotoEditObj imageItem = new PhotoEditObj();
                    imageItem.setmFullUri(Uri.parse("file://" + selectPic.get(0)));
                    CropPicActivity.openForResult(this, imageItem, 1, 1, 150, 150, CROP_IMG_REQUEST_CODE);
                    // Kept so the crop branch has a file to fall back on.
                    selImageFile = new File(selectPic.get(0));


                }
            }
        } else if (requestCode == CROP_IMG_REQUEST_CODE && data != null) {
            String outPath = data.getStringExtra("crop_path");

            if (TextUtils.isEmpty(outPath)) {
                outFile = selImageFile;
            } else {
                outFile = new File(outPath);
            }

            picObj = new PicObj();
            picObj.setUrl(outFile.getAbsolutePath());

            uploadALiYun(picObj);


        }
    }

    /**
     * Builds a one-file upload task under "images" with a random UUID as its id and a notification
     * that is shown during the upload. The object key is stored in loadUrl before the service
     * starts, because saveHeader later reads it from there. If starting the upload throws, the
     * user sees a toast and loadUrl keeps the new key.
     */
    private void uploadALiYun(PicObj picObj) {
        ArrayList<UploadFileObj> files = new ArrayList<>(10);
        UploadFileObj uploadFileObj = new UploadFile(picObj.getUrl(), "images");
        loadUrl = uploadFileObj.getObjectKey();
        files.add(uploadFileObj);

        UploadTaskInfo uploadTaskInfo = new UploadTaskInfo(
                this,
                UUID.randomUUID().toString(),
                files);
        uploadTaskInfo.setNotificationConfig(
                R.drawable.ic_launcher,
                "上传头像",
                getString(R.string.uploading),
                getString(R.string.upload_success),
                getString(R.string.upload_error),
                false);

        try {
            UploadService.setRecorder(recorder);
            UploadService.startUploadService(uploadTaskInfo);
        } catch (Exception exc) {
            Toast.makeText(this, "Malformed upload request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens the plate editor with the current plate; the new value comes back through
     * onEvent(ModifyCarNumberEvent).
     */
    public void clickNumber(View v) {
        ModifyCarNumberActivity.open(this, userSaveObj.getPlate());
    }

    public void clickChangePwd(View v) {
        ModifyPasswordActivity.open(this);
    }

    /**
     * Adds avatarUrl only when loadUrl is non-empty; otherwise the request goes out with no
     * parameters. On success the local user record, looked up by the id in SharedUtil, gets
     * NetConstant.OSS followed by loadUrl as its avatar. It is then saved, LoginSuccessEvent tells
     * other listeners to refresh, and the screen closes.
     */
    private void saveHeader() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(loadUrl)) {
            params.put("avatarUrl", loadUrl);
        }

        Svr.builder(this, BaseResponse.class)
                .url(NetConstant.MODIFY_INFO)
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, BaseResponse result, VolleyError error) {
                        if (isSuccess) {
                            if ((result.status == NetConstant.SUCCESS)) {
                                Toast.makeText(EditMineDataActivity.this, result.info, Toast.LENGTH_SHORT).show();
                                UserSaveObj tempUserSaveObj = UserSaveObj.getUser(SharedUtil.getInstance().getUserId());
                                tempUserSaveObj.setAvatar(NetConstant.OSS + loadUrl);
                                tempUserSaveObj.save();
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                finish();

                            } else {
                                Toast.makeText(EditMineDataActivity.this, result.info, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EditMineDataActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).post2Queue();

    }

    /**
     * Handles three cases: an empty nickname shows a toast, an unchanged one closes the screen
     * without any request, and any other value is posted to MODIFY_INFO. On success the stored
     * record, not the intent's copy, is updated and saved, LoginSuccessEvent is posted and the
     * screen closes; a server error shows its info text.
     */
    private void saveName() {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(mMineUserEdt.getText().toString())) {
            Toast.makeText(EditMineDataActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else if (mMineUserEdt.getText().toString().equals(userSaveObj.getNickName())) {
            finish();
        } else {
            params.put("nickName", mMineUserEdt.getText().toString());

            Svr.builder(this, BaseResponse.class)
                    .url(NetConstant.MODIFY_INFO)
                    .requestParams(params)
                    .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                        @Override
                        public void onFinishResponse(boolean isSuccess, BaseResponse result, VolleyError error) {
                            if (isSuccess) {
                                if ((result.status == NetConstant.SUCCESS)) {
                                    Toast.makeText(EditMineDataActivity.this, result.info, Toast.LENGTH_SHORT).show();
                                    UserSaveObj tempUserSaveObj = UserSaveObj.getUser(SharedUtil.getInstance().getUserId());
                                    if (!TextUtils.isEmpty(mMineUserEdt.getText().toString())) {
                                        tempUserSaveObj.setNickName(mMineUserEdt.getText().toString());
                                    }
                                    tempUserSaveObj.save();
                                    EventBus.getDefault().post(new LoginSuccessEvent());
                                    finish();

                                } else {
                                    Toast.makeText(EditMineDataActivity.this, result.info, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(EditMineDataActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).post2Queue();
        }
    }

    @Override
    public void onEvent(Object event) {

    }

    /**
     * Saves the new plate in the stored user record and replaces userSaveObj with that record.
     * Later clickNumber calls and saveName's unchanged-name check then read the refreshed record.
     */
    public void onEvent(ModifyCarNumberEvent event) {
        plate = event.getCar();
        UserSaveObj tempUserSaveObj = UserSaveObj.getUser(SharedUtil.getInstance().getUserId());
        tempUserSaveObj.setPlate(plate);
        tempUserSaveObj.save();
        userSaveObj = tempUserSaveObj;
        mMineNumberEdt.setText(plate);
    }

    /**
     * Keeps the nickname field within a length limit measured by StringUtil.strLength, and strips
     * newlines from it.
     */
    class EditTextWatcher implements TextWatcher {
        //最大限制长度
        private int maxLength = 0;
        private EditText editText;

        public EditTextWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        /**
         * Reads the whole field text rather than the changed span. For example, with a limit of
         * 24, text that measures 26 loses characters from the end one at a time until it measures
         * 24 or less. The trimmed text is written back to the field. That write calls this watcher
         * again, but the text is now within the limit, so nothing more happens.
         */
        @Override
        public void onTextChanged(CharSequence s, final int start, int before, int count) {

            Editable editable = editText.getText();
            String newStr = editable.toString();
            int len = StringUtil.strLength(newStr);

            if (len > maxLength) {
                Toast.makeText(EditMineDataActivity.this, "字数超过限制", Toast.LENGTH_SHORT).show();
                // The cursor position is read before setText, since replacing the text resets the
                // selection; it is then clamped to the new length and restored.
                int selEndIndex = Selection.getSelectionEnd(editable);
                newStr = newStr.substring(0, newStr.length() - 1);
                while (StringUtil.strLength(newStr) > maxLength) {
                    newStr = newStr.substring(0, newStr.length() - 1);
                }

                editText.setText(newStr);
                editable = editText.getText();

                //新字符串的长度
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }


        /**
         * Removes every newline, so pressing enter cannot add a line break to the nickname. The
         * setText call runs the watcher again, but the new text has no newline, so the change
         * stops there.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Editable editable = editText.getText();
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = s.toString();
            //过滤回车字符
            if (str.contains("\n")) {
                str = str.replace("\n", "");
                editText.setText(str);
                editable = editText.getText();

                //新字符串的长度
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

    }

    /**
     * 头像上传完成后保存头像
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        // Progress and error callbacks do nothing, so a failed upload leaves the screen unchanged;
        // only a completed upload goes on to saveHeader.
        @Override
        public void onProgress(String uploadId, int progress) {

        }

        @Override
        public void onError(String uploadId, Exception exception) {

        }

        // Runs saveHeader, which sends the key held in loadUrl at that moment.
        @Override
        public void onCompleted(String uploadId) {
            saveHeader();
        }
    };

    /**
     * The receiver is registered only while the screen is resumed, so upload results are handled
     * only between onResume and onPause.
     */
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
}
