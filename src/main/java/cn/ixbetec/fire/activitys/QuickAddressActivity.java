/*
 * Shows a city picker. Loads city names in the background from the "city_list" asset into allCity,
 * then tags each with the first letter of its pinyin, sorts them and shows them in a lettered list
 * that the side bar can jump through. The search box filters allCity by substring. A location
 * client polls every second, and each fix is matched against allCity to fill the current-city
 * label. Picking a list row or that label either posts the item on the event bus or sends a
 * broadcast, depending on the page type, and then closes the screen.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.common.utils.CommonUtil;
import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.views.quickindex.AddressItem;
import cn.ixbetec.fire.views.quickindex.CharacterParser;
import cn.ixbetec.fire.views.quickindex.PinyinComparator;
import cn.ixbetec.fire.views.quickindex.SideBar;
import cn.ixbetec.fire.views.quickindex.SortAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表
 */
public class QuickAddressActivity extends BaseAppCompatActivity {

    /**
     * The two page types a caller can pass to open, and they decide how the chosen city is
     * delivered.
     */
    public static final int PAGE_LOCAL_BLACK = 100;//本地或黑名单
    public static final int PAGE_OTHER = 200;//其他界面
    /**
     * Created on the first processCityData call and reused after that, so it stays null until the
     * city file has loaded.
     */
    private SortAdapter adapter;
    /**
     * The list the adapter shows. It is always cleared and refilled in place, never replaced,
     * because the adapter keeps this same list object.
     */
    private List<AddressItem> cityData = new ArrayList<>();
    @Bind(R.id.btn_left)
    ImageView btnLeft;
    @Bind(R.id.topbar)
    RelativeLayout topLayout;
    @Bind(R.id.lv_list)
    ListView listView;
    @Bind(R.id.sidebar)
    SideBar sidebar;
    @Bind(R.id.dialog)
    TextView tvDialog;
    @Bind(R.id.et_search_city)
    EditText etSearchCity;
    @Bind(R.id.tv_city)
    TextView tvCity;
    @Bind(R.id.tv_location)
    TextView tvLocation;
    private AsyncTask<Void, Void, ArrayList<AddressItem>> getCityTask;
    /**
     * The last city written to the label from a location fix. It starts empty, so the first
     * successful match always differs and gets shown.
     */
    private String cityName = "";
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * The full city list, kept separate from cityData so that filtering never loses entries. It
     * stays empty until the background load finishes, so searches and location matches made
     * earlier find nothing.
     */
    private List<AddressItem> allCity = new ArrayList<>();
    private int pageType;
    private LocationClient locationClient;

    /**
     * The page type travels as the "pageType" extra, which onCreate reads.
     */
    public static void open(Context context, int pageType) {
        Intent intent = new Intent(context, QuickAddressActivity.class);
        intent.putExtra("pageType", pageType);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be bound before setupView, which uses the bound fields. Cities are
        // requested before location starts, but a fix can still come first, in which case it
        // matches nothing and the next one-second fix tries again.
        setContentView(R.layout.activity_quick_address);
        ButterKnife.bind(this);

        // With no extra the page falls back to the local/blacklist type, so the city is sent by
        // broadcast.
        pageType = getIntent().getIntExtra("pageType", PAGE_LOCAL_BLACK);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        setupView();
        getCityData();
        setupLocation();
    }

