/*
 * Drives the app's other screens along the paths a user takes from MainActivity. open clicks an
 * entry view in the main window, takes the Intent it started and builds that activity. From there
 * each test follows lists, tabs, buttons, touches and back presses. Row counts from rows cover
 * only data rows, while list positions begin with a header at 0. So with n rows the last data row
 * is at position n and the footer at n+1. Share checks read the static fields left on the Tencent
 * and WXApiImpl classes by the last share, and main-looper idling runs posted work before the
 * checks.
 */
package com.calnerix.watermelonraised;

import static com.calnerix.watermelonraised.TestEnv.build;
import static com.calnerix.watermelonraised.TestEnv.loadMore;
import static com.calnerix.watermelonraised.TestEnv.row;
import static com.calnerix.watermelonraised.TestEnv.rows;
import static com.calnerix.watermelonraised.TestEnv.shows;
import static com.calnerix.watermelonraised.TestEnv.started;
import static com.calnerix.watermelonraised.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.watermelonraised.activity.CityChoseActivity;
import com.calnerix.watermelonraised.activity.ComingSoonActivity;
import com.calnerix.watermelonraised.activity.CouponActivity;
import com.calnerix.watermelonraised.activity.LiveHouseActivity;
import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.activity.MyScoreActivity;
import com.calnerix.watermelonraised.activity.MyWalletActivity;
import com.calnerix.watermelonraised.activity.PanxiBroadcastActivity;
import com.calnerix.watermelonraised.activity.PanxiBroadcastDetailActivity;
import com.calnerix.watermelonraised.activity.RankDetailActivity;
import com.calnerix.watermelonraised.activity.RankingDetailsActivity;
import com.calnerix.watermelonraised.activity.ShowRuleActivity;
import com.calnerix.watermelonraised.activity.SiteHomepageActivity;
import com.calnerix.watermelonraised.activity.VideoPlayActivity;
import com.calnerix.watermelonraised.bean.LiveHouseDetailBean;
import com.calnerix.watermelonraised.fragmet.BoyBoardcastFragment;
import com.calnerix.watermelonraised.fragmet.GirlBoardcastFragment;
import com.calnerix.watermelonraised.fragmet.RuleDetailFragment;
import com.calnerix.watermelonraised.model.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.tauth.Tencent;

