/*
 * Lets the user complete and submit an exposure report that was saved locally with a voice
 * recording. open passes the LocalExposureObj as an intent extra. setupLayout copies its city,
 * address, number and type into the form, and starts voice conversion when no converted file
 * exists. upload checks the form and the network, shows a loading dialog and calls reqAliYun,
 * which hands the audio to UploadService and records its objectKey. On completion, uploadReceiver
 * calls reqExposureDetail with that key, and a successful post deletes the local record and audio,
 * then returns to HomeActivity.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.NetworkUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.FireDialog;
import cn.ixbetec.fire.dialogs.LoadingDialog;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.events.UploadSuccessEvent;
import cn.ixbetec.fire.events.VoiceChangeComplete;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.LocalExposureObj;
import cn.ixbetec.fire.models.UploadAudioFile;
import cn.ixbetec.fire.oss.uploadservice.AbstractUploadServiceReceiver;
import cn.ixbetec.fire.oss.uploadservice.UploadFileObj;
import cn.ixbetec.fire.oss.uploadservice.UploadService;
import cn.ixbetec.fire.oss.uploadservice.UploadTaskInfo;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.utils.SimpleRecorder;
import cn.ixbetec.fire.utils.SoundTouchUtil;
import cn.ixbetec.fire.views.quickindex.AddressItem;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Description : 举报详情
 */
public class ExposureDetailActivity extends BaseAppCompatActivity implements IEventBus{

    /**
     * Sent as "plate"; upload stops with a dialog while it is empty.
     */
    @Bind(R.id.exposure_number)
    EditText mExposureNumber;
    @Bind(R.id.exposure_text_number)
    TextView mExposureTextNumber;
    /**
     * Optional; reqExposureDetail adds it as "detail" only when it is non-empty.
     */
    @Bind(R.id.exposure_desc)
    EditText mExposureDesc;
    /**
     * Shows the stored city or a name picked through onEvent(AddressItem). It is sent trimmed as
     * "areaCode", and upload refuses to continue while it still contains "选择地区".
     */
    @Bind(R.id.exposure_area)
    TextView mExposureArea;
    /**
     * Sent as "address" and required by upload.
     */
    @Bind(R.id.exposure_located)
    EditText mExposureLocated;

    /**
     * Each button's text is the type value itself: choiceButton matches stored types against it
     * and clickType copies it into selType.
     */
    @Bind({R.id.exposure_type1, R.id.exposure_type2, R.id.exposure_type3, R.id.exposure_type4, R.id.exposure_type5,
            R.id.exposure_type6, R.id.exposure_type7, R.id.exposure_type8, R.id.exposure_type9})
    List<Button> buttons;

    /**
     * Set once in setupLayout from the "obj" extra. It supplies the audio paths, coordinates, time
     * and voice length, and its getTime() also keys the local deletion after success.
     */
    LocalExposureObj localExposureObj;
    private LoadingDialog loadingDialog;

    /**
     * Always replaced in setupLayout, so the empty initial value is never sent. It is posted as
     * "exposureType".
     */
    private String selType = "";
    /**
     * Written by reqAliYun just before the upload starts and read by uploadReceiver.onCompleted,
     * so it always names the most recently queued audio.
     */
    private String objectKey;
    /**
     * Handed to UploadService before every upload start.
     */
    SimpleRecorder recorder = new SimpleRecorder();

    /**
     * The record is read back in setupLayout with getSerializableExtra under the same "obj" key.
     */
    public static void open(Context context, LocalExposureObj localExposureObj) {
        Intent intent = new Intent(context, ExposureDetailActivity.class);
        intent.putExtra("obj", localExposureObj);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, and setupLayout must come after it,
        // because setupLayout writes to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_detail);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupLayout();
    }

