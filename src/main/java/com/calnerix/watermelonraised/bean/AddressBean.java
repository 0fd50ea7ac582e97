package com.calnerix.watermelonraised.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One saved delivery address of the user. Serializable so a chosen address can travel back to the
 * order screen as an intent extra.
 */
public class AddressBean implements Serializable {
	/**
	 * Changing this value breaks deserialization of instances that were already stored.
	 */
	private static final long serialVersionUID = 1L;
	private String consignee;
	private String mobile;
	private String province;
	private String city;
	private String address;
	/**
	 * Kept as the text the server sent; isDefaultAddress reads it.
	 */
	private String isDefault;

	/**
	 * Expects a top-level JSON array of address objects and throws JSONException on anything
	 * else. Entries that are not objects are skipped, and missing keys become "".
	 */
	public ArrayList<AddressBean> parseList(String response) throws JSONException {
		ArrayList<AddressBean> list = new ArrayList<AddressBean>();
		// Throws when the reply is not an array. An empty array gives an empty list.
		JSONArray contentArray = new JSONArray(response);
		for (int i = 0; i < contentArray.length(); i++) {
			JSONObject job = contentArray.optJSONObject(i);
			if (job != null) {
				AddressBean bean = new AddressBean();
				bean.setConsignee(job.optString("consignee"));
				bean.setMobile(job.optString("mobile"));
				bean.setProvince(job.optString("province"));
				bean.setCity(job.optString("city"));
				bean.setAddress(job.optString("address"));
				// optString turns a JSON true into "true" and the number 1 into "1", the two forms
				// isDefaultAddress accepts.
				bean.setIsDefault(job.optString("isDefault"));
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * True when the server marks this address as the default one ("1" or true).
	 */
	public boolean isDefaultAddress() {
		// Only the "true" test ignores case: "TRUE" counts, while "0", "yes" and null do not.
		return "1".equals(isDefault) || "true".equalsIgnoreCase(isDefault);
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

}