import java.time.Duration;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The remaining screens, each run from MainActivity's entry as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Home screen each test starts from; open clicks its entries.
	 */
	private MainActivity main;

	/**
	 * Clearing the shared UserInfo singleton makes every test run signed out.
	 */
	@Before
	public void setUp() {
		TestEnv.server();
		UserInfo.getInstance().clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void liveHousesOfNanjingPageAndTheLastRowOpensItsHouse() {
		LiveHouseActivity live = (LiveHouseActivity) open(R.id.live_house_left, LiveHouseActivity.class);
		assertEquals("Live House", title(live));
		ListView list = (ListView) live.findViewById(R.id.live_list);
		// Houses come 10 to a page, then 2 more, 12 in all.
		TestEnv.waitUntil("first page of houses", () -> rows(list).getCount() == 10);
		assertEquals("欧拉艺术空间", rowText(list, 1, R.id.title_house_item));
		loadMore(list);
		TestEnv.waitUntil("second page of houses", () -> rows(list).getCount() == 12);
		loadMore(list);
		TestEnv.waitUntil("end of the houses", () -> shows(live, "没有更多！"));
		// The end message must not add or drop rows.
		assertEquals(12, rows(list).getCount());

		// the last house row opens that house; the footer after it and the header open nothing
		tap(list, 12);
		Intent next = started(live, SiteHomepageActivity.class);
		// The house id passed on is "12", the tapped house's id.
		assertEquals("12", next.getStringExtra("houseId"));
		tap(list, 13);
		assertNull(shadowOf(live).getNextStartedActivity());
		tap(list, 0);
		assertNull(shadowOf(live).getNextStartedActivity());
		SiteHomepageActivity site = build(SiteHomepageActivity.class, next);
		TextView name = (TextView) site.findViewById(R.id.site_name);
		// The site name arrives asynchronously, so the test waits on it before the other fields.
		TestEnv.waitUntil("the house", () -> "仙林大学城礼堂".equals(name.getText().toString()));
		assertEquals("场地主页", title(site));
		assertEquals("南京市栖霞区文苑路12号", text(site, R.id.site_address));
		assertEquals("可容纳 900 人", text(site, R.id.hold_num));
		// an empty house answer is a parse failure (the screen's failure message), not a crash
		assertThrows(JSONException.class, () -> new LiveHouseDetailBean().parse("[]"));

		pullToRefresh(list);
		// A refresh drops back to the first page of 10 rows and opens no screen.
		TestEnv.waitUntil("refreshed first page", () -> rows(list).getCount() == 10);
		assertNull(shadowOf(live).getNextStartedActivity());
	}

	@Test
	public void citiesPageToTheEnd() {
		CityChoseActivity cities = (CityChoseActivity) open(R.id.city_left, CityChoseActivity.class);
		assertEquals("城市选择", title(cities));
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		// City pages hold 10, 10 and 8 rows, 28 in all; a fourth load only shows the end message.
		TestEnv.waitUntil("first page of cities", () -> rows(list).getCount() == 10);
		assertEquals("南京", rowText(list, 1, R.id.city_item));
		loadMore(list);
		TestEnv.waitUntil("second page", () -> rows(list).getCount() == 20);
		loadMore(list);
		TestEnv.waitUntil("third page", () -> rows(list).getCount() == 28);
		loadMore(list);
		TestEnv.waitUntil("end of the cities", () -> shows(cities, "没有更多数据！"));
		assertEquals(28, rows(list).getCount());
		pullToRefresh(list);
		TestEnv.waitUntil("refreshed first page", () -> rows(list).getCount() == 10);
	}

	@Test
	public void broadcastsOpenOnGirlsTabSwitchToBoysAndRowButtonsOpenTheirPages() {
		PanxiBroadcastActivity panxi = (PanxiBroadcastActivity) open(R.id.panxi_left, PanxiBroadcastActivity.class);
		assertEquals("来斯秀", title(panxi));
		ViewPager pager = (ViewPager) panxi.findViewById(R.id.main_pager);
		// The screen opens on item 1, the girls' tab.
		assertEquals(1, pager.getCurrentItem());
		ListView girls = broadcasts(panxi, GirlBoardcastFragment.class);
		TestEnv.waitUntil("girls' broadcasts", () -> rows(girls).getCount() == 3);
		assertEquals("小提琴女孩", rowText(girls, 1, R.id.name_location));
		// The selected tab's label is drawn in the text_yellow colour.
		assertEquals(color(R.color.text_yellow), textColor(panxi, R.id.girl_text));

		panxi.findViewById(R.id.boy_ly).performClick();
		// Tapping the boys' label moves the pager to item 0 and recolours both labels.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(color(R.color.text_blue), textColor(panxi, R.id.boy_text));
		assertEquals(color(R.color.text_dark), textColor(panxi, R.id.girl_text));
		ListView boys = broadcasts(panxi, BoyBoardcastFragment.class);
		TestEnv.waitUntil("boys' broadcasts", () -> rows(boys).getCount() == 4);
		assertEquals("吉他少年的第一场演出", rowText(boys, 1, R.id.name_location));
		View row = row(boys, 1);
		String video = TestEnv.server().baseUrl() + "video/101.html";

		// Both the comment view and the picture open the detail screen with the same project id
		// and video URL.
		for (int button : new int[] { R.id.comment, R.id.broadcast_pic }) {
			Intent detail = click(panxi, row, button, PanxiBroadcastDetailActivity.class);
			assertEquals("101", detail.getStringExtra("dealId"));
			assertEquals(video, detail.getStringExtra("videoUrl"));
		}
		Intent play = click(panxi, row, R.id.broadcast_play, VideoPlayActivity.class);
		VideoPlayActivity player = build(VideoPlayActivity.class, play);
		assertEquals("吉他少年的第一场演出", title(player));
		// The player loads the broadcast's video URL into its WebView.
		assertEquals(video, shadowOf((WebView) player.findViewById(R.id.video_view)).getLastLoadedUrl());

		ShowRuleActivity rule = build(ShowRuleActivity.class, click(panxi, row, R.id.avatar, ShowRuleActivity.class));
		assertEquals("众筹规则", title(rule));
		// ShowRuleActivity uses the framework FragmentManager, not the support one, so
		// android.app.Fragment is read here.
		android.app.Fragment shown = rule.getFragmentManager().findFragmentById(R.id.container);
		assertTrue(shown instanceof RuleDetailFragment);
		assertTrue(shown.getView().isShown());

		// share: the dialog's QQ and WeChat targets get this broadcast
		row.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlShareByQQ).performClick();
		// Runs pending main-looper work so the QQ share has been handed over before its params are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我在西瓜虫发现了一个非常棒的众筹——吉他少年的第一场演出",
				Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertTrue(Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_TARGET_URL).endsWith("dealId=101"));
		row.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlShareByWeixin).performClick();
		// Choosing WeChat must close the share dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.lastRequest;
		assertEquals("吉他少年的第一场演出", req.message.title);
	}

	@Test
	public void broadcastDetailPagesCommentsTakesNewOnesAndPlaysTheVideoPage() {
		ListView boys = boys();
		PanxiBroadcastDetailActivity detail = build(PanxiBroadcastDetailActivity.class,
				click((Activity) boys.getContext(), row(boys, 3), R.id.comment, PanxiBroadcastDetailActivity.class));
		assertEquals("潘西播报", title(detail));
		TestEnv.waitUntil("no comments yet", () -> shows(detail, "没有更多数据！"));
		ListView list = (ListView) detail.findViewById(R.id.panxi_comment_list);
		assertEquals(0, rows(list).getCount());

		View input = detail.findViewById(R.id.commentInput);
		EditText text = (EditText) detail.findViewById(R.id.etCommentInput);
		// Posts 11 comments, one more than a page of 10, so paging can be checked.
		for (int i = 1; i <= 11; i++) {
			detail.findViewById(R.id.etComment).performClick();
			assertEquals(View.VISIBLE, input.getVisibility());
			text.setText("第" + i + "条");
			detail.findViewById(R.id.tvEnsure).performClick();
			TestEnv.waitUntil("comment posted", () -> input.getVisibility() == View.GONE);
			// Each successful post hides the input and clears its text.
			assertEquals("", text.getText().toString());
		}
		assertTrue(shows(detail, "评论成功！"));
		pullToRefresh(list);
		TestEnv.waitUntil("first page of comments", () -> rows(list).getCount() == 10);
		// Newest comes first: after the header at 1, position 2 holds the 11th comment, and the
		// signed-out name prefix is 游客.
		assertEquals("游客：第11条", rowText(list, 2, R.id.nameandcomment));
		loadMore(list);
		TestEnv.waitUntil("second page of comments", () -> rows(list).getCount() == 11);
		// The second page adds the oldest comment at position 12, giving 11 rows.
		assertEquals("游客：第1条", rowText(list, 12, R.id.nameandcomment));

		// play: the broadcast's video page loads in the header's WebView
		View header = row(list, 1);
		header.findViewById(R.id.broadcast_play).performClick();
		WebView page = (WebView) header.findViewById(R.id.video_webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(TestEnv.server().baseUrl() + "video/103.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void walletOpensCouponTabsAndAnEmptyScoreList() {
		MyWalletActivity wallet = (MyWalletActivity) open(R.id.wallet_right, MyWalletActivity.class);
		assertEquals("我的钱包", title(wallet));
		// The wallet's entries are searched for in the whole window.
		View bar = wallet.getWindow().getDecorView();
		CouponActivity coupons = build(CouponActivity.class, click(wallet, bar, R.id.wallet_coupon, CouponActivity.class));
		assertEquals("代金券", title(coupons));
		ViewPager pager = (ViewPager) coupons.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		int[] tabs = { R.id.rb_effective, R.id.rb_used, R.id.rb_expired };
		// tabs by their buttons, then by the pager; the selected tab is drawn in the title colour
		for (int step = 0; step < 6; step++) {
			int page = (step + 1) % 3;
			if (step < 3) {
				coupons.findViewById(tabs[page]).performClick();
			} else {
				pager.setCurrentItem(page);
			}
			// Runs posted work so the tab and pager changes settle before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 3; i++) {
				// Only the selected tab uses home_title_bg, and the other two are white.
				assertEquals(i == page ? color(R.color.home_title_bg) : Color.WHITE, textColor(coupons, tabs[i]));
			}
		}
		assertTrue(shows(coupons, "暂无代金券"));

		MyScoreActivity score = build(MyScoreActivity.class, click(wallet, bar, R.id.wallet_score, MyScoreActivity.class));
		assertEquals("我的积分", title(score));
		// The score list has no rows.
		assertEquals(0, rows((ListView) score.findViewById(R.id.score_list)).getCount());
	}

	@Test
	public void rankingRankDetailAndComingSoonShowTheirTitlesAndBackClosesThem() {
		Activity[] pages = { open(R.id.ranking_left, RankDetailActivity.class),
				open(R.id.start_crowing, ComingSoonActivity.class),
				build(RankingDetailsActivity.class, new Intent(main, RankingDetailsActivity.class)) };
		String[] titles = { "某某某", "敬请期待！", "排行榜" };
		for (int i = 0; i < pages.length; i++) {
			assertEquals(titles[i], title(pages[i]));
			pages[i].findViewById(R.id.btBack).performClick();
			// Each screen's back button must finish it.
			assertTrue(pages[i].isFinishing());
		}
	}

	@Test
	public void hudMessageGoesAwayByItselfAndBackClosesItFirst() {
		ListView boys = boys();
		// the fourth boys' broadcast has no video: its player says so over the screen
		Intent play = click((Activity) boys.getContext(), row(boys, 4), R.id.broadcast_play, VideoPlayActivity.class);
		// The player gets an empty url extra for a broadcast without video.
		assertEquals("", play.getStringExtra("url"));
		VideoPlayActivity first = build(VideoPlayActivity.class, play);
		assertTrue(shows(first, "暂无视频！"));
		// After three seconds of looper time the HUD message has gone by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shows(first, "暂无视频！"));

		VideoPlayActivity second = build(VideoPlayActivity.class, play);
		assertTrue(shows(second, "暂无视频！"));
		// The first back press only hides the HUD and leaves the screen open.
		pressBack(second);
		assertFalse(shows(second, "暂无视频！"));
		assertFalse(second.isFinishing());
		pressBack(second);
		// The second back press finishes the screen.
		assertTrue(second.isFinishing());
	}

	// helpers

	private Activity open(int entry, Class<? extends Activity> screen) {
		// Clicks the entry in main's window and builds the screen its Intent names.
		return build(screen, click(main, main.getWindow().getDecorView(), entry, screen));
	}

	/** The boys' tab of a broadcasts screen opened from the start, once its rows are in. */
	private ListView boys() {
		FragmentActivity panxi = (FragmentActivity) open(R.id.panxi_left, PanxiBroadcastActivity.class);
		panxi.findViewById(R.id.boy_ly).performClick();
		ListView boys = broadcasts(panxi, BoyBoardcastFragment.class);
		// Waits for all four boys' rows before handing the list out.
		TestEnv.waitUntil("boys' broadcasts", () -> rows(boys).getCount() == 4);
		return boys;
	}

	private static String title(Activity a) {
		return text(a, R.id.tvTitle);
	}

	/** Clicks the view of that id inside the given one and takes the Intent it started. */
	private static Intent click(Activity from, View inside, int button, Class<? extends Activity> screen) {
		inside.findViewById(button).performClick();
		return started(from, screen);
	}

	private static ListView broadcasts(FragmentActivity a, Class<?> tab) {
		// Finds the tab's fragment by type among the support fragments and fails with an
		// AssertionError when none matches.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.broadcast_list);
			}
		}
		throw new AssertionError("no " + tab.getSimpleName());
	}

	private int color(int id) {
		// Uses the one-argument Resources.getColor to read the colour resource.
		return main.getResources().getColor(id);
	}

	private static int textColor(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Sends a full down-up back key and runs posted work, so the result is visible on return.
	 */
	private static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	private static void tap(ListView list, int position) {
		// The row's own view, its position and its item id go through the click, and idling then
		// runs any posted work.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top by 300 px and lets go. */
	private static void pullToRefresh(ListView list) {
		// A press at y=20, moves to 70, 120 … 320 in steps of 50, and a release at 320, a 300 px
		// pull down from the top.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 70; y <= 320; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 320, 0));
	}
}
