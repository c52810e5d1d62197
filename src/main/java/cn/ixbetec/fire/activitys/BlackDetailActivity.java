/*
 * Shows the exposure feed of one vehicle, given by plate and area code, inside this screen's
 * container, with a back button that closes the screen. open starts the screen only when both
 * values are non-empty. onCreate copies both values into the arguments of a new
 * ExposureDynamicFragment, together with "blackdetail" set to 100.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.fragments.ExposureDynamicFragment;

public class BlackDetailActivity extends BaseAppCompatActivity {

    @Bind(R.id.btn_left)
    ImageView btnLeft;

    public static void open(Context context, String plate, String areaCode) {
        // A call with an empty or null plate or area code does nothing, so the screen is never
        // started without both values.
        if (!(TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(plate))) {
            Intent intent = new Intent(context, BlackDetailActivity.class);
            intent.putExtra("plate", plate);
            intent.putExtra("areaCode", areaCode);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_detail);
        ButterKnife.bind(this);
        String plate = getIntent().getStringExtra("plate");
        String areaCode = getIntent().getStringExtra("areaCode");

        // A fragment is built on every create but is added only when there is no saved state.
        ExposureDynamicFragment fragment = new ExposureDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("blackdetail", 100);
        bundle.putString("plate",plate);//车牌号
        bundle.putString("areaCode",areaCode);//所在地区
        fragment.setArguments(bundle);
        // The fragment is added only on the first create; after recreation the restored one stays.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }

    @OnClick(R.id.btn_left)
    public void clickLeftReturn() {
        // The back button closes the screen directly.
        finish();
    }
}
