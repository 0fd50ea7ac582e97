/*
 * Wraps each server endpoint in a static method that builds a list of form fields, appends an
 * endpoint path to connect_url and sends the request through one of two private helpers, post or
 * get. Both helpers open a new DefaultHttpClient for every call, with a 5 s connect timeout and a
 * 10 s read timeout. They block until the response body is read and always shut the client down
 * afterwards. Failures are not thrown to callers; they come back as a status-0 JSON string built
 * from CONNECTION_ERROR_JSON or CONNECTION_ERROR_URL, so every caller gets a string it must parse
 * itself. A few endpoint methods read the user id or nickname from the UserInfo singleton at call
 * time instead of taking them as arguments.
 */
package com.calnerix.watermelonraised.http;

import android.annotation.SuppressLint;

import com.calnerix.watermelonraised.model.UserInfo;
import com.calnerix.watermelonraised.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class HttpData {

	private static String TAG = "HTTP";
	/**
	 * Milliseconds allowed to set up the connection; both helpers apply it as CONNECTION_TIMEOUT.
	 */
	private static final int TIMEOUT_CONNECTION = 5000;
	/**
	 * Milliseconds the socket may wait for incoming data (SO_TIMEOUT). A server that stays silent
	 * longer makes execute or the body read throw, and that failure turns into the status-0 error
	 * JSON.
	 */
	private static final int TIMEOUT_SO = 10000;


	/** 连接错误返回数据 */
	public static final String CONNECTION_ERROR_JSON = "{\"status\":0,\"error\":%s}";
	
	/**  连接url链接不正确 **/
	public static final String CONNECTION_ERROR_URL = "{\"status\":0,\"error\":\"请求地址无效!\"}";

	/** The server's base address (ends with "/"): JVM system property "watermelonraised.server", by default the original server. */
	public static final String connect_url = System.getProperty("watermelonraised.server", "http://203.0.113.10:8081/");

	/**
	 * 
	 * @param url	配置的url地址
	 * @param entity 请求需要带入的参数
	 */
	private static String post(String url,List<NameValuePair> entity){
		
		SystemUtils.print("POST--URL:" + url);

		// Preset to the invalid-address JSON, which is what the caller gets when HttpPost throws
		// IllegalArgumentException for a URL that cannot be parsed. The IllegalArgumentException
		// catch below is empty and leaves this value in place.
		String strResult = CONNECTION_ERROR_URL;
		
		// A new client for each request keeps no connections or cookies between calls. The finally
		// block releases it whatever the outcome.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONNECTION);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					TIMEOUT_SO);
			HttpPost httpPost = new HttpPost(url);
			
			// Encodes the pairs in list order as an application/x-www-form-urlencoded body in
			// UTF-8. For example, [mobile=a, userPwd=b c] becomes mobile=a&userPwd=b+c.
			UrlEncodedFormEntity et = new UrlEncodedFormEntity(
					entity, HTTP.UTF_8);
			httpPost.setEntity(et);
			// Blocks the calling thread for up to the two timeouts. Any HTTP status is accepted
			// and its body is returned as is, so a server error page reaches the caller unchanged.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Unlike get, no charset is passed here, so decoding follows the charset the response
			// declares or the library default.
			strResult = EntityUtils.toString(httpResponse.getEntity());
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {
			// Any other failure, such as a timeout or an unknown host, is reported as JSON.
			// JSONObject.quote escapes the message so the result stays parseable, and a null
			// message becomes an empty string.
			strResult = String.format(CONNECTION_ERROR_JSON,
					JSONObject.quote(e.getMessage() == null ? "" : e.getMessage()));
		} finally {
			// Runs on success and on failure alike, closing whatever connection the client opened.
			httpClient.getConnectionManager().shutdown();
		}
		SystemUtils.print("result:" + strResult);
		return strResult;
	}
	
	/**
	 * Follows the same flow as post, but sends the pairs as a query string and always decodes the
	 * body as UTF-8. Unlike post, it prints a stack trace for each failure.
	 */
	private static String get(String url, List<NameValuePair> entity){
		
		SystemUtils.print("GET--URL:" + url);

		String strResult;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONNECTION);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					TIMEOUT_SO);
			// Joins the pairs in list order as percent-encoded UTF-8 query text. An empty list
			// gives an empty string, so getProvince requests the base URL followed by a bare "?".
			String params = URLEncodedUtils.format(entity,"UTF-8"); 
			// For example, page=2 and cateId=5 produce connect_url +
			// "project/getSome?page=2&cateId=5".
			HttpGet httpGet = new HttpGet(url + "?" + params);
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (IllegalArgumentException e) {
			// HttpGet throws IllegalArgumentException when the assembled string is not a valid
			// URI; the fixed invalid-address JSON is returned instead.
			strResult = CONNECTION_ERROR_URL;
			e.printStackTrace();
		} catch (Exception e) {
			strResult = String.format(CONNECTION_ERROR_JSON,
					JSONObject.quote(e.getMessage() == null ? "" : e.getMessage()));
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		SystemUtils.print("result:" + strResult);
		return strResult;
	}
	
	/** 
	 * 以下可以根据需求来定义方法
	 */
	
	
	public static String getCode(String phone){
		// Posts only the mobile field. The "code" field sent by register, updatePassword and
		// updateMobile is supplied by their callers.
		String url = connect_url + "Mobile/sendCode";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", phone));
		return post(url, nvps);
	}
	
	/**
	 * The field names sent differ from the parameter names: password goes out as userPwd and name
	 * as userName.
	 */
	public static String register(String phone, String code, String password, String name){
		String url = connect_url + "Mobile/Register";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", phone));
		nvps.add(new BasicNameValuePair("code", code));
		nvps.add(new BasicNameValuePair("userPwd", password));
		nvps.add(new BasicNameValuePair("userName", name));
		return post(url, nvps);
	}
	
	public static String login(String phone, String password){
		String url = connect_url + "Mobile/login";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", phone));
		nvps.add(new BasicNameValuePair("userPwd", password));
		return post(url, nvps);
	}

	/**
	 * Sent by GET, so the access token, openId and expiry all travel as query parameters in the
	 * request URL.
	 */
	public static String loginWechat(String accessToken, String openId, String expiresIn){
		String url = connect_url + "user/WeChatAppLogin";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", accessToken));
		nvps.add(new BasicNameValuePair("openId", openId));
		nvps.add(new BasicNameValuePair("expires_in", expiresIn));
		return get(url, nvps);
	}

	/**
	 * Unlike loginWechat, no openId is sent, only the token and its expiry.
	 */
	public static String loginQQ(String accessToken, String expiresIn){
		String url = connect_url + "user/QQAppLogin";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", accessToken));
		nvps.add(new BasicNameValuePair("expires_in", expiresIn));
		return get(url, nvps);
	}


	/**  reset password  */
	public static String updatePassword(String code, String phone, String password){
		// The arguments come in the order code, phone, password, while the fields are added as
		// mobile, userPwd, code. Callers must still pass the code first.
		String url = connect_url + "Mobile/update";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", phone));
		nvps.add(new BasicNameValuePair("userPwd", password));
		nvps.add(new BasicNameValuePair("code", code));
		return post(url, nvps);
	}
	
	
	public static String forgetPasswordGetCode(String phone){
		// Posts the same single mobile field as getCode, but to a different path.
		String url = connect_url + "Mobile/forget";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", phone));
		return post(url, nvps);
	}
	
	
	/**
	 * 首页接口数据
	 * */
	
	
	/**  首页项目推荐   */	
	public static String recommendProject(String p){
		// The page argument is passed through as text. None of the list methods parse it or check
		// its range.
		String url = connect_url + "project/recommend";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		return get(url, nvps);
	}
	
	/** 首页  方案、产品、话题推荐  */
	public static String allProject(String p){
		String url = connect_url + "project/allPro";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		return get(url, nvps);
	}
	
	/** 首页 明星合作项目推荐 */
	
	public static String starMoveProject(String p, String id){
		// Sends the same fields as classifiedProject, but to project/getSome rather than
		// project/singlePro.
		String url = connect_url + "project/getSome";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		nvps.add(new BasicNameValuePair("cateId", id));
		return get(url, nvps);
	}
	
	
	
	   /**    首页明星项目分类  *******/
	public static String classifiedProject(String p, String cateId){
		String url = connect_url + "project/singlePro";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		nvps.add(new BasicNameValuePair("cateId", cateId));
		return get(url, nvps);
	}
	
	/** 最新上线 */
	public static String latestProject(String p){
		String url = connect_url + "project/last";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		return get(url, nvps);
	}
	
	/** 支持最多  */
	public static String supportProject(String p){
		String url = connect_url + "project/rank";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		return get(url, nvps);
	}
	
	/**  金额最高  */
	public static String highestProject(String p){
		String url = connect_url + "project/highest";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", p));
		return get(url, nvps);
	}
	
	/** 项目详情  */
	public static String detailPage(String dealId){
		String url = connect_url + "detail/detailPage";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		// The user id comes from the UserInfo singleton at call time, so the request carries
		// whichever user is stored there when detailPage runs.
		nvps.add(new BasicNameValuePair("userId", UserInfo.getInstance().getUserId()));
		return get(url, nvps);
	}
	

	
	/** 项目详情界面  点击关注接口  */
	public static String focusProject(String dealId, String userId){
		// Uses POST, while myFocus uses GET; both dealId and userId come from the caller.
		String url = connect_url + "project/isFocus";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		nvps.add(new BasicNameValuePair("userId", userId));
		return post(url, nvps);
	}
	
	/** 我的关注 */
	public static String myFocus(String userId, String page){
		String url = connect_url + "project/focus";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", page));
		nvps.add(new BasicNameValuePair("userId", userId));
		return get(url, nvps);
	}
	
	
	//现场演出部分
	
	/**
	 * 明星秀 列表
	 * */
	public static String liveHouses(String page, String houseCity){
		String url = connect_url + "house/liveHouse";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", page));
		nvps.add(new BasicNameValuePair("houseCity", houseCity));
		return get(url, nvps);
	}
	
	/**
	 * 明星秀 详情
	 * */
	public static String liveHousesDeatail(String houseId){
		String url = connect_url + "house/houseDetail";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("houseId", houseId));
		return get(url, nvps);
	}
	

	/**   明星投票  */
	
	public static String panxiBoardcasts(String page, String cateId){
		// Fetches project/getList by page and category id, using the same field pair as
		// starMoveProject.
		String url = connect_url + "project/getList";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", page));
		nvps.add(new BasicNameValuePair("cateId", cateId));
		return get(url, nvps);
	}
	
	
	
	/**
	 * 获取评论
	 * */
	public static String getComments(String dealId, String page){
		String url = connect_url + "Comment/getComments";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", page));
		nvps.add(new BasicNameValuePair("dealId", dealId));
		return get(url, nvps);
	}
	
	
	public static String comment(String dealId, String userId, String userName, String content){
		// post form-encodes content and userName in UTF-8, so non-ASCII comment text is sent
		// percent-encoded.
		String url = connect_url + "Comment/saveComments";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("userName", userName));
		nvps.add(new BasicNameValuePair("content", content));
		return post(url, nvps);
	}
	
	public static String getSomeCity(String page){
		String url = connect_url + "getCity/getSomeCity";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", page));
		return get(url, nvps);
	}
	
	/******  收货地址  *****/
	public static String addAddress(String name, String phone, String province, String city, String address){
		String url = connect_url + "Info/addAddress";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Among the address calls, only this one reads the user id from UserInfo. deleteAddress,
		// displayAddress and setDefault take it as an argument.
		nvps.add(new BasicNameValuePair("userId", UserInfo.getInstance().getUserId()));
		nvps.add(new BasicNameValuePair("consignee", name));
		nvps.add(new BasicNameValuePair("mobile", phone));
		nvps.add(new BasicNameValuePair("province", province));
		nvps.add(new BasicNameValuePair("city", city));
		nvps.add(new BasicNameValuePair("address", address));
		return post(url, nvps);
	}
	
	public static String getProvince(){
		String url = connect_url + "Info/getProvince";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Sends no fields; see get for the URL this produces.
		return get(url, nvps);
	}
	
	public static String getCity(String cityId){
		String url = connect_url + "Info/getCity";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("cityId", cityId));
		return get(url, nvps);
	}
	
	public static String updateAddress(String addressId, String name, String phone, String province, String city, String address){
		String url = connect_url + "Info/updateAddress";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Identifies the address by the "id" field, as deleteAddress and setDefault also do.
		nvps.add(new BasicNameValuePair("id", addressId));
		nvps.add(new BasicNameValuePair("consignee", name));
		nvps.add(new BasicNameValuePair("mobile", phone));
		nvps.add(new BasicNameValuePair("province", province));
		nvps.add(new BasicNameValuePair("city", city));
		nvps.add(new BasicNameValuePair("address", address));
		return post(url, nvps);
	}
	
	public static String deleteAddress(String userId, String addressId){
		String url = connect_url + "Info/deleteAddress";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("id", addressId));
		return post(url, nvps);
	}
	
	public static String displayAddress(String userId){
		String url = connect_url + "Info/displayAddress";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		return get(url, nvps);
	}
	
	public static String setDefault(String userId, String addressId){
		String url = connect_url + "Info/setDefault";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("id", addressId));
		return post(url, nvps);
	}
	
	public static String priceChoose(String dealId){
		String url = connect_url + "price/choose";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		return get(url, nvps);
	}
	
	public static String beforeSubmit(String dealId, String userId, String priceId){
		String url = connect_url + "dealOrder/beforeSubmit";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("priceId", priceId));
		return get(url, nvps);
	}
	
	/**
	 * The thirteen arguments plus userName and userId from UserInfo make fifteen form fields.
	 * Every value, including totalPayment and deliverFee, is sent exactly as the caller's string,
	 * with no formatting or validation.
	 */
	public static String newOrder(String dealId, String dealName, String province, String city, String consignee, String totalPayment, String deliverFee, String address, String mobile, String dealOntime, String dealAddress, String shippingMethod, String priceId){
		String url = connect_url + "dealOrder/newOrder";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		nvps.add(new BasicNameValuePair("dealName", dealName));
		nvps.add(new BasicNameValuePair("userName", UserInfo.getInstance().getUserNickName()));
		nvps.add(new BasicNameValuePair("userId", UserInfo.getInstance().getUserId()));
		nvps.add(new BasicNameValuePair("province", province));
		nvps.add(new BasicNameValuePair("city", city));
		nvps.add(new BasicNameValuePair("consignee", consignee));
		nvps.add(new BasicNameValuePair("totalPayment", totalPayment));
		nvps.add(new BasicNameValuePair("deliverFee", deliverFee));
		nvps.add(new BasicNameValuePair("address", address));
		nvps.add(new BasicNameValuePair("mobile", mobile));
		nvps.add(new BasicNameValuePair("dealOntime", dealOntime));
		nvps.add(new BasicNameValuePair("dealAddress", dealAddress));
		nvps.add(new BasicNameValuePair("shippingMethod", shippingMethod));
		nvps.add(new BasicNameValuePair("priceId", priceId));
		return post(url, nvps);
		
	}
	
	public static String updateUserName(String userId, String userName){
		String url = connect_url + "Info/updateUserName";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("userName", userName));
		return post(url, nvps);
	}
	
	public static String updateEmail(String userId, String email){
		String url = connect_url + "Info/updateEmail";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("email", email));
		return post(url, nvps);
	}
	
	/**
	 * Sends mobile and code together; the code is whatever the caller passes in.
	 */
	public static String updateMobile(String userId, String mobile, String code){
		String url = connect_url + "Info/updateMobile";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("mobile", mobile));
		nvps.add(new BasicNameValuePair("code", code));
		return post(url, nvps);
	}
	
	
	/*****************微信支付****************/
	public static String WXPay(String orderId){
		// Sends the order id under "id" by GET. Like every wrapper, it returns the raw body
		// without inspecting it.
		String url = connect_url + "wxpay/appxml";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("id", orderId));
		return get(url, nvps);
	}
	
	public static String myOrder(String userId,String page){
		String url = connect_url + "dealOrder/myOrder";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userId", userId));
		nvps.add(new BasicNameValuePair("page", page));
		return get(url, nvps);
	}
	
	public static String OrderDetail(String dealId, String priceId, String id){
		
		// Sends three values: dealId, priceId and the id under "id", the same field that
		// cancelOrder posts.
		String url = connect_url + "dealOrder/OrderDetail";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dealId", dealId));
		nvps.add(new BasicNameValuePair("priceId", priceId));
		nvps.add(new BasicNameValuePair("id", id));
		return get(url, nvps);
	}
	
	public static String cancelOrder(String id){
		String url = connect_url + "dealOrder/orderCancel";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("id", id));
		return post(url, nvps);
	}
	
	/**
	 * 搜索功能
	 */
	public static String search(String key, String page){
		String url = connect_url + "project/search";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The search text goes out as "keywords". URLEncodedUtils percent-encodes it, so spaces
		// and non-ASCII characters survive the query string.
		nvps.add(new BasicNameValuePair("keywords", key));
		nvps.add(new BasicNameValuePair("page", page));
		return get(url, nvps);
	}
	
	
	
}
