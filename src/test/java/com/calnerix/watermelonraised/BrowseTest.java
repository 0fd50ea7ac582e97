/*
 * Drives MainActivity's home lists in Robolectric against the test server that TestEnv.server()
 * provides. Each test waits for a list to fill, then checks row texts and bound views, loads more,
 * refreshes by pulling, and checks which screen a tap opens and with which dealId. The
 * offline/online switch on the same server makes requests fail, so the failure paths can be
 * checked too. `loaded` turns a wanted row count into the adapter count by adding the header and
 * footer views. `assertOpens` checks the next started screen's class and its dealId extra.
 */
package com.calnerix.watermelonraised;

import static com.calnerix.watermelonraised.TestEnv.findText;
import static com.calnerix.watermelonraised.TestEnv.loadMore;
import static com.calnerix.watermelonraised.TestEnv.pull;
import static com.calnerix.watermelonraised.TestEnv.row;
import static com.calnerix.watermelonraised.TestEnv.shows;
import static com.calnerix.watermelonraised.TestEnv.started;
import static com.calnerix.watermelonraised.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.activity.RankingDetailsActivity;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.model.UserInfo;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The six home lists of MainActivity: paging, refresh, each list's own kind, opening a project. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * The failure toast text. The offline tests look for it after a request fails.
	 */
	private static final String FAIL = "连接失败，请稍后重试！";

	/**
	 * Kept so that a test can take main through pause, stop and destroy while a request is still
	 * running.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// The server and an emptied UserInfo come before the activity is built, because setup()
		// already sends the home list requests.
		TestEnv.server();
		UserInfo.getInstance().clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@Test
	public void recommendListShowsRecommendedAndNoMorePastTheEnd() {
		// The adapter count includes the header and footer rows. Row 0 is the header, so row 1 is
		// the first project.
		final ListView list = loaded(R.id.fragment_recommend, 6);
		assertEquals("已筹 32000", text(row(list, 1), R.id.recommend_item_raised_already));
		assertEquals("已达 64%", text(row(list, 1), R.id.recommend_item_raised_ratio));
		// the percentage shows on a comma locale too; a row that showed a video hides it for the
		// next project without one (row 4)
		Locale locale = Locale.getDefault();
		// German formatting uses a decimal comma. The ratio must still read 64%.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("已达 64%", text(row(list, 1), R.id.recommend_item_raised_ratio));
		} finally {
			Locale.setDefault(locale);
		}
		View video = row(list, 1);
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_rl).getVisibility());
		// Row 1's view is passed back as convertView for position 4. It must hide the video area
		// it showed before.
		assertEquals(View.GONE, list.getAdapter().getView(4, video, list).findViewById(R.id.video_rl).getVisibility());
		loadMore(list);
		TestEnv.waitUntil("no more", () -> shows(main, "无更多！"));
		// The 6 rows plus the header and footer make 8. Loading past the end adds nothing.
		assertEquals(8, list.getAdapter().getCount());
		// Pulling down by 600 px starts a refresh. The loading text shows, then goes, and the
		// count is still 8.
		pull(list, 600);
		assertTrue(shows(main, "正在加载..."));
		TestEnv.waitUntil("refreshed", () -> !shows(main, "正在加载..."));
		assertEquals(8, list.getAdapter().getCount());
		row(list, 2).findViewById(R.id.recommend_item_raised_detail).performClick();
		assertOpens(ProjectIntroActivity.class, "3");
	}

	@Test
	public void newestListPagesNewestFirst() {
		// The newest list has 10 rows plus 2 extra views, so the adapter count is 12.
		final ListView list = loaded(R.id.new_list, 10);
		assertEquals("主持人读书分享会", text(row(list, 1), R.id.name_new_item));
		// the start time is on the 24-hour clock: in a zone where this project starts at 15 o'clock
		TimeZone zone = TimeZone.getDefault();
		// getBeginTime is epoch milliseconds as text.
		long begin = Long.parseLong(((ProjectBean) list.getAdapter().getItem(1)).getBeginTime());
		// If h is the UTC hour of begin, the zone offset is (39 − h) mod 24, which equals (15 − h)
		// mod 24. Then h plus the offset gives local hour 15. For example, h = 2 gives GMT+13:00,
		// and 2 + 13 = 15.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (39 - begin / 3600000 % 24) % 24)));
		try {
			assertTrue(text(row(list, 1), R.id.time_new_item).matches("\\d{4}-\\d\\d-\\d\\d 15:\\d\\d"));
		} finally {
			TimeZone.setDefault(zone);
		}
		loadMore(list);
		// Page 2 adds 6 rows: 12 + 6 = 18. Row 11 is the first row of page 2.
		TestEnv.waitUntil("page 2", () -> list.getAdapter().getCount() == 18);
		assertEquals("乡村少年的舞台梦", text(row(list, 11), R.id.name_new_item));
		pull(list, 600);
		// A refresh drops page 2 and leaves page 1's 12 entries.
		TestEnv.waitUntil("page 1 again", () -> list.getAdapter().getCount() == 12);
		row(list, 1).findViewById(R.id.new_item).performClick();
		assertOpens(ProjectIntroActivity.class, "16");
	}

	@Test
	public void showcaseBannerAllTabAndCategoryTabs() {
		// The first child of ad_view is the banner pager, which has 3 pages.
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		assertEquals(3, banner.getAdapter().getCount());
		TestEnv.waitUntil("banner picture", () -> banner.getChildCount() > 0
				&& ((ImageView) banner.getChildAt(0)).getDrawable() != null);
		// This list has no header or footer, so its count is the bare row count: 10, then 12 after
		// page 2.
		final ListView all = loaded(R.id.typeall_list, 10);
		ListView variety = (ListView) main.findViewById(R.id.type_variety_list);
		// A category tab's list stays empty until its tab is picked.
		assertEquals(0, variety.getAdapter().getCount());
		View pullView = main.findViewById(R.id.main_pull_refresh_view);
		ScrollView sv = (ScrollView) main.findViewById(R.id.sv);
		// Scroll to the bottom so that pulling up by 600 px loads the next page of the visible
		// showcase list. Scroll back to the top so that pulling down refreshes it.
		sv.scrollTo(0, 100000);
		pull(pullView, -600);
		TestEnv.waitUntil("all page 2", () -> all.getAdapter().getCount() == 12);
		assertEquals("原创音乐剧孵化", text(row(all, 11), R.id.name_rank_item));
		sv.scrollTo(0, 0);
		pull(pullView, 600);
		TestEnv.waitUntil("all page 1", () -> all.getAdapter().getCount() == 10);

		String[][] tabs = { { "variety", "城市脱口秀大会" }, { "music", "独立乐队巡演南京站" },
				{ "dream", "乡村少年的舞台梦" } };
		int[] tabIds = { R.id.variety_rb, R.id.music_rb, R.id.dream_rb };
		int[] listIds = { R.id.type_variety_list, R.id.type_music_list, R.id.type_dream_list };
		// Each tab fills its own list with 4 rows, shows that list and hides the all list.
		for (int i = 0; i < 3; i++) {
			final ListView tabList = (ListView) main.findViewById(listIds[i]);
			main.findViewById(tabIds[i]).performClick();
			TestEnv.waitUntil(tabs[i][0], () -> tabList.getAdapter().getCount() == 4);
			assertEquals(tabs[i][1], text(row(tabList, 0), R.id.name_rank_item));
			assertEquals(View.VISIBLE, tabList.getVisibility());
			assertEquals(View.GONE, all.getVisibility());
		}
	}

	@Test
	public void starListOpensProjectAsStar() {
		// The star list. Its count is 4 rows plus 2 extra views, so 6.
		final ListView list = loaded(R.id.dream_list, 4);
		assertEquals("明星见面会·夏夜", text(row(list, 1), R.id.name));
		row(list, 1).findViewById(R.id.support).performClick();
		Intent next = assertOpens(ProjectIntroActivity.class, "13");
		// The star flag goes with the dealId. The intro built from this intent shows 敬请期待 on its
		// support button and hides the image list.
		assertTrue(next.getBooleanExtra("isStar", false));
		ProjectIntroActivity intro = Robolectric.buildActivity(ProjectIntroActivity.class, next).setup().get();
		TestEnv.waitUntil("detail", () -> "明星见面会·夏夜".equals(text(intro.getWindow().getDecorView(), R.id.tvName)));
		assertEquals("敬请期待", text(intro.getWindow().getDecorView(), R.id.support_right_now));
		assertEquals(View.GONE, intro.findViewById(R.id.rvImages).getVisibility());
	}

	@Test
	public void mostSupportedListPagesBySupporters() {
		final ListView list = loaded(R.id.support_list, 10);
		assertEquals("偶像组合签售会", text(row(list, 1), R.id.name_rank_item));
		// Checks the first 10 rows' rating bars against their beans.
		assertStars(list, 10);
		loadMore(list);
		TestEnv.waitUntil("page 2", () -> list.getAdapter().getCount() == 18);
		assertEquals("民谣歌手首张专辑", text(row(list, 11), R.id.name_rank_item));
		pull(list, 600);
		TestEnv.waitUntil("page 1 again", () -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void highestAmountListPagesAndOpensRanking() {
		final ListView list = loaded(R.id.amount_list, 10);
		assertEquals("明星见面会·夏夜", text(row(list, 1), R.id.name_rank_item));
		assertStars(list, 10);
		loadMore(list);
		TestEnv.waitUntil("page 2", () -> list.getAdapter().getCount() == 18);
		assertEquals("校园音乐节", text(row(list, 11), R.id.name_rank_item));
		pull(list, 600);
		TestEnv.waitUntil("page 1 again", () -> list.getAdapter().getCount() == 12);
		// Tapping the row itself opens the ranking screen with no dealId. Tapping its inner area
		// opens project 13.
		list.performItemClick(row(list, 1), 1, 0);
		assertOpens(RankingDetailsActivity.class, null);
		row(list, 1).findViewById(R.id.all_rl_rank).performClick();
		assertOpens(ProjectIntroActivity.class, "13");
	}

	@Test
	public void pagesPastTheEnd() {
		// the star list keeps its rows on an empty page and says nothing
		final ListView star = loaded(R.id.dream_list, 4);
		// An empty page 2 leaves the star list's 6 entries and shows no 无更多！ text.
		loadMore(star);
		TestEnv.waitUntil("star page 2", () -> !shows(main, "正在加载..."));
		assertEquals(6, star.getAdapter().getCount());
		assertFalse(shows(main, "无更多！"));
		// a showcase category tab past its end keeps its rows and shows 无更多！
		final ListView music = (ListView) main.findViewById(R.id.type_music_list);
		main.findViewById(R.id.music_rb).performClick();
		TestEnv.waitUntil("music", () -> music.getAdapter().getCount() == 4);
		((ScrollView) main.findViewById(R.id.sv)).scrollTo(0, 100000);
		// The same bottom pull-up as in the showcase test, now on the music tab, which has no
		// further page.
		pull(main.findViewById(R.id.main_pull_refresh_view), -600);
		TestEnv.waitUntil("no more", () -> shows(main, "无更多！"));
		assertEquals(4, music.getAdapter().getCount());
	}

	@Test
	public void loadMoreLostToTheNetworkBringsThatPageNextTime() throws Exception {
		// newest and most supported: the failed page 2 comes with the next load-more
		ListView[] lists = { loaded(R.id.new_list, 10), loaded(R.id.support_list, 10) };
		// With the server offline, each load-more fails: FAIL shows and the footer offers 查看更多
		// again.
		TestEnv.server().offline();
		try {
			for (ListView list : lists) {
				loadMore(list);
				TestEnv.waitUntil("load-more failed",
						() -> findText(row(list, list.getAdapter().getCount() - 1), "查看更多") != null);
				assertTrue(shows(main, FAIL));
			}
		} finally {
			TestEnv.server().online();
		}
		// Back online, one load-more reaches 18. This means the lost page 2 was asked for again
		// rather than page 3.
		for (ListView list : lists) {
			loadMore(list);
			TestEnv.waitUntil("page 2", () -> list.getAdapter().getCount() == 18);
		}
	}

	@Test
	public void requestFailingAfterTheScreenIsLeftStillShowsItsFailure() throws Exception {
		ListView list = loaded(R.id.amount_list, 10);
		TestEnv.server().offline();
		try {
			loadMore(list);
			// Main is destroyed before the failed request answers. The failure text must still be
			// found.
			controller.pause().stop().destroy();
			TestEnv.waitUntil("failure", () -> findText(main, FAIL) != null);
		} finally {
			TestEnv.server().online();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The list with the given id once it holds rows (plus header and footer for XListViews). */
	private ListView loaded(int id, int rows) {
		final ListView list = (ListView) main.findViewById(id);
		// XListViews count their header and footer as adapter entries, so these are added to the
		// wanted row count.
		final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		TestEnv.waitUntil("list " + id, () -> list.getAdapter().getCount() == rows + extra);
		return list;
	}

	/** The first rows' bars show their projects' whole stars (3, 4 and 5 among them). */
	private static void assertStars(ListView list, int rows) {
		// Starts at 1 because position 0 is the header.
		for (int i = 1; i <= rows; i++) {
			RatingBar bar = (RatingBar) row(list, i).findViewById(R.id.ratingbar_rank);
			// The bar's rating must equal the bean's star text parsed as a float, with a delta of
			// 0.
			assertEquals(Float.parseFloat(((ProjectBean) list.getAdapter().getItem(i)).getStars()), bar.getRating(), 0f);
		}
	}

	private Intent assertOpens(Class<? extends Activity> screen, String dealId) {
		// TestEnv.started gives the intent that main launched for this screen class. A null dealId
		// means that intent carries no dealId.
		Intent next = started(main, screen);
		assertEquals(dealId, next.getStringExtra("dealId"));
		return next;
	}
}
