/*
 * Hosts the main screen: a two-fragment ViewPager for uploads and public exposure, chosen through
 * a radio group, under a shared toolbar whose title, buttons and search icon switchPage rewrites
 * per tab. The index field records the chosen tab and gates the toolbar click handlers, while a
 * separate record button always opens ExposureActivity. onCreate also requests runtime
 * permissions. Back must be pressed twice within 2 seconds to exit, volume keys drive the media
 * stream, and the exposure fragment reports inner page changes through switchListener.
 */
package cn.ixbetec.fire.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.HomeFragmentPagerAdapter;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.bases.BaseFragment;
import cn.ixbetec.fire.events.LocationEvent;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.fragments.ExposureStationFragment;
import cn.ixbetec.fire.fragments.MyUploadFragment;
import cn.ixbetec.fire.managers.IEventBus;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.functions.Action1;

public class HomeActivity extends BaseAppCompatActivity
		implements ExposureStationFragment.OnPageSwitchListener, IEventBus {

	/**
	 * These are codes for index and switchPage, not pager positions. The pager holds two
	 * fragments, and RECORD_PAGE opens a separate activity instead of a page.
	 */
	private static final int MINE_PAGE = 0;
	private static final int RECORD_PAGE = 1;
	private static final int EXPOSURE_PAGE = 2;

	@Bind(R.id.toolbar) RelativeLayout toolbar;
	@Bind(R.id.home_viewpager) ViewPager viewPager;
	@Bind(R.id.radioGroup_home) RadioGroup radioGroup;
	@Bind(R.id.iv_right) ImageView ivRight;
	@Bind(R.id.btn_left) Button btnLeft;
	@Bind(R.id.tv_center) TextView tvCenter;
	@Bind(R.id.btn_right) Button btnRight;
	@Bind(R.id.btn_want_record) Button btnWantRecord;

	/**
	 * Selected tab code, MINE_PAGE until the radio listener changes it. clickLeft, clickRight and
	 * switchListener act only when it matches their tab.
	 */
	private int index;
	private ExposureStationFragment exposureStationFragment;
	private AudioManager audio;

	public static void open(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ButterKnife.bind(this);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// With only two fragments, a limit of 2 keeps both alive while the user switches tabs.
		viewPager.setOffscreenPageLimit(2);
		ArrayList<BaseFragment> baseFragments = new ArrayList<>();
		//我的上传
		baseFragments.add(new MyUploadFragment());
		//公开曝光
		exposureStationFragment = new ExposureStationFragment();
		baseFragments.add(exposureStationFragment);
		HomeFragmentPagerAdapter fragmentPagerAdapter = new
				HomeFragmentPagerAdapter(getSupportFragmentManager(),
				baseFragments);
		viewPager.setAdapter(fragmentPagerAdapter);
		setupListener();
		// setupListener must run first, because this check works through the radio listener, which
		// positions the pager and draws the mine toolbar.
		radioGroup.check(R.id.btn_mine);
		checkPermission();
	}

	private void checkPermission() {
		RxPermissions rxPermissions = new RxPermissions(this);
		// The result is ignored; the screen carries on whether or not every permission is granted.
		rxPermissions
				.request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.ACCESS_FINE_LOCATION)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if (granted) {
							//什么都不需要干
						}
					}
				});
	}

	private void setupListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.btn_mine:
						viewPager.setCurrentItem(MINE_PAGE);
						index = MINE_PAGE;
						break;
					case R.id.btn_exposure:
						// The exposure fragment is second in the list, so its pager position is 1,
						// the same value as RECORD_PAGE. index gets EXPOSURE_PAGE so that
						// switchPage redraws the toolbar instead of opening the recorder.
						viewPager.setCurrentItem(RECORD_PAGE);
						index = EXPOSURE_PAGE;
						break;
				}
				switchPage(index);
			}
		});

		exposureStationFragment.setOnPageSwitchListener(this);
	}

	@OnClick(R.id.btn_want_record)
	public void clickRecord() {
		// Only opens ExposureActivity; index and the toolbar stay as they were.
		switchPage(RECORD_PAGE);
	}

	private void switchPage(int index) {
		switch (index) {
			case MINE_PAGE:
				toolbar.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.INVISIBLE);
				tvCenter.setText(getString(R.string.mine));
				btnLeft.setText(getString(R.string.setting));
				btnRight.setText(getString(R.string.msg));
				break;
			case RECORD_PAGE:
				// 转到录制页面
				startActivity(new Intent(this, ExposureActivity.class));
				break;
			case EXPOSURE_PAGE:
				toolbar.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
				btnLeft.setVisibility(View.INVISIBLE);
				ivRight.setImageResource(R.drawable.ic_search_btn);
				tvCenter.setText(getString(R.string.home_exposure));
				// Entering the exposure tab also sends this broadcast with its "state" extra set
				// to 5.
				Intent intent = new Intent("com.wedo.mediaplayer.playduration");
				intent.putExtra("state", 5);
				sendBroadcast(intent);
				break;
		}
	}

	@OnClick(R.id.btn_left)
	public void clickLeft() {
		if (index == MINE_PAGE) {
			//setting
			SettingActivity.open(this);
		}
	}

	@OnClick(R.id.btn_right)
	public void clickRight() {
		if (index == MINE_PAGE) {
			// A non-empty stored user id counts as logged in; without one, the user is sent to
			// login instead.
			if (!TextUtils.isEmpty(SharedUtil.getInstance().getUserId())) {
				//msg
				MessageActivity.open(this);
			} else {
				Toast.makeText(this, "您还未登陆", Toast.LENGTH_SHORT).show();
				LoginActivity.open(this);
			}
		}
	}

	@OnClick(R.id.iv_right)
	public void clickSearch() {
		//搜索
		int dynamicType = exposureStationFragment.currentIndex;
		LocationEvent locationEvent = exposureStationFragment.locationEvent;
		SearchActivity.open(this, dynamicType,locationEvent.lat,locationEvent.lon);
	}

	/**
	 * Trace: a press at 0 ms shows the toast, and a second press at 1500 ms exits. If the second
	 * press comes at 2500 ms, it only clears isExit without a toast, and the next press starts
	 * over.
	 */
	private long time = 0;//双击屏幕返回键退出
	private boolean isExit = false;

	@Override
	public void onBackPressed() {
		if (!isExit) {
			Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
			isExit = true;
			time = System.currentTimeMillis();
		} else {
			//退出
			if (System.currentTimeMillis() - time < 2000) {
				finish();
				FireApp.getApp().exit();
			} else {
				//双击无效
				isExit = false;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP://增加一个媒体音量
				// Volume keys move the media stream one step, with sound and the volume panel, and
				// return true so the key is consumed. Other keys fall through to the default
				// handling.
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN://降低一个媒体音量
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/***********************************************
	 * 公开曝光 以及内容页面的切换的listener
	 ********************************************/

	@Override
	public void switchListener(int position) {
		// LOCAL_PAGE is the content page, which hides the search icon.
		if (index == EXPOSURE_PAGE) { //公开曝光
			// Outside the exposure tab, the icon is left as switchPage set it.
			if (position == ExposureStationFragment.LOCAL_PAGE) { //内容页
				ivRight.setVisibility(View.INVISIBLE);
			} else {
				ivRight.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * The Object overload does nothing; RefreshLocalExposureEvent has its own overload below.
	 */
	@Override
	public void onEvent(Object object) {
	}

	/**
	 * Checking btn_mine returns to the first tab through the radio listener. RadioGroup.check does
	 * not call the listener when btn_mine is already checked.
	 */
	public void onEvent(RefreshLocalExposureEvent event) {
		radioGroup.check(R.id.btn_mine);
	}
}
