/*
 * Sends a keyword search to the server and lists the results. open passes a page type and
 * coordinates, and onCreate stores them. A search starts from the search icon or from the
 * keyboard's search or Enter action, and it posts the keyword, the type and a page size, plus
 * coordinates for the nearby type. The response either fills a RecyclerView under a count header
 * or shows a no-results panel, and clearing the text hides both.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.common.utils.CommonUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.DynamicAdapter;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.fragments.ExposureStationFragment;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.models.DynamicResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.refreshload.overscroll.OverScrollLinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车牌号搜索界面
 */
public class SearchActivity extends BaseAppCompatActivity {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.iv_search)
    ImageView ivSearch;
    @Bind(R.id.et_search_content)
    EditText etSearchContent;

    @Bind(R.id.btn_cancel)
    Button btnCancel;
    @Bind(R.id.layout_no_data)
    LinearLayout layout_no_data;
    @Bind(R.id.tv_sug_msg)
    TextView tv_sug_msg;
    @Bind(R.id.tv_dynamic_count)
    TextView tvDynamicCount;
    @Bind(R.id.ll_dynamic_content)
    LinearLayout llDynamicContent;

    @Bind(R.id.layout_loading)
    View pb_loading;
    /**
     * The page type from the "type" extra, 0 when absent. It is sent with each search, decides
     * whether coordinates are added and picks the header label.
     */
    private int currentDynamic;
    private DynamicAdapter dynamicAdapter;
    /**
     * The list the adapter shows, cleared and refilled in place on each successful search.
     */
    private ArrayList<DynamicItem> dynamicItems = new ArrayList<>();
    private String lat;
    private String lon;

    public static void open(Context context, int currentPage, String lat, String lon) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", currentPage);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lon);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // Coordinates are strings and may be null when the caller passed none.
        currentDynamic = getIntent().getIntExtra("type", 0);
        lat = getIntent().getStringExtra("latitude");
        lon = getIntent().getStringExtra("longitude");

        setupView();
    }

    private void setupView() {
        recyclerView.setLayoutManager(new OverScrollLinearLayoutManager(recyclerView));

        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = etSearchContent.getText().toString();

                // Only empty text changes anything here: both result panels are hidden, while the
                // adapter keeps its last results.
                if (TextUtils.isEmpty(text)) {
                    layout_no_data.setVisibility(View.GONE);
                    llDynamicContent.setVisibility(View.GONE);
                }
            }
        });

        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and an Enter key event, and consumes
                // them. Other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    clickSearch();
                    return true;
                }
                return false;
            }
        });

    }

    @OnClick(R.id.btn_cancel)
    public void clickCancel() {
        finish();
    }

    @OnClick(R.id.iv_search)
    public void clickSearch() {
        final String search = etSearchContent.getText().toString();
        // Empty text returns before the loading view is shown, so no request is sent.
        if (TextUtils.isEmpty(search)) {
            return;
        }

        pb_loading.setVisibility(View.VISIBLE);
        final HashMap<String, String> params = new HashMap<>();
        params.put("dynamicType", String.valueOf(currentDynamic));
        params.put("keyWord", search);
        // Only a fixed page size of 20 is sent, with no page number.
        params.put("pageSize", String.valueOf(20));
        // Type 2 adds coordinates. The search is dropped, and the loading view hidden again, only
        // when both lat and lon are empty.
        if (ExposureStationFragment.NEAR_PAGE == currentDynamic) {
            if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lon)) {
                pb_loading.setVisibility(View.GONE);
                return;
            }
            params.put("latitude", lat);
            params.put("longitude", lon);
        }

        // Posts the parameters to the search URL and reports back through the finish listener,
        // whatever the outcome.
        Svr.builder(this, DynamicResponse.class)
                .method(Request.Method.POST)
                .url(NetConstant.SEARCH)
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<DynamicResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, DynamicResponse dynamicResponse, VolleyError e) {
                        // Loading is hidden on both success and failure. A failed request leaves
                        // the previous results on screen.
                        pb_loading.setVisibility(View.GONE);
                        if (isSuccess) {
                            // This local list shadows the field and is copied into it in
                            // setSearchResultData.
                            List<DynamicItem> dynamicItems = dynamicResponse.getExposures();
                            setSearchResultData(dynamicItems);
                        }
                    }
                })
                .post2Queue();
    }

    //设置搜索结果数据
    private void setSearchResultData(List<DynamicItem> dynamicItems) {
        //隐藏软键盘
        CommonUtil.hideSoftInput(this);
        // A null or empty result shows the no-results panel and message and hides the list.
        if (dynamicItems == null || dynamicItems.size() == 0) {
            layout_no_data.setVisibility(View.VISIBLE);
            tv_sug_msg.setText("很抱歉未搜索到该车牌号的曝光信息");
            llDynamicContent.setVisibility(View.GONE);
            return;
        }

        String dynamic;
        // Only the all-items type gets the "all" label, and every other type gets the nearby
        // label. The header then adds the count, so 5 results show the label followed by
        // "（5条搜索结果）".
        if (currentDynamic == ExposureStationFragment.ALL_PAGE) {
            dynamic = "全部动态";
        } else {
            dynamic = "附近动态";
        }
        layout_no_data.setVisibility(View.GONE);
        llDynamicContent.setVisibility(View.VISIBLE);
        tvDynamicCount.setText(dynamic + "（" + dynamicItems.size() + "条搜索结果）");

        // The field is refilled in place because the adapter keeps that same list.
        this.dynamicItems.clear();
        this.dynamicItems.addAll(dynamicItems);

        // The adapter is created once on the first non-empty result. Later searches only notify it
        // of the change.
        if (dynamicAdapter == null) {
            dynamicAdapter = new DynamicAdapter(this, this.dynamicItems, 200);
            recyclerView.setAdapter(dynamicAdapter);
        } else {
            dynamicAdapter.notifyDataSetChanged();
        }


    }
}