    private void setupLayout() {

        localExposureObj = (LocalExposureObj) getIntent().getSerializableExtra("obj");

        // replace drops every "市", so "杭州市" is shown as "杭州". An empty city leaves the area field
        // with its layout text.
        String city = localExposureObj.getCity();
        if (!TextUtils.isEmpty(city)) {
            city = city.replace("市", "");
            mExposureArea.setText(city);
        }

        if (!TextUtils.isEmpty(localExposureObj.getLocated())) {
            String temp = localExposureObj.getLocated();
            // Keeps what follows the first "市": "浙江省杭州市西湖区" becomes "西湖区". With no "市", indexOf
            // gives -1, so the substring starts at 0 and the whole address stays.
            temp = temp.substring(temp.indexOf("市")+1,temp.length());
            mExposureLocated.setText(temp);
        }else{
            // Here the stored value is null or empty, so the field ends up blank.
            mExposureLocated.setText(localExposureObj.getLocated());
        }

        mExposureNumber.setText(localExposureObj.getNumber());
        // A record without a type defaults to "其他". choiceButton then highlights a button only if
        // one has exactly that text.
        if (TextUtils.isEmpty(localExposureObj.getType())) {
            selType = "其他";
            choiceButton("其他");
        } else {
            // selType keeps the stored type even when no button matches it, so that value is still
            // what gets sent.
            selType = localExposureObj.getType();
            choiceButton(selType);
        }

        // The 100-character cap keeps the counter within its "/100" range. Clearing the text
        // sets the counter back to zero.
        mExposureDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        mExposureDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s, but both hold the same text here. For example, 42
                // characters show "42/100".
                String inputText = mExposureDesc.getText().toString();
                if (TextUtils.isEmpty(inputText)) {
                    mExposureTextNumber.setText("0/100");
                    return;
                }
                int length = s.length();
                if (length <= 100) {
                    mExposureTextNumber.setText(length + "/100");
                }
            }
        });
        //获取变声过的文件，没有就去生成
        File file = new File(localExposureObj.getVoiceChangerPath());
        // reqAliYun checks for this file again at submit time and uploads the original recording
        // if it is still missing.
        if (!file.exists()) {
            SoundTouchUtil soundTouchUtil = new SoundTouchUtil(localExposureObj.getVoicePath(), localExposureObj.getVoiceChangerPath());
            soundTouchUtil.start();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops menu_upload's items from being added again each time the menu is
        // prepared.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The submit item runs the same checks as upload(). Nothing is sent until those pass.
        if (item.getItemId() == R.id.action_submit) {
            upload();

        } else if (item.getItemId() == android.R.id.home) {

            // The Up button asks for confirmation. "取消上传" closes the screen and keeps the local
            // record, while "继续上传" only closes the dialog.
            final FireDialog fireDialog = new FireDialog(this).setMessage("确认取消上传此条曝光吗？");
            fireDialog.setNegativeButton("取消上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireDialog.dismiss();
                    finish();
                }
            });
            fireDialog.setPositiveButton("继续上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireDialog.dismiss();
                }
            });
            fireDialog.show();
        } else {
            // Any other item falls through to the base class, and its result is returned
            // unchanged.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * 选择区域
     *
     * @param view view
     */
    public void clickArea(View view) {
        // The area field changes only when onEvent(AddressItem) later receives a non-empty name.
        QuickAddressActivity.open(this, QuickAddressActivity.PAGE_OTHER);
    }

    /**
     * 类型选择
     *
     * @param view view
     */
    public void clickType(View view) {
        // Resetting every background first leaves exactly one button highlighted. The cast assumes
        // this handler is attached only to Buttons.
        setButtonState();
        view.setBackgroundResource(R.drawable.bg_exposure_button_sel);
        Button button = (Button) view;
        selType = button.getText().toString();
    }

    private void setButtonState() {
        for (Button button : buttons) {
            button.setBackgroundResource(R.drawable.bg_exposure_button_nor);
        }
    }

    private void choiceButton(String exposureType) {
        // Stops at the first button whose text equals the type. With no match, every button keeps
        // whatever background it had and selType is left as it was.
        for (Button btn : buttons) {
            String btnType = btn.getText().toString();
            if (exposureType.equals(btnType)) {
                selType = btnType;
                btn.setBackgroundResource(R.drawable.bg_exposure_button_sel);
                break;
            }
        }
    }

    /**
     * 上传前先判断网络是否连接,并判断数据完整性
     */
    public void upload() {

        String exposureNumberText= mExposureNumber.getText().toString();
        String exposureLocatedText=mExposureLocated.getText().toString();
        // Plate and address are both required. An area still showing its "选择地区" prompt gets the
        // same "请完善上传信息？" dialog.
        if (TextUtils.isEmpty(exposureNumberText)||TextUtils.isEmpty(exposureLocatedText)){
            final FireDialog fireDialog = new FireDialog(this).setMessage("请完善上传信息？");
            fireDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireDialog.dismiss();
                }
            });
            fireDialog.show();
            return;
        }else if(mExposureArea.getText().toString().contains("选择地区")){
            final FireDialog fireDialog = new FireDialog(this).setMessage("请完善上传信息？");
            fireDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireDialog.dismiss();
                }
            });
            fireDialog.show();
            return;
        }

        // Checked only after the form passes, so an offline user who has incomplete input sees the
        // form dialog first.
        boolean connected = NetworkUtil.isNetworkConnected(this);
        //判断网络
        if (!connected) {
            Toast toast = Toast.makeText(this, "请先连接网络", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The dialog stays up across the file upload and is dismissed when the upload fails or in
        // reqExposureDetail's finish listener.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setLoadingMsg("为了保护隐私，上传的录音将做变声处理");
        reqAliYun();
    }

    /**
     * Uploads one audio file through UploadService. The loading dialog opened by upload() is
     * closed only if starting the service throws.
     */
    public void reqAliYun() {
        //有变声的音频就上传变声的，没有就上传原始录音
        String voicePath;
        if (new File(localExposureObj.getVoiceChangerPath()).exists()) {
            voicePath = localExposureObj.getVoiceChangerPath();
        } else {
            voicePath = localExposureObj.getVoicePath();
        }
        // A fresh id for each attempt. The receiver callbacks do not compare it, so completion is
        // tied to this screen only through objectKey.
        final String uploadID = UUID.randomUUID().toString();

        final ArrayList<UploadFileObj> files = new ArrayList<>(10);

        // objectKey is taken from this object before the service starts, so onCompleted can pass
        // it on without any lookup.
        UploadAudioFile uploadAudioFile=new UploadAudioFile( voicePath,"audio");
        objectKey = uploadAudioFile.getObjectKey();
        files.add(uploadAudioFile);

        final UploadTaskInfo uploadTaskInfo = new UploadTaskInfo(this, uploadID, files);
        // The final false is passed through to setNotificationConfig. Its meaning depends on
        // UploadTaskInfo.
        uploadTaskInfo.setNotificationConfig(R.drawable.ic_launcher, "语音", getString(R.string.uploading),
                getString(R.string.upload_success), getString(R.string.upload_error), false);

        // A rejected request shows a toast and closes the loading dialog.
        try {
            UploadService.setRecorder(recorder);
            UploadService.startUploadService(uploadTaskInfo);
        } catch (Exception exc) {
            Toast.makeText(this, "Malformed upload request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * 提交曝光请求，网络曝光成功之后，就将数据库中的数据删除
     */
    private void reqExposureDetail(String voiceObjectKey) {
        // Sends the record once the audio is uploaded. The voiceObjectKey argument holds the file's
        // objectKey and becomes voiceUrl. Coordinates are sent only when an address was stored.
        // getTime() is in milliseconds and must parse as a long, so 1234567 becomes timestamp
        // 1234.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(localExposureObj.getLocated())) {
            params.put("longitude", localExposureObj.getLongitude());
            params.put("latitude", localExposureObj.getLatitude());
        }
        // Reads the description twice. An empty one omits "detail" entirely instead of sending "".
        if (!TextUtils.isEmpty(mExposureDesc.getText().toString())) {
            params.put("detail", mExposureDesc.getText().toString());
        }
        params.put("plate", mExposureNumber.getText().toString());
        // trim removes spaces around a picked area name before it is sent as "areaCode".
        params.put("areaCode", mExposureArea.getText().toString().trim());
        params.put("address", mExposureLocated.getText().toString());
        params.put("exposureType", selType);
        //时间戳
        params.put("timestamp", "" + Long.parseLong(localExposureObj.getTime())/1000);

        params.put("voiceLength", localExposureObj.getVoiceTime());
        params.put("voiceUrl", voiceObjectKey);

        // Posted through Svr's queue, and the result arrives only in the finish listener below.
        Svr.builder(this, BaseResponse.class)
                .url(NetConstant.UPLOAD_EXPOSURE)
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, BaseResponse response, VolleyError error) {
                        // On success, the database row keyed by getTime() is removed first, then
                        // both audio files. Two events then let other screens refresh before this
                        // one closes and opens HomeActivity. On failure the local record and files
                        // stay, so the user can submit again.
                        if (isSuccess) {
                            //删除数据库
                            LocalExposureObj.deleteLocalExposure(localExposureObj.getTime());
                            deleteVoiceFile(localExposureObj);
                            EventBus.getDefault().post(new RefreshLocalExposureEvent());
                            EventBus.getDefault().post(new UploadSuccessEvent());
                            Toast.makeText(ExposureDetailActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            finish();
                            HomeActivity.open(ExposureDetailActivity.this);
                        } else {
                            Toast.makeText(ExposureDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                        // Runs for both outcomes, closing the dialog that upload() opened.
                        loadingDialog.dismiss();
                    }
                })
                .post2Queue();
    }

    /**
     * 删除上传成功的文件
     *
     * @param localExposureObj LocalExposureObj
     */
    private void deleteVoiceFile(LocalExposureObj localExposureObj) {
        // Deletes both the original and the converted recording. delete()'s result is ignored, and
        // any exception is printed and swallowed so the success path continues.
        try {
            File voiceFile = new File(localExposureObj.getVoicePath());
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
            File voiceChangeFile = new File(localExposureObj.getVoiceChangerPath());
            if (voiceChangeFile.exists()) {
                voiceChangeFile.delete();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is acted on. Home is opened and the screen finished, then the
        // event still reaches the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                HomeActivity.open(this);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Generic events are ignored here.
     */
    @Override
    public void onEvent(Object event) {

    }

    /**
     * Conversion completion is ignored. reqAliYun decides by checking whether the converted file
     * exists.
     */
    public void onEvent(VoiceChangeComplete vcc) {

    }

    public void onEvent(AddressItem addressItem) {
        // An item with an empty name leaves the current area text unchanged.
        if (!TextUtils.isEmpty(addressItem.getName())) {
            mExposureArea.setText(addressItem.getName());
        }
    }

    /**
     * Completion posts the record; an error closes the dialog and shows "上传失败", keeping the
     * local record for another try. Progress is ignored.
     */
    private final AbstractUploadServiceReceiver uploadReceiver =
            new AbstractUploadServiceReceiver() {
                @Override
                public void onProgress(String uploadId, int progress) {
                }

                @Override
                public void onError(String uploadId, Exception exception) {
                    Toast.makeText(ExposureDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }

                @Override
                public void onCompleted(String uploadId) {
                    // Passes the key stored by reqAliYun instead of uploadId, because the post
                    // needs the storage key.
                    reqExposureDetail(objectKey);
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause's unregister, so the receiver is attached only while the screen is
        // in the foreground.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }
}
