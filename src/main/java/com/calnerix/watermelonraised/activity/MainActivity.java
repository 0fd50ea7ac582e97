package com.calnerix.watermelonraised.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnerix.watermelonraised.R;
import com.calnerix.watermelonraised.adapter.MFragmentPagerAdapter;
import com.calnerix.watermelonraised.common.Constant;
import com.calnerix.watermelonraised.fragmet.AmountFragment;
import com.calnerix.watermelonraised.fragmet.NewFragment;
import com.calnerix.watermelonraised.fragmet.RecommendFragment;
import com.calnerix.watermelonraised.fragmet.ShowCrowdfundingFragment;
import com.calnerix.watermelonraised.fragmet.StarMoveFragment;
import com.calnerix.watermelonraised.fragmet.SupportFragment;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.svprogresshud.SVProgressHUD;

import java.util.ArrayList;

/**
 * The start screen: the six home lists in a pager under a tab group, and a bar of entries to the
 * screens that nothing else opens (login and log out, orders, wallet, addresses, password, phone,
 * cities, live houses, broadcasts, rank detail, coming soon).
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/** The HUD that the home fragments (BaseFragment) show their messages in. */
	public static SVProgressHUD mSVProgress;

	/** One tab per page, in page order. */
	private static final int[] TABS = { R.id.main_rb_suggestion, R.id.main_rb_new,
			R.id.main_rb_show, R.id.main_rb_amuse, R.id.main_rb_support, R.id.main_rb_volume };
	/**
	 * Each id here gets this activity as its click listener, and onClick has one case per id. An
	 * id missing from activity_main makes findViewById return null and onCreate fail.
	 */
	private static final int[] ENTRIES = { R.id.phone_login, R.id.login_out, R.id.order_right,
			R.id.wallet_right, R.id.rlAddressManager, R.id.rlPwdChange, R.id.rlPhone,
			R.id.city_left, R.id.live_house_left, R.id.panxi_left, R.id.ranking_left,
			R.id.start_crowing };

	private RadioGroup radioGroup;
	private ViewPager pager;
	private TextView tvLogin;
	private View btLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate: that call already re-creates saved fragments, and their
		// onCreate takes this HUD.
		mSVProgress = new SVProgressHUD(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tvLogin = (TextView) findViewById(R.id.phone_login);
		btLogout = findViewById(R.id.login_out);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
		// Needs the content view: it looks up the pager and the tab group in it.
		initPager();
	}

	/**
	 * TABS must hold one id per fragment, in the same order. Tab index i selects page i, and
	 * onPageSelected indexes TABS by page position.
	 */
	private void initPager() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new RecommendFragment());
		fragments.add(new NewFragment());
		fragments.add(new ShowCrowdfundingFragment());
		fragments.add(new StarMoveFragment());
		fragments.add(new SupportFragment());
		fragments.add(new AmountFragment());
		pager = (ViewPager) findViewById(R.id.crowdfunding_pager);
		pager.setAdapter(new MFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		// Every page is kept alive, so all six lists load when the screen opens.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		radioGroup = (RadioGroup) findViewById(R.id.home_radiogroup);
		// Checking a tab from onPageSelected comes back here and sets the page that is already
		// current.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked tab is drawn blue, the others dark, and its page is shown.
				for (int i = 0; i < TABS.length; i++) {
					((TextView) group.findViewById(TABS[i]))
							.setTextColor(TABS[i] == checkedId ? 0xFF2BB3E8 : 0xFF333333);
					if (TABS[i] == checkedId) {
						pager.setCurrentItem(i);
					}
				}
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radioGroup.check(TABS[position]);
			}
		});
		// Puts the tab group in step with the page the pager starts on.
		radioGroup.check(TABS[pager.getCurrentItem()]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login, logout and phone changes happen on screens opened from here, so the login entry
		// is read again whenever this screen returns.
		refreshLogin();
	}

	/** LoginActivity comes back here with "login"="success" once the user has signed in. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then see the login intent, not the one that first started this
		// screen.
		setIntent(intent);
		refreshLogin();
	}

	/**
	 * The login entry shows the nickname while signed in; like ProjectIntroActivity, a stored
	 * nickname means signed in.
	 */
	private void refreshLogin() {
		String nickName = UserInfo.getInstance().getUserNickName();
		boolean signedIn = !TextUtils.isEmpty(nickName);
		tvLogin.setText(signedIn ? nickName : "登录");
		btLogout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_login:
			open(LoginActivity.class);
			break;
		case R.id.login_out:
			UserInfo.getInstance().clear();
			// Updates the entry and hides the logout button at once, without waiting for onResume.
			refreshLogin();
			mSVProgress.showInfoWithStatus("已退出登录", SVProgressHUD.SVProgressHUDMaskType.None);
			break;
		case R.id.order_right:
			open(MyOrdersActivity.class);
			break;
		case R.id.wallet_right:
			open(MyWalletActivity.class);
			break;
		case R.id.rlAddressManager:
			open(AddressManagerActivity.class);
			break;
		case R.id.rlPwdChange:
			// Started for a result like the phone change, but onActivityResult acts only on
			// CHANGEPHONE.
			startActivityForResult(new Intent(this, ChangePwdActivity.class), Constant.CHANGEPASSWORD);
			break;
		case R.id.rlPhone:
			startActivityForResult(new Intent(this, ChangePhoneActivity.class), Constant.CHANGEPHONE);
			break;
		case R.id.city_left:
			open(CityChoseActivity.class);
			break;
		case R.id.live_house_left:
			open(LiveHouseActivity.class);
			break;
		case R.id.panxi_left:
			open(PanxiBroadcastActivity.class);
			break;
		case R.id.ranking_left:
			open(RankDetailActivity.class);
			break;
		case R.id.start_crowing:
			open(ComingSoonActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a screen with no extras.
	 */
	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChangePwdActivity (Constant.CHANGEPASSWORD) hands nothing back to keep.
		if (requestCode == Constant.CHANGEPHONE && resultCode == RESULT_OK && data != null) {
			// A cancelled change, or one with no data, leaves the stored phone as it was.
			UserInfo.getInstance().setUserPhone(data.getStringExtra("userPhone"));
			mSVProgress.showInfoWithStatus("手机号已更换", SVProgressHUD.SVProgressHUDMaskType.None);
		}
	}
}
