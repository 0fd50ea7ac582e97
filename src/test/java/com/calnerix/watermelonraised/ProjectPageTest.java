/*
 * Tests the project detail screen under Robolectric, reaching it the way a user does. Each test
 * starts from a new MainActivity with UserInfo cleared. It then taps a row of the home screen's
 * recommend list through open, and drives the page's tabs, posters, comments, collect, share, play
 * and support controls. The checks cover shown text, started Intents and server state read back
 * through HttpData. Share checks read the static lastShareParams and lastRequest fields of the
 * Tencent and WXApiImpl classes, so a test clears lastShareParams before tapping. Tests that
 * change the default Locale restore it in a finally block, so later tests run under the original
 * one.
 */
package com.calnerix.watermelonraised;

import static com.calnerix.watermelonraised.TestEnv.pull;
import static com.calnerix.watermelonraised.TestEnv.shows;
import static com.calnerix.watermelonraised.TestEnv.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.webkit.WebView;

import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.activity.ProjectIntroPicsActivity;
import com.calnerix.watermelonraised.activity.SupportActivity;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.fragmet.IntroCommentFragment;
import com.calnerix.watermelonraised.fragmet.IntroDetailFragment;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The project page (opened from the recommend list) and its pictures page. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPageTest {

	/**
	 * Home screen built fresh in setUp; open reads its recommend list and the Intent it started.
	 */
	private MainActivity main;
	/**
	 * Project page under test, replaced by every call to open or by a rebuild, so a test that
	 * reopens works on the newest page only.
	 */
	private ProjectIntroActivity page;

	/**
	 * UserInfo is a shared singleton, so it is cleared here and each test starts signed out, as
	 * the login-first checks require.
	 */
	@Before
	public void setUp() {
		TestEnv.server();
		UserInfo.getInstance().clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void projectPageShowsServerFieldsPostersAndTabs() {
		open(1);
		assertEquals("目标¥50000", text(page, R.id.tvTarget));
		assertEquals("¥32000", text(page, R.id.success));
		assertEquals("天数30天", text(page, R.id.total_days));
		// Days remaining depend on today's date, so only the digits-plus-unit shape is checked.
		assertTrue(text(page, R.id.rest_days).matches("\\d+天"));
		// Worked value: 32000 raised of a 50000 target is 0.64, shown as 64%.
		assertEquals("64%", text(page, R.id.success_rate));
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.ratingBar)).getRating(), 0.01);
		assertEquals("南京文化艺术中心", text(page, R.id.tvArea));
		// The date part of the time varies, so only the trailing clock time is fixed.
		assertTrue(text(page, R.id.tvTime).endsWith(" 19:30"));

		View detail = page.findViewById(R.id.detail_ly), comments = page.findViewById(R.id.lvComments),
				rule = page.findViewById(R.id.rule_detail);
		// Each tab button must show its own view and set the other two to GONE, not INVISIBLE,
		// which assertVisible checks.
		page.findViewById(R.id.rb_comment).performClick();
		assertVisible(comments, detail, rule);
		page.findViewById(R.id.rb_rule).performClick();
		assertVisible(rule, detail, comments);
		page.findViewById(R.id.rb_detail).performClick();
		assertVisible(detail, comments, rule);

		RecyclerView posters = (RecyclerView) page.findViewById(R.id.rvImages);
		assertEquals(View.VISIBLE, posters.getVisibility());
		assertEquals(3, posters.getAdapter().getItemCount());
		// Tapping the second poster (position 1) still passes dealId "1": the extra names the
		// project, not the poster.
		poster(posters, 1).performClick();
		Intent pics = shadowOf(page).getNextStartedActivity();
		assertEquals(ProjectIntroPicsActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals("1", pics.getStringExtra("dealId"));
	}

	@Test
	public void commentsPageAndPost() throws Exception {
		open(1);
		page.findViewById(R.id.rb_comment).performClick();
		final ListView comments = (ListView) page.findViewById(R.id.lvComments);
		// The first comments page holds exactly 10 rows.
		TestEnv.waitUntil("comments page 1", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
		View pullView = page.findViewById(R.id.main_pull_refresh_view);
		// Pulling at the footer loads the next page, so the count must pass 10; the next pull
		// finds nothing more.
		footerPull(pullView);
		TestEnv.waitUntil("comments page 2", () -> comments.getAdapter().getCount() > 10);
		footerPull(pullView);
		TestEnv.waitUntil("no more", () -> shows(page, "无更多！"));

		page.findViewById(R.id.etComment).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.commentInput).getVisibility());
		page.findViewById(R.id.tvEnsure).performClick();
		// A fixed 500 ms of wall-clock time lets any reply to the empty submit arrive before the
		// negative check below.
		final long end = System.currentTimeMillis() + 500;
		TestEnv.waitUntil("a moment", () -> System.currentTimeMillis() > end);
		// With the input box empty, neither the success nor the failure message may appear.
		assertFalse(shows(page, "评论成功！") || shows(page, "连接失败，请稍后重试！"));
		// The nanoTime suffix makes the text unique, so the server check below cannot match a
		// comment posted by an earlier run.
		String content = "好期待 " + System.nanoTime();
		((EditText) page.findViewById(R.id.etCommentInput)).setText(content);
		page.findViewById(R.id.tvEnsure).performClick();
		TestEnv.waitUntil("posted", () -> shows(page, "评论成功！"));
		assertEquals(View.GONE, page.findViewById(R.id.commentInput).getVisibility());
		// Reads the comments back from the server, so the post is confirmed there and not just in
		// the list.
		assertTrue(HttpData.getComments("1", "1").contains(content));
	}

	@Test
	public void collectNeedsLoginThenToggles() throws Exception {
		open(1);
		// Signed out, collect only shows the login-first message.
		page.findViewById(R.id.collect).performClick();
		TestEnv.waitUntil("login first", () -> shows(page, "请先登录！"));
		signIn();
		// A new page is opened after sign-in and collect is tapped on it.
		open(1);
		page.findViewById(R.id.collect).performClick();
		TestEnv.waitUntil("collected", () -> shows(page, "已收藏！"));
		// isFocus reads project 1's flag from the server, so "1" proves the collect reached it.
		assertEquals("1", isFocus());
		// a page opened again starts from the server's isFocus, so the next tap takes it back
		open(1);
		page.findViewById(R.id.collect).performClick();
		TestEnv.waitUntil("uncollected", () -> shows(page, "已取消！"));
		assertEquals("0", isFocus());
	}

	@Test
	public void shareHandsTitleAndLinkToQQAndWeChat() {
		open(1);
		page.findViewById(R.id.bt_share).performClick();
		View panel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rl);
		// Cleared first so the wait below can pass only on params from this tap.
		Tencent.lastShareParams = null;
		panel.findViewById(R.id.rlShareByQQ).performClick();
		TestEnv.waitUntil("qq share", () -> Tencent.lastShareParams != null);
		assertEquals("我在西瓜虫发现了一个非常棒的众筹——城市脱口秀大会", Tencent.lastShareParams.getString("title"));
		assertEquals("http://www.share.example/item.html?dealId=1", Tencent.lastShareParams.getString("targetUrl"));
		panel.findViewById(R.id.rlShareByWeixin).performClick();
		// The WeChat request is read at once, with no wait, right after the tap.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.lastRequest;
		assertEquals("城市脱口秀大会", req.message.title);
		assertEquals("http://www.share.example/item.html?dealId=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail must be the launcher icon encoded through Util.bmpToByteArray, byte for
		// byte.
		assertArrayEquals(Util.bmpToByteArray(
				BitmapFactory.decodeResource(page.getResources(), R.drawable.ic_launcher), true), req.message.thumbData);
	}

	@Test
	public void playShowsTheVideoPage() throws Exception {
		open(1);
		page.findViewById(R.id.btnPlay).performClick();
		WebView web = (WebView) page.findViewById(R.id.video_webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.pb).getVisibility());
		// The video page URL is the test server's base URL plus video/<dealId>.html.
		assertEquals(TestEnv.server().baseUrl() + "video/1.html", shadowOf(web).getLastLoadedUrl());
		// the video views are the page's own: no static field holds a view that would outlive it
		for (Field f : ProjectIntroActivity.class.getDeclaredFields()) {
			f.setAccessible(true);
			// The && stops instance fields before get(null), which would throw
			// NullPointerException for them; only static fields are read.
			assertFalse(f.getName(), Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof View);
		}
	}

	@Test
	public void successRateOnACommaLocale() {
		open(1);
		// Keeping the first page's Intent lets the rebuilt page open the same project.
		Intent again = page.getIntent();
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as decimal separator, and the rate must still read 64%.
		Locale.setDefault(Locale.GERMANY);
		try {
			page = Robolectric.buildActivity(ProjectIntroActivity.class, again).setup().get();
			TestEnv.waitUntil("project detail", () -> "64%".equals(text(page, R.id.success_rate)));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void pageBranches() {
		// a project without a video page: play does nothing
		open(4);
		assertEquals("民谣歌手首张专辑", text(page, R.id.tvName));
		page.findViewById(R.id.btnPlay).performClick();
		WebView web = (WebView) page.findViewById(R.id.video_webview);
		assertEquals(View.GONE, web.getVisibility());
		// No URL was ever loaded into the WebView.
		assertEquals(null, shadowOf(web).getLastLoadedUrl());
		// a blank comment is sent, and the server's refusal shows the failure message
		page.findViewById(R.id.etComment).performClick();
		((EditText) page.findViewById(R.id.etCommentInput)).setText("   ");
		page.findViewById(R.id.tvEnsure).performClick();
		// Three spaces are sent as written; the failure message must follow, and the input box
		// stays open.
		TestEnv.waitUntil("refused", () -> shows(page, "连接失败，请稍后重试！"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.commentInput).getVisibility());
		// an empty project answer is a parse failure, not a crash
		assertThrows(JSONException.class, () -> new ProjectBean().parseData("[]"));
		// the recommend list's own item click opens the tapped project; its footer row opens nothing
		ListView list = (ListView) main.findViewById(R.id.fragment_recommend);
		// Position 1 is the first project row, whose dealId is "1".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("dealId"));
		// The adapter's last position is the footer row.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void introTabFragmentsAsTheSystemRebuildsThemOnACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// The fragments are hosted by main, so the project id goes on main's Intent.
			main.setIntent(new Intent().putExtra("dealId", "1"));
			// Built through Fragment.instantiate with no arguments, the same path the system uses
			// to recreate a fragment.
			IntroDetailFragment detail = (IntroDetailFragment) add(IntroDetailFragment.class);
			TestEnv.waitUntil("detail", () -> "64%".equals(text(detail.getView(), R.id.success_rate)));
			assertEquals(4f, ((RatingBar) detail.getView().findViewById(R.id.ratingBar)).getRating(), 0.01);
			// a project with no star value and a zero goal
			JSONObject reply = new JSONObject(HttpData.detailPage("1"));
			reply.getJSONObject("object").getJSONArray("requestData").getJSONObject(0)
					.put("star", "").put("totalSupportCount", "0");
			// The subclass returns the edited reply from doInBackground instead of fetching, so
			// the rest of the task handles it as if it came from the server.
			detail.new GetProjectDetailTask() {
				@Override
				protected String doInBackground(String... params) {
					return reply.toString();
				}
			}.execute();
			// With a zero goal the rate must read 0%, and the page must not fail.
			TestEnv.waitUntil("zero goal", () -> "0%".equals(text(detail.getView(), R.id.success_rate)));
			// An empty star value must give a rating of 0.
			assertEquals(0f, ((RatingBar) detail.getView().findViewById(R.id.ratingBar)).getRating(), 0.01);
			// the comments tab loads and takes its spinner away
			ListView comments = (ListView) add(IntroCommentFragment.class).getView().findViewById(R.id.lvComments);
			TestEnv.waitUntil("comments", () -> comments.getAdapter().getCount() == 10);
			// Once the comments are in, the shared static progress dialog on MainActivity must be
			// hidden.
			assertFalse(MainActivity.mSVProgress.isShowing());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void supportNeedsLoginThenOpensTiers() throws Exception {
		open(1);
		// Signed out, support shows the login-first message and starts no activity.
		page.findViewById(R.id.support_right_now).performClick();
		TestEnv.waitUntil("login first", () -> shows(page, "请先登录！"));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		signIn();
		// No reopen is needed here: the same page, tapped after sign-in, opens the tiers.
		page.findViewById(R.id.support_right_now).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(SupportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("dealId"));
		// The whole ProjectBean travels as a Serializable extra, and its name must survive.
		assertEquals("城市脱口秀大会", ((ProjectBean) next.getSerializableExtra("projectBean")).getName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesPageSavesSelectedPosterAndShares() throws Exception {
		open(1);
		poster((RecyclerView) page.findViewById(R.id.rvImages), 0).performClick();
		ProjectIntroPicsActivity pics = Robolectric
				.buildActivity(ProjectIntroPicsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		final AdapterView<?> flow = (AdapterView<?>) pics.findViewById(R.id.fcPics);
		TestEnv.waitUntil("cover flow", () -> flow.getAdapter() != null);
		assertEquals(3, flow.getAdapter().getCount());
		// Selecting position 2 chooses the third poster, whose colour must differ from the first
		// poster's.
		flow.setSelection(2);
		pics.findViewById(R.id.imgbtSave).performClick();
		TestEnv.waitUntil("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
		// The toast's text after its fixed prefix is the saved file's path.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length()));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"WatermelonRaised"), saved.getParentFile());
		// the saved picture has the colour of the selected (third) poster, not the first one's
		int colour = colour(new FileInputStream(saved));
		// Both posters are fetched from connect_url plus their server path and compared at one
		// pixel each.
		assertTrue(near(colour, colour(new URL(HttpData.connect_url + poster(2)).openStream())));
		assertFalse(near(colour, colour(new URL(HttpData.connect_url + poster(0)).openStream())));

		pics.findViewById(R.id.imgbtShare).performClick();
		// The share control opens a PopupWindow rather than a dialog.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Tencent.lastShareParams = null;
		popup.getContentView().findViewById(R.id.rlShareByQQ).performClick();
		TestEnv.waitUntil("qq share", () -> Tencent.lastShareParams != null);
		// The QQ target URL asserted for this page differs from the project page's share URL.
		assertEquals("http://www.crowdfund.example/item.html?dealId=1", Tencent.lastShareParams.getString("targetUrl"));
		// A QQ share must close the popup, so share is tapped again before WeChat, still through
		// the first popup's content view.
		assertFalse(popup.isShowing());
		pics.findViewById(R.id.imgbtShare).performClick();
		popup.getContentView().findViewById(R.id.rlShareByWeixin).performClick();
		assertEquals("城市脱口秀大会", ((SendMessageToWX.Req) WXApiImpl.lastRequest).message.title);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * From the home screen: the recommended project in this row (1: 城市脱口秀大会, 4: 民谣歌手首张专辑,
	 * no video) opens its page.
	 */
	private void open(int row) {
		// Home screen list of recommended projects.
		final ListView list = (ListView) main.findViewById(R.id.fragment_recommend);
		// More than two adapter rows means the list data has arrived.
		TestEnv.waitUntil("recommend list", () -> list.getAdapter().getCount() > 2);
		// Clicks the row's own detail view, not the list item, and this click starts the project
		// page.
		list.getAdapter().getView(row, null, list).findViewById(R.id.recommend_item_raised_detail).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		page = Robolectric.buildActivity(ProjectIntroActivity.class, next).setup().get();
		// The page is ready once tvName stops showing the text 项目名称.
		TestEnv.waitUntil("project detail", () -> !"项目名称".equals(text(page, R.id.tvName)));
	}

	/** A fragment made the way the system rebuilds one (no-arg), shown on the home screen. */
	private Fragment add(Class<? extends Fragment> type) {
		// The no-arg instantiate path the system uses when recreating a fragment.
		Fragment fragment = Fragment.instantiate(main, type.getName());
		// commitNow attaches the fragment at once, so getView works when this returns.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static void assertVisible(View shown, View... hidden) {
		assertEquals(View.VISIBLE, shown.getVisibility());
		for (View v : hidden) {
			assertEquals(View.GONE, v.getVisibility());
		}
	}

	private static View poster(RecyclerView rv, int position) {
		// Builds and binds one holder of view type 0 straight from the adapter, so a poster can be
		// clicked without a layout pass.
		RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
		rv.getAdapter().bindViewHolder(holder, position);
		return holder.itemView.findViewById(R.id.img);
	}

	private static void footerPull(View pullView) {
		// Child 1 of the pull view is taken to be its ScrollView.
		ScrollView sv = (ScrollView) ((ViewGroup) pullView).getChildAt(1);
		// A large offset scrolls to the bottom, so the pull starts at the footer.
		sv.scrollTo(0, 100000);
		// Pulls by -600; in these tests this loads the next comment page.
		pull(pullView, -600);
	}

	/** A freshly registered user, signed in the way LoginActivity does it. */
	private static void signIn() throws Exception {
		// Builds an 11-digit number from the microsecond clock, e.g. 123456789012 µs gives
		// 56789012 and "13956789012"; %08d zero-pads shorter values so every run gets a new user.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		HttpData.getCode(phone);
		// The verification code is read back from the test server, and the reply's object field
		// holds the new user's id.
		JSONObject answer = new JSONObject(HttpData.register(phone, TestEnv.server().lastCode(phone), "pw123456", "看客"));
		UserInfo.getInstance().setUserNickName("看客");
		UserInfo.getInstance().setUserId(answer.getString("object"));
	}

	/** The server's path of project 1's i-th poster. */
	private static String poster(int i) throws Exception {
		// Reads entry i of requestData in project 1's detail reply and returns its dealImage path.
		return new JSONObject(HttpData.detailPage("1")).getJSONObject("object").getJSONArray("requestData")
				.getJSONObject(i).getString("dealImage");
	}

	private static int colour(InputStream image) throws Exception {
		// The try-with-resources closes the stream even if decoding fails.
		try (InputStream in = image) {
			return BitmapFactory.decodeStream(in).getPixel(10, 10);
		}
	}

	private static boolean near(int a, int b) {
		// Sums the red, green and blue differences and ignores alpha, e.g. (200,0,0) against
		// (190,5,3) gives 10+5+3 = 18, which is below 24 and counts as near.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	private static String isFocus() throws Exception {
		// Asks the server directly, so the check does not depend on what the page shows.
		return new JSONObject(HttpData.detailPage("1")).getJSONObject("object").getString("isFocus");
	}
}