    private void setupView() {
        sidebar.setIndexDialog(tvDialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String str) {
                if (adapter != null) {
                    // Maps the touched letter to the first list row in that section. A result of
                    // -1 means no city is filed under the letter, and the list stays where it is.
                    int position = adapter.getPositionForSection(str.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });

        //ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressItem cityItem = (AddressItem) parent.getItemAtPosition(position);

                // The other-page type hands the item to event-bus subscribers. Every other value,
                // including the default, sends the city name in a broadcast with the isselected
                // flag set to true.
                if (pageType == PAGE_OTHER) {
                    EventBus.getDefault().post(cityItem);
                } else {
                    Intent intent = new Intent("cn.ixbetec.fire.QuickAddressActivity");
                    intent.putExtra("city", cityItem.getName());
                    intent.putExtra("isselected", true);
                    sendBroadcast(intent);
                }
                // The screen closes whichever way the city was delivered.
                finish();
            }
        });

        etSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputCity = etSearchCity.getText().toString();
                // Non-empty text narrows the list. Clearing the box restores the full list by
                // copying allCity back into cityData.
                if (!TextUtils.isEmpty(inputCity)) {
                    getSearchCityData(inputCity);
                } else {
                    processCityData(allCity);
                }
            }
        });

        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh item is built that carries only the label's text as its name, and it is
                // delivered the same way as a tapped row.
                AddressItem cityItem = new AddressItem();
                cityItem.setName(tvCity.getText().toString());
                if (pageType == PAGE_OTHER) {
                    EventBus.getDefault().post(cityItem);
                } else {
                    Intent intent = new Intent("cn.ixbetec.fire.QuickAddressActivity");
                    intent.putExtra("city", cityItem.getName());
                    intent.putExtra("isselected", true);
                    sendBroadcast(intent);
                }
                finish();
            }
        });
    }

    @OnClick(R.id.tv_location)
    public void clickLocation() {
        // Restarts location so the user can refresh the current-city label on demand.
        locationClient.start();
    }

    private void setupLocation() {
        LocationClientOption option = new LocationClientOption();
        // Asks for repeated fixes every 1000 ms, with address data, because the listener needs the
        // city name from each fix.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient = new LocationClient(getApplicationContext());
        locationClient.setLocOption(option);
        // The listener is registered before start so the first fix is not missed.
        locationClient.registerLocationListener(new MyLocationListener());
        locationClient.start();
    }

    /**
     * Returns the first entry in allCity, in file order, whose name contains the input, or null
     * when none does or the list has not loaded yet.
     */
    private String getCityName(String inputCity) {
        for (AddressItem addressItem : allCity) {
            if (addressItem.getName().contains(inputCity))
                return addressItem.getName();
        }
        return null;
    }

    /**
     * Case-sensitive substring filter over the full list. The new list goes to processCityData,
     * which copies it into cityData.
     */
    private void getSearchCityData(String inputCity) {
        ArrayList<AddressItem> searchResultCitys = new ArrayList<>();
        for (AddressItem addressItem : allCity) {
            if (addressItem.getName().contains(inputCity)) {
                searchResultCitys.add(addressItem);
            }
        }
        processCityData(searchResultCitys);
    }

    /**
     * Reads the asset line by line on a background thread and keeps the second '|'-separated field
     * of each line as the name, so a line such as "a|b|c" gives "b". Any exception, including a
     * line with no '|', stops reading, and the cities read so far are still returned.
     */
    private void getCityData() {
        getCityTask = new AsyncTask<Void, Void, ArrayList<AddressItem>>() {
            @Override
            protected ArrayList<AddressItem> doInBackground(Void... params) {
                BufferedReader bufReader = null;
                ArrayList<AddressItem> indexItems = new ArrayList<>();
                try {
                    bufReader = new BufferedReader(new InputStreamReader(getResources()
                            .getAssets().open("city_list")));
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        // The bar is escaped because split takes a regular expression, in which a
                        // bare '|' means alternation.
                        String[] split = line.split("\\|");
                        AddressItem indexItem = new AddressItem();
                        indexItem.setName(split[1]);
                        indexItems.add(indexItem);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufReader != null)
                        try {
                            bufReader.close();
                        } catch (IOException ignored) {
                        }
                }


                return indexItems;
            }

            @Override
            protected void onPostExecute(ArrayList<AddressItem> indexItems) {
                // Runs on the UI thread. allCity is appended to, not replaced, so the load is
                // expected to run once per screen.
                allCity.addAll(indexItems);
                processCityData(indexItems);
            }


        };

        // API 11 and later use the app's shared executor. Older releases use the default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getCityTask.executeOnExecutor(FireApp.mMultiThreadExecutor);
        } else {
            getCityTask.execute();
        }
    }

    /**
     * Copies the given items into cityData, gives each a sort letter, sorts them and refreshes the
     * list. Callers may pass allCity or a search result, and neither list is changed.
     */
    private void processCityData(List<AddressItem> cityItems) {
        cityData.clear();
        cityData.addAll(cityItems);

        for (int i = 0; i < cityData.size(); i++) {
            AddressItem cityItem = cityData.get(i);
            String pinyin = characterParser.getSelling(cityItem.getName());
            // Only the first pinyin character counts: a pinyin of "beijing" gives "B", and
            // anything outside A–Z is filed under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                cityItem.setSortLetters(sortString.toUpperCase());
            } else {
                cityItem.setSortLetters("#");
            }
        }

        Collections.sort(cityData, pinyinComparator);
        // The adapter keeps a reference to cityData, so later calls only need to notify it of the
        // in-place change.
        if (adapter == null) {
            adapter = new SortAdapter(this, cityData);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.btn_left)
    public void clickFinishActivity() {
        // Hides the keyboard first, since the search box may still have focus when the screen
        // closes.
        CommonUtil.hideSoftInput(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the one-second location polling started in onCreate and by the location label.
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Inner class, so each fix can read allCity and update the label of this activity.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && location.getCity() != null) {
                // Uses the first two characters of the reported city name as the search key. A
                // reported "XYZ" is matched by the first list entry that contains "XY".
                String subCity = location.getCity().substring(0, 2);
                String cName = getCityName(subCity);

                // Skips the update when nothing matched or the match is already shown, so repeated
                // fixes every second don't keep rewriting the label.
                if (!TextUtils.isEmpty(cName) && !cityName.equals(cName)) {
                    cityName = cName;
                    tvCity.setText(cityName);
                }
            }
        }
    }
}
