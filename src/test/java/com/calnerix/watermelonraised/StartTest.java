/*
 * Checks that MainActivity's home screen works end to end. The pager must hold six pages and the
 * recommend list must fill from the stub server. Then each entry view in a table of eleven is
 * clicked, in turn. The Intent it starts must name the expected activity, and that activity must
 * build and set up from that Intent.
 */
package com.calnerix.watermelonraised;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calnerix.watermelonraised.activity.AddressManagerActivity;
import com.calnerix.watermelonraised.activity.ChangePhoneActivity;
import com.calnerix.watermelonraised.activity.ChangePwdActivity;
import com.calnerix.watermelonraised.activity.CityChoseActivity;
import com.calnerix.watermelonraised.activity.ComingSoonActivity;
import com.calnerix.watermelonraised.activity.LiveHouseActivity;
import com.calnerix.watermelonraised.activity.LoginActivity;
import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.activity.MyOrdersActivity;
import com.calnerix.watermelonraised.activity.MyWalletActivity;
import com.calnerix.watermelonraised.activity.PanxiBroadcastActivity;
import com.calnerix.watermelonraised.activity.RankDetailActivity;
import com.calnerix.watermelonraised.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity's six home lists fill from the server, and each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Starting the server here sets the server property before MainActivity or any other app
		// class reads it.
		TestEnv.server();
		// Clears the shared UserInfo singleton, so user state left by another test does not change
		// what the entries open.
		UserInfo.getInstance().clear();
	}

	@Test
	public void homeListsFillAndEntriesOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.crowdfunding_pager);
		assertEquals(6, pager.getAdapter().getCount());
		final ListView recommend = (ListView) main.findViewById(R.id.fragment_recommend);
		// header and footer rows plus the server's first page of recommended projects
		TestEnv.waitUntil("recommend list", () -> recommend.getAdapter().getCount() > 2);

		// Each row pairs a view id with the activity class its click should start. Object[][]
		// holds both, hence the casts below.
		Object[][] entries = { { R.id.phone_login, LoginActivity.class },
				{ R.id.order_right, MyOrdersActivity.class }, { R.id.wallet_right, MyWalletActivity.class },
				{ R.id.rlAddressManager, AddressManagerActivity.class },
				{ R.id.rlPwdChange, ChangePwdActivity.class }, { R.id.rlPhone, ChangePhoneActivity.class },
				{ R.id.city_left, CityChoseActivity.class }, { R.id.live_house_left, LiveHouseActivity.class },
				{ R.id.panxi_left, PanxiBroadcastActivity.class },
				{ R.id.ranking_left, RankDetailActivity.class },
				{ R.id.start_crowing, ComingSoonActivity.class } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each click is checked
			// against its own Intent only. A click that starts nothing leaves next null, and the
			// test fails on the next line.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			// the screen it names opens from that Intent
			assertTrue(Robolectric.buildActivity((Class<? extends android.app.Activity>) entry[1], next)
					.setup().get().getWindow().getDecorView() != null);
		}
	}
}
