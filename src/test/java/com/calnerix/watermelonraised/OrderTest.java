/*
 * Runs the order and address screens in Robolectric against the test server, signed in as a fresh
 * account. Setup registers and logs in through HttpData and stores the user in UserInfo. The tests
 * then move through the screens, taking each next activity from the intent the previous one
 * started. Expected values are often read from the server directly through HttpData, such as
 * tiers, project data, order details and saved addresses, so the screens are compared with those
 * answers. Helpers build an order straight on the server, walk deal 1 to the confirm-order screen,
 * and drive wheel dialogs through WheelView's adapter and touch events.
 */
package com.calnerix.watermelonraised;

import static com.calnerix.watermelonraised.TestEnv.findText;
import static com.calnerix.watermelonraised.TestEnv.nextScreen;
import static com.calnerix.watermelonraised.TestEnv.rows;
import static com.calnerix.watermelonraised.TestEnv.text;
import static com.calnerix.watermelonraised.TestEnv.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnerix.watermelonraised.activity.AddressAddActivity;
import com.calnerix.watermelonraised.activity.AddressManagerActivity;
import com.calnerix.watermelonraised.activity.ConfirmOrderActivity;
import com.calnerix.watermelonraised.activity.ConfirmPayforActivity;
import com.calnerix.watermelonraised.activity.MainActivity;
import com.calnerix.watermelonraised.activity.MyOrdersActivity;
import com.calnerix.watermelonraised.activity.OrderDetailsActivity;
import com.calnerix.watermelonraised.activity.ProjectIntroActivity;
import com.calnerix.watermelonraised.activity.SupportActivity;
import com.calnerix.watermelonraised.adapter.OrderAdapter;
import com.calnerix.watermelonraised.bean.OrderBean;
import com.calnerix.watermelonraised.bean.ProjectBean;
import com.calnerix.watermelonraised.bean.SupportBean;
import com.calnerix.watermelonraised.http.HttpData;
import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.wheel.widget.WheelView;
import com.calnerix.watermelonraised.wheel.widget.adapter.ArrayWheelAdapter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order and address jobs: tiers, confirm order, pay, my orders (detail, pay, cancel), addresses. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() throws Exception {
		// Starts the test server and empties UserInfo before any HttpData call.
		TestEnv.server();
		UserInfo.getInstance().clear();
		// a fresh account, signed in the way LoginActivity stores the user
		String mobile = "15" + String.format("%09d", new Random().nextInt(1000000000));
		HttpData.getCode(mobile);
		// The server's lastCode returns the verification code just sent to this number, which
		// completes the registration.
		HttpData.register(mobile, TestEnv.server().lastCode(mobile), "123456", "买家" + mobile.substring(7));
		// The login answer carries the nickname in msg and the user id in object.
		JSONObject login = new JSONObject(HttpData.login(mobile, "123456"));
		UserInfo.getInstance().setUserNickName(login.getString("msg"));
		UserInfo.getInstance().setUserId(login.getString("object"));
	}

	@Test
	public void tiersListedQuantityChangesAndSupportOpensConfirmOrder() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView recommend = (ListView) main.findViewById(R.id.fragment_recommend);
		// More than 2 entries means position 1, the first project after the header, exists.
		TestEnv.waitUntil("recommend list", () -> recommend.getAdapter().getCount() > 2);
		ProjectBean project = (ProjectBean) recommend.getAdapter().getItem(1);
		click(recommend.getAdapter().getView(1, null, recommend), R.id.recommend_item_raised_detail);
		ProjectIntroActivity intro = nextScreen(main, ProjectIntroActivity.class);
		TestEnv.waitUntil("project page", () -> findText(intro, project.getName()) != null);
		click(intro, R.id.support_right_now);
		SupportActivity support = nextScreen(intro, SupportActivity.class);
		// The tiers come from the server itself, and the support list must show exactly that many
		// rows.
		JSONArray tiers = new JSONObject(HttpData.priceChoose(project.getDealId())).getJSONArray("object");
		ListView list = (ListView) support.findViewById(R.id.support_xlistview);
		TestEnv.waitUntil("tiers", () -> list.getAdapter().getCount() == tiers.length());
		JSONObject tier = tiers.getJSONObject(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(tier.getString("dealGift") + " ¥ " + tier.getString("dealPrice") + " 限额" + tier.getString(
				"limitNumber") + " 剩余" + tier.getString("restNumber"), text(row, R.id.content) + " "
				+ text(row, R.id.price) + " " + text(row, R.id.limit_num) + " " + text(row, R.id.rest_num));

		// The quantity starts at 1. Plus twice gives 3 and minus gives 2. Two more minus taps give
		// 1, and the second of them is refused with a toast. A last plus gives 2, which goes to
		// confirm order as num.
		click(row, R.id.plus_btn);
		click(row, R.id.plus_btn);
		click(row, R.id.minus_btn);
		assertEquals("2", text(row, R.id.num));
		click(row, R.id.minus_btn);
		click(row, R.id.minus_btn);
		assertEquals("1", text(row, R.id.num));
		assertEquals("不能再少了", ShadowToast.getTextOfLatestToast());
		click(row, R.id.plus_btn);
		click(row, R.id.support_btn);
		Intent next = shadowOf(support).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tier.getString("priceId"), ((SupportBean) next.getSerializableExtra("supportBean")).getPriceId());
		assertEquals(project.getDealId(), ((ProjectBean) next.getSerializableExtra("projectBean")).getDealId());
		assertEquals("2", next.getStringExtra("num"));
		// the row view recycled for the next tier shows that tier's quantity, and back again
		assertEquals("1", text(list.getAdapter().getView(1, row, list), R.id.num));
		assertEquals("2", text(list.getAdapter().getView(0, row, list), R.id.num));
	}

	@Test
	public void confirmOrderShowsDefaultConsigneeTakesPickedAddressAndCreatesOrder() throws Exception {
		// Two addresses for this account. The first one added, 李四, is shown as the default
		// consignee.
		HttpData.addAddress("李四", "13911112222", "江苏", "苏州", "姑苏区1号");
		HttpData.addAddress("王五", "13933334444", "浙江", "杭州", "西湖区2号");
		ConfirmOrderActivity confirm = confirmOrder(2);
		JSONObject project = project1();
		// The first tier costs 50, so 2 tickets total 100.0. The pick-up test's single ticket
		// gives 50.0.
		assertEquals(project.getString("name") + project.getString("startTime") + project.getString("address")
				+ "普通门票一张2张订单总价：100.0", text(confirm, R.id.project_name) + text(confirm, R.id.project_time)
				+ text(confirm, R.id.project_address) + text(confirm, R.id.support) + text(confirm, R.id.order_total));
		TestEnv.waitUntil("default consignee", () -> text(confirm, R.id.username).equals("李四"));
		assertEquals("江苏苏州姑苏区1号", text(confirm, R.id.user_address));
		// Mail is checked by default. A mailed order stores shippingMethod 1, and pick-up stores
		// 0.
		assertEquals(R.id.post, ((RadioGroup) confirm.findViewById(R.id.rg)).getCheckedRadioButtonId());

		// the arrow: the address manager in choose mode; the picked address replaces the consignee
		click(confirm, R.id.next);
		Intent choose = shadowOf(confirm).getNextStartedActivity();
		assertTrue(choose.getBooleanExtra("choose", false));
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class, choose).setup().get();
		ListView addresses = (ListView) manager.findViewById(R.id.address_list);
		TestEnv.waitUntil("addresses", () -> rows(addresses).getCount() == 2);
		// Position 2 is bound to 王五, the second address added. Tapping it finishes the manager
		// with a result.
		addresses.getAdapter().getView(2, null, addresses).performClick();
		assertTrue(manager.isFinishing());
		// Hands the manager's result code and intent back to confirm, as the finished activity
		// would.
		shadowOf(confirm).receiveResult(choose, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
		assertEquals("王五13933334444浙江杭州西湖区2号", text(confirm, R.id.username) + text(confirm, R.id.user_phone)
				+ text(confirm, R.id.user_address));

		click(confirm, R.id.confirm_order);
		Intent pay = waitForStart(confirm);
		assertEquals(ConfirmPayforActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("100.0", pay.getStringExtra("total"));
		// The order stored on the server has the picked consignee, mail shipping and the 100.0
		// total.
		JSONObject stored = detail(pay.getStringExtra("orderId"));
		assertEquals("王五 杭州 1 100.0", stored.getString("consignee") + " " + stored.getString("city") + " "
				+ stored.getString("shippingMethod") + " " + stored.getString("totalPayment"));
	}

	@Test
	public void confirmOrderWithoutAddressIsRefusedForMailButNotForPickUp() throws Exception {
		ConfirmOrderActivity confirm = confirmOrder(1);
		// The loading text going away means the consignee request has answered. The account has no
		// address, so the name stays empty.
		TestEnv.waitUntil("consignee asked", () -> findText(confirm, "加载中...") == null);
		assertEquals("", text(confirm, R.id.username));
		click(confirm, R.id.confirm_order);
		// Mail without an address is refused and nothing is started. Pick-up lets the same order
		// go through.
		TestEnv.waitUntil("refusal", () -> findText(confirm, confirm.getString(R.string.fail)) != null);
		assertNull(shadowOf(confirm).getNextStartedActivity());
		click(confirm, R.id.takeself);
		assertEquals(R.id.takeself, ((RadioGroup) confirm.findViewById(R.id.rg)).getCheckedRadioButtonId());
		click(confirm, R.id.confirm_order);
		Intent pay = waitForStart(confirm);
		assertEquals("50.0", pay.getStringExtra("total"));
		assertEquals("0", detail(pay.getStringExtra("orderId")).getString("shippingMethod"));
	}

	/**
	 * Creates an order straight on the server at a total of 10.0, with shipping "1".
	 */
	@Test
	public void payAsksWechatWithServersPrepayAnswerAndAlipayDoesNothing() throws Exception {
		String orderId = newOrder("10.0", "1");
		ConfirmPayforActivity pay = Robolectric.buildActivity(ConfirmPayforActivity.class,
				new Intent().putExtra("orderId", orderId).putExtra("total", "10.0")).setup().get();
		assertEquals("¥10.0", text(pay, R.id.price));
		// WeChat is marked at start. Alipay is marked after its row is tapped.
		assertMarks(pay, R.id.wechat, R.id.alipay);
		click(pay, R.id.alipay_rl);
		assertMarks(pay, R.id.alipay, R.id.wechat);
		// lastRequest is a static field on WXApiImpl. It is cleared so that any request seen later
		// came from this screen.
		WXApiImpl.lastRequest = null;
		click(pay, R.id.confirm_bn);
		TestEnv.waitUntil("idle", () -> true);
		assertNull(findText(pay, "加载中..."));
		// Confirming with Alipay chosen shows no loading text and sends no WeChat request.
		assertNull(WXApiImpl.lastRequest);

		click(pay, R.id.wechat_rl);
		assertMarks(pay, R.id.wechat, R.id.alipay);
		click(pay, R.id.confirm_bn);
		TestEnv.waitUntil("pay request", () -> WXApiImpl.lastRequest != null);
		PayReq req = (PayReq) WXApiImpl.lastRequest;
		assertEquals("Sign=WXPay", req.packageValue);
		// the fields are one prepay answer of the server: its sign covers them
		String signed = "appid=wxstub" + TestEnv.server().port() + "&noncestr=" + req.nonceStr
				+ "&package=Sign=WXPay&partnerid=stubpartner&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
		assertEquals(String.format("%032X", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest((signed + "&key=stubkey").getBytes("UTF-8")))), req.sign);
		// Asking WeChat to pay leaves the order unpaid on the server.
		assertEquals("false", new JSONObject(HttpData.myOrder(UserInfo.getInstance().getUserId(), "1"))
				.getJSONArray("object").getJSONObject(0).getString("orderStatus"));

		// an order that is gone: the server's message
		ConfirmPayforActivity gone = Robolectric.buildActivity(ConfirmPayforActivity.class,
				new Intent().putExtra("orderId", "999999").putExtra("total", "1")).setup().get();
		click(gone, R.id.confirm_bn);
		TestEnv.waitUntil("message", () -> findText(gone, "订单不存在或已关闭") != null);
	}

	@Test
	public void myOrdersPagedDetailPayAndCancel() throws Exception {
		// Eleven orders: ten at 10.0 and the newest at 20.0. The list shows 10 per page.
		for (int i = 0; i < 10; i++) {
			newOrder("10.0", "1");
		}
		String last = newOrder("20.0", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.order_right);
		MyOrdersActivity orders = nextScreen(main, MyOrdersActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.orders_list);
		TestEnv.waitUntil("first page", () -> rows(list).getCount() == 10);
		// Position 1 is the first order after the header. It is unpaid, so it shows a 30-minute
		// close time.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("等待付款", text(row, R.id.order_state));
		assertEquals("30分钟后关闭", text(row, R.id.close_time));
		// a paid order bound to a row that showed an unpaid one shows no close time
		OrderAdapter paid = new OrderAdapter(orders);
		paid.setData(new OrderBean().parseList("[{\"orderStatus\":\"true\"}]"), true);
		assertEquals("", text(paid.getView(0, list.getAdapter().getView(1, null, list), list), R.id.close_time));
		// the footer row's 查看更多 loads the next page
		findText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "查看更多").performClick();
		TestEnv.waitUntil("second page", () -> rows(list).getCount() == 11);

		// the newest order is the first row
		list.performItemClick(row, 1, 1);
		// The detail is started for a result. The same intent is used later to hand the cancel
		// result back.
		Intent open = shadowOf(orders).getNextStartedActivityForResult().intent;
		OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
		TestEnv.waitUntil("detail", () -> text(detail, R.id.order_total).equals("订单总价：¥20.0"));
		assertEquals("订单编号：" + detail(last).getString("orderNumber"), text(detail, R.id.order_number));
		assertTrue(text(detail, R.id.order_time).startsWith("下单时间：20"));
		// x2 matches the total of 20.0 at deal 8's tier price of 10.
		assertEquals("回报：电子感谢信 x2 邮寄 姓名：赵六 地址：广东深圳南山区3号 订单状态：未付款", text(detail, R.id.order_content)
				+ " " + text(detail, R.id.post_way) + " " + text(detail, R.id.consignee) + " "
				+ text(detail, R.id.address) + " " + text(detail, R.id.order_state));

		click(detail, R.id.pay_order);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConfirmPayforActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(last + " 20.0", pay.getStringExtra("orderId") + " " + pay.getStringExtra("total"));

		// Cancelling shows 已取消！ and finishes with RESULT_OK. Once that result reaches the orders
		// list, it reloads to 10 rows and the cancelled order is no longer first.
		click(detail, R.id.cancel_order);
		TestEnv.waitUntil("cancelled", () -> detail.isFinishing());
		assertTrue(findText(detail, "已取消！") != null);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(orders).receiveResult(open, Activity.RESULT_OK, null);
		TestEnv.waitUntil("reloaded", () -> rows(list).getCount() == 10);
		assertNotEquals(last, ((OrderBean) rows(list).getItem(0)).getId());
	}

	@Test
	public void orderDetailOfPickUpShowsNoConsigneeAndOrdersNeedSignIn() throws Exception {
		// Shipping "0" is pick-up. The detail shows 自取, hides the address block, and 30.0 shows as
		// x3.
		String id = newOrder("30.0", "0");
		OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent()
				.putExtra("dealId", "8").putExtra("priceId", "11").putExtra("id", id).putExtra("state", "false"))
				.setup().get();
		TestEnv.waitUntil("detail", () -> text(detail, R.id.post_way).equals("自取"));
		assertEquals(View.GONE, detail.findViewById(R.id.address_ly).getVisibility());
		assertEquals("回报：电子感谢信 x3", text(detail, R.id.order_content));

		// With UserInfo emptied, the orders request is refused with 请求失败！ and the list stays
		// empty.
		UserInfo.getInstance().clear();
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		TestEnv.waitUntil("refusal", () -> findText(orders, "请求失败！") != null);
		assertEquals(0, rows((ListView) orders.findViewById(R.id.orders_list)).getCount());
	}

	@Test
	public void addressAddedWithServerWheelsIsListedByTheManager() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rlAddressManager);
		// peek leaves the intent queued for nextScreen. It is kept to open a second manager after
		// saving.
		Intent openManager = shadowOf(main).peekNextStartedActivity();
		AddressManagerActivity manager = nextScreen(main, AddressManagerActivity.class);
		TestEnv.waitUntil("empty list", () -> findText(manager, "加载中...") == null);
		assertEquals(0, rows((ListView) manager.findViewById(R.id.address_list)).getCount());
		click(manager, R.id.add_new_btn);
		AddressAddActivity add = nextScreen(manager, AddressAddActivity.class);
		((TextView) add.findViewById(R.id.name_consignee)).setText("钱七");
		((TextView) add.findViewById(R.id.phone_consignee)).setText("13977778888");
		((TextView) add.findViewById(R.id.detail_address)).setText("鄞州区4号");
		click(add, R.id.province_consignee);
		// down 1 moves to the second item of the province list, 浙江. That province's cities are
		// then offered.
		assertEquals("江苏,浙江,广东,北京,上海,四川,湖北,山东,福建", pick("province dialog", 1));
		assertEquals("浙江", text(add, R.id.province_consignee));
		click(add, R.id.city_consignee);
		assertEquals("杭州,宁波,温州,绍兴", pick("city dialog", 1));
		assertEquals("宁波", text(add, R.id.city_consignee));
		click(add, R.id.save_btn);
		// Saving finishes the form with RESULT_OK. A fresh manager then lists the new address.
		TestEnv.waitUntil("saved", () -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		AddressManagerActivity again = Robolectric.buildActivity(AddressManagerActivity.class, openManager)
				.setup().get();
		ListView list = (ListView) again.findViewById(R.id.address_list);
		TestEnv.waitUntil("listed", () -> rows(list).getCount() == 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("钱七 13977778888 浙江宁波鄞州区4号", text(row, R.id.name_consignee) + " "
				+ text(row, R.id.phone_consignee) + " " + text(row, R.id.detail_address));
	}

	@Test
	public void addressFormRefusesEachEmptyFieldAndCityWheelFollowsTheProvince() throws Exception {
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
		click(add, R.id.city_consignee);
		// The city wheel is refused until a province is chosen.
		assertTrue(findText(add, "请先选择省份！") != null);
		// each refusal, then that field filled in; 确定 on the province wheel as it opens takes its first item
		Object[][] steps = { { "请输入姓名", R.id.name_consignee, "钱七" },
				{ "请输入联系电话", R.id.phone_consignee, "13977778888" }, { "请选择省份", R.id.province_consignee, null },
				{ "请输入详细地址", R.id.detail_address, "鼓楼区5号" }, { "请选择城市", R.id.city_consignee, null } };
		for (Object[] step : steps) {
			click(add, R.id.save_btn);
			assertTrue((String) step[0], findText(add, (String) step[0]) != null);
			if (step[2] != null) {
				((TextView) add.findViewById((Integer) step[1])).setText((String) step[2]);
			} else if (step[1].equals(R.id.province_consignee)) {
				click(add, R.id.province_consignee);
				pick("province dialog", 0);
				assertEquals("江苏", text(add, R.id.province_consignee));
			}
		}
		assertFalse(add.isFinishing());
		click(add, R.id.city_consignee);
		assertEquals("南京,苏州,无锡,常州,扬州", pick("city dialog", 0));
		assertEquals("南京", text(add, R.id.city_consignee));
		// another province: the city wheel then holds that province's cities
		click(add, R.id.province_consignee);
		// Changing the province to 广东 makes the city wheel offer 广东's cities.
		pick("province dialog", 2);
		click(add, R.id.city_consignee);
		assertEquals("广州,深圳,珠海,佛山", pick("city dialog", 1));
		// wheels turned and then cancelled change nothing: the city wheel and the save take the labels shown
		click(add, R.id.province_consignee);
		pick("province dialog", 1, "取消");
		click(add, R.id.city_consignee);
		assertEquals("广州,深圳,珠海,佛山", pick("city dialog", 2, "取消"));
		assertEquals("广东 深圳", text(add, R.id.province_consignee) + " " + text(add, R.id.city_consignee));
		click(add, R.id.save_btn);
		TestEnv.waitUntil("saved", () -> add.isFinishing());
		JSONObject saved = new JSONObject(HttpData.displayAddress(UserInfo.getInstance().getUserId()))
				.getJSONArray("object").getJSONObject(0);
		assertEquals("广东 深圳", saved.getString("province") + " " + saved.getString("city"));
	}

	// ------------------------------------------------------------------ helpers

	/** Deal 1's project page (as the home lists open it) → support → first tier × quantity → 支持. */
	private static ConfirmOrderActivity confirmOrder(int quantity) throws Exception {
		// Opens deal 1 with only its dealId, the same extra the home lists give.
		ProjectIntroActivity intro = Robolectric.buildActivity(ProjectIntroActivity.class,
				new Intent().putExtra("dealId", "1")).setup().get();
		String name = project1().getString("name");
		TestEnv.waitUntil("project page", () -> findText(intro, name) != null);
		click(intro, R.id.support_right_now);
		SupportActivity support = nextScreen(intro, SupportActivity.class);
		ListView list = (ListView) support.findViewById(R.id.support_xlistview);
		TestEnv.waitUntil("tiers", () -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The quantity starts at 1, so quantity − 1 plus taps are needed.
		for (int i = 1; i < quantity; i++) {
			click(row, R.id.plus_btn);
		}
		click(row, R.id.support_btn);
		return nextScreen(support, ConfirmOrderActivity.class);
	}

	private static JSONObject project1() throws Exception {
		return new JSONObject(HttpData.detailPage("1")).getJSONObject("object").getJSONArray("requestData")
				.getJSONObject(0);
	}

	/** An order of this user for deal 8's first tier (price 10), made through the app's server call. */
	private static String newOrder(String total, String shipping) throws Exception {
		// Deal 8 with price id 11. The answer's state must be success, and its object is the new
		// order id.
		JSONObject answer = new JSONObject(HttpData.newOrder("8", "x", "广东", "深圳", "赵六", total, "0", "南山区3号",
				"13955556666", "", "", shipping, "11"));
		assertEquals(answer.toString(), "success", answer.getString("state"));
		return answer.getString("object");
	}

	private static JSONObject detail(String id) throws Exception {
		// Reads the first orderInfo entry of the server's detail for this id.
		return new JSONObject(HttpData.OrderDetail("", "", id)).getJSONObject("object").getJSONArray("orderInfo")
				.getJSONObject(0);
	}

	private static String pick(String what, int down) throws Exception {
		return pick(what, down, "确定");
	}

	/**
	 * In the wheel dialog now opening: the wheel's items (joined by ","), then a tap on the item
	 * that many rows below the middle (none for 0), then the button (确定 or 取消).
	 */
	private static String pick(String what, int down, String button) throws Exception {
		// Waits for the latest dialog to be showing before reading it.
		TestEnv.waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.address);
		// The wheel's items are read from WheelView's private adapter field through reflection.
		java.lang.reflect.Field f = WheelView.class.getDeclaredField("adapter");
		f.setAccessible(true);
		ArrayWheelAdapter<?> adapter = (ArrayWheelAdapter<?>) f.get(wheel);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			items.append(i > 0 ? "," : "").append(adapter.getItemText(i));
		}
		if (down > 0) {
			assertTrue(wheel.getHeight() > 0);
			// The point is down × 40 dp below the wheel's middle. For example, at density 1.5 and
			// down 2 it is 120 px below the middle.
			float y = wheel.getHeight() / 2f + down * 40 * wheel.getResources().getDisplayMetrics().density;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, y, 0));
		}
		findText(dialog.getWindow().getDecorView(), button).performClick();
		assertFalse(dialog.isShowing());
		return items.toString();
	}

	/** The selected way shows yixuan_payfor, the other daixuan. */
	private static void assertMarks(Activity a, int selected, int other) {
		// The marks are compared by the drawable resource each background was made from.
		assertEquals(R.drawable.yixuan_payfor, shadowOf(a.findViewById(selected).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.daixuan, shadowOf(a.findViewById(other).getBackground()).getCreatedFromResId());
	}

	private static void click(Object root, int id) {
		(root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id)).performClick();
	}
}
