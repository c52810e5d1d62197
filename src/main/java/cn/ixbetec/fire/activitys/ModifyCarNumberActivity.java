/*
 * Edits a car plate as three parts: a province character, a letter and the rest, which is typed
 * into a text field. The caller passes the current plate as the plate extra, and onCreate splits
 * it into those parts or falls back to 皖 and A. Tapping a label hides the keyboard and opens a
 * CarNumberDialog that lists the allowed characters, and the handler for
 * ModifyCarNumberDialogEvent stores the picked character. The submit item calls saveInfo, which
 * posts the joined plate; on a success status it saves the plate on the local user record, posts
 * ModifyCarNumberEvent and closes the screen.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.CarNumberDialog;
import cn.ixbetec.fire.events.ModifyCarNumberDialogEvent;
import cn.ixbetec.fire.events.ModifyCarNumberEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.utils.NetConstant;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ModifyCarNumberActivity extends BaseAppCompatActivity implements IEventBus {
    @Bind(R.id.modify_carnumber_input)
    EditText mModifyCarnumberInput;
    @Bind(R.id.modify_carnumber_located)
    TextView modifyCarnumberLocated;
    @Bind(R.id.modify_carnumber_english)
    TextView modifyCarnumberEnglish;

    CarNumberDialog dialog;
    /**
     * selLocated and selEnglish hold the chosen province and letter. saveInfo sends these two
     * values, not the label text.
     */
    private String selLocated = "";
    private String selEnglish = "";

    /**
     * Province characters offered by the province dialog; the event handler treats any pick that
     * is not in carEnglish as a province.
     */
    final String carLocated = "京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新台";
    /**
     * Letters A to Z; a pick found in this string is taken as the letter part.
     */
    final String carEnglish = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static void open(Context context, String plate) {
        Intent intent = new Intent(context, ModifyCarNumberActivity.class);
        intent.putExtra("plate", plate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_carnumber);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a plate extra, the selections stay empty and the labels are not set here.
        if (getIntent().hasExtra("plate")) {
            String plate = getIntent().getStringExtra("plate");

            // Example: 皖A12345 splits into 皖, A and 12345. A null or empty plate, or one of two
            // characters or fewer, falls back to 皖 and A and leaves the input untouched.
            if (!TextUtils.isEmpty(plate) && plate.length() > 2) {
                modifyCarnumberLocated.setText(plate.charAt(0) + "");
                selLocated = plate.charAt(0) + "";
                modifyCarnumberEnglish.setText(plate.charAt(1) + "");
                selEnglish = plate.charAt(1) + "";
                mModifyCarnumberInput.setText(plate.substring(2, plate.length()));
            } else {
                modifyCarnumberLocated.setText("皖");
                modifyCarnumberEnglish.setText("A");
                selLocated = "皖";
                selEnglish = "A";
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so each prepare pass shows the submit item once
        // instead of adding another copy.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // Only the submit item is consumed here; every other item is passed to the superclass.
        if (item.getItemId() == R.id.action_submit) {
            saveInfo();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    public void saveInfo() {

        final String inputNumber = this.mModifyCarnumberInput.getText().toString();

        Map<String, String> params = new HashMap<>();
        // The plate is the province, the letter and the typed text joined with no separator, e.g.
        // 皖 + A + 12345 gives 皖A12345.
        params.put("plate", (selLocated + selEnglish + inputNumber));
        Svr.builder(this, BaseResponse.class).url(NetConstant.MODIFY_INFO).requestParams(params).finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
            @Override
            public void onFinishResponse(boolean isSuccess, BaseResponse baseResponse, VolleyError volleyError) {
                // isSuccess only means the request completed; the response status decides whether
                // the change was accepted, and in both cases the server's info text is shown.
                if (isSuccess) {
                    if (baseResponse.status == NetConstant.SUCCESS) {
                        Toast.makeText(ModifyCarNumberActivity.this, baseResponse.info, Toast.LENGTH_SHORT).show();
                        // The local record for the stored user id is updated and saved, and the
                        // same joined string is posted to event subscribers before the screen
                        // closes.
                        UserSaveObj tempUserSaveObj = UserSaveObj.getUser(SharedUtil.getInstance().getUserId());
                        tempUserSaveObj.setPlate(selLocated + selEnglish + inputNumber);
                        tempUserSaveObj.save();
                        EventBus.getDefault().post(new ModifyCarNumberEvent(selLocated + selEnglish + inputNumber));
                        ModifyCarNumberActivity.this.finish();
                    } else {
                        Toast.makeText(ModifyCarNumberActivity.this, baseResponse.info, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ModifyCarNumberActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

        }).post2Queue();

    }

    @Override
    public void onEvent(Object event) {

    }

    public void clickShowEnglishDialog(View view) {

        // The keyboard is hidden only when a view has focus, because the window token comes from
        // that view.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        // The dialog receives the letter label, the ENGLISH_LETTER mode and carEnglish as the
        // characters to list.
        dialog = new CarNumberDialog(this, this.modifyCarnumberEnglish, CarNumberDialog.ENGLISH_LETTER, carEnglish);
        dialog.show();
    }

    public void clickShowLocatedDialog(View view) {

        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        // Same as the letter dialog, but with the province label, the CHINESE_LETTER mode and
        // carLocated.
        dialog = new CarNumberDialog(this, this.modifyCarnumberLocated, CarNumberDialog.CHINESE_LETTER, carLocated);
        dialog.show();
    }

    // Receives the character picked in the car number dialog
    public void onEvent(ModifyCarNumberDialogEvent event) {
        // contains matches substrings, so a multi-character value such as "AB" also counts as a
        // letter pick.
        String number = event.getNumber();
        // A picked letter updates the letter label and selection, and any other character goes to
        // the province label and selection, so saveInfo sends the pick.
        if (carEnglish.contains(number)) {
            modifyCarnumberEnglish.setText(number);
            selEnglish = number;
        } else {
            modifyCarnumberLocated.setText(number);
            selLocated = number;
        }
    }
}
