/*
 * Converts project JSON into serializable beans in three ways. parseInfo reads one object text.
 * parseList reparses each element of an array text through parseInfo. parseData takes its scalar
 * fields from the first array element and collects the dealImage of every element into the posts
 * list. Every parser returns new instances and ignores the receiver's own fields. Values are kept
 * as the strings optString yields, so missing keys become empty strings, and posts is filled only
 * by parseData, staying null on beans from the other two parsers.
 */
package com.calnerix.watermelonraised.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectBean implements Serializable{
	/**
	 * Version id checked by Java serialization; changing it makes previously serialized beans
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String dealId;
	private String name;
	private String image;
	private String vedio;
	private String vedioImage;
	private String restDays;
	private String successSupportCount;
	private String totalSupportCount;
	private String beginTime;
	/**
	 * Filled from the JSON key "star", not "stars", in both parseInfo and parseData.
	 */
	private String stars;
	private String city;
	private String address;
	private String startTime;
	private String dealImage;
	private String descriptionImage;//详情图片
	private String dealBanner;
	
	/**
	 * Populated only by parseData, holding one dealImage string per array element in array order;
	 * otherwise null.
	 */
	private ArrayList<String> posts;//详情图片地址集合
	private String totalDays;

	/**
	 * Null or empty text gives a bean with all fields null, and text that is not a JSON object
	 * throws JSONException. It reads the same seventeen keys as parseData.
	 */
	public ProjectBean parseInfo(String json) throws JSONException{
		ProjectBean bean=new ProjectBean();
		if (!TextUtils.isEmpty(json)) {
			JSONObject jb=new JSONObject(json);
			bean.setDealId(jb.optString("dealId"));
			bean.setImage(jb.optString("image"));
			bean.setName(jb.optString("name"));
			bean.setRestDays(jb.optString("restDays"));
			bean.setSuccessSupportCount(jb.optString("successSupportCount"));
			bean.setTotalSupportCount(jb.optString("totalSupportCount"));
			bean.setVedio(jb.optString("vedio"));
			bean.setVedioImage(jb.optString("vedioImage"));
			bean.setBeginTime(jb.optString("beginTime"));
			bean.setStars(jb.optString("star"));
			bean.setCity(jb.optString("city"));
			bean.setAddress(jb.optString("address"));
			bean.setStartTime(jb.optString("startTime"));
			bean.setDealImage(jb.optString("dealImage"));
			bean.setDescriptionImage(jb.optString("descriptionImage"));
			bean.setDealBanner(jb.optString("dealBanner"));
			bean.setTotalDays(jb.optString("totalDays"));
		}

		return bean;
	}
	
	/**
	 * Text that is not a JSON array throws JSONException. For
	 * [{"name":"p","dealImage":"a"},{"dealImage":"b"}] the bean's name and dealImage come from the
	 * first element ("p" and "a") and posts is ["a","b"]. The first image therefore appears both
	 * as dealImage and as the first entry of posts.
	 */
	public ProjectBean parseData(String response) throws JSONException{
		JSONArray ja=new JSONArray(response);
		ProjectBean projectBean=new ProjectBean();
		// Always true. An empty array or a first element that is not an object makes
		// getJSONObject(0) throw JSONException.
		if (ja!=null) {
			JSONObject job=ja.getJSONObject(0);
			projectBean.setDealId(job.optString("dealId"));
			projectBean.setImage(job.optString("image"));
			projectBean.setName(job.optString("name"));
			projectBean.setRestDays(job.optString("restDays"));
			projectBean.setSuccessSupportCount(job.optString("successSupportCount"));
			projectBean.setTotalSupportCount(job.optString("totalSupportCount"));
			projectBean.setVedio(job.optString("vedio"));
			projectBean.setVedioImage(job.optString("vedioImage"));
			projectBean.setBeginTime(job.optString("beginTime"));
			projectBean.setStars(job.optString("star"));
			projectBean.setCity(job.optString("city"));
			projectBean.setAddress(job.optString("address"));
			projectBean.setStartTime(job.optString("startTime"));
			projectBean.setDealImage(job.optString("dealImage"));
			projectBean.setDescriptionImage(job.optString("descriptionImage"));
			projectBean.setDealBanner(job.optString("dealBanner"));
			projectBean.setTotalDays(job.optString("totalDays"));
			// A new list is created on each call, so beans never share a posts list.
			ArrayList<String> images=new ArrayList<String>();
			// Walks the whole array, including index 0. Any element that is not an object throws
			// JSONException inside the loop.
			for (int i = 0; i < ja.length(); i++) {
				job=ja.getJSONObject(i);
				images.add(job.optString("dealImage"));
			}
			projectBean.setPosts(images);
		}
		return projectBean;
	}
	
	
	/**
	 * Throws JSONException if the outer text is not an array. Each element is converted to text
	 * and parsed by parseInfo. Object elements work, and an element with empty text is skipped. A
	 * non-object element such as true becomes "true" and throws, which fails the whole call. No
	 * bean built here has posts set.
	 */
	public ArrayList<ProjectBean> parseList(String response) throws JSONException{
		ArrayList<ProjectBean> list=new ArrayList<ProjectBean>();
		JSONArray contentArray=new JSONArray(response);
		if (contentArray!=null) {
			for (int i=0;i<contentArray.length();i++) {
				String jstr=contentArray.optString(i);
				if (!TextUtils.isEmpty(jstr)) {
					ProjectBean projectBean=new ProjectBean().parseInfo(jstr);

					list.add(projectBean);
				}

			}

		}
		return list;
	}

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVedio() {
		return vedio;
	}

	public void setVedio(String vedio) {
		this.vedio = vedio;
	}

	public String getVedioImage() {
		return vedioImage;
	}

	public void setVedioImage(String vedioImage) {
		this.vedioImage = vedioImage;
	}

	public String getRestDays() {
		return restDays;
	}

	public void setRestDays(String restDays) {
		this.restDays = restDays;
	}

	public String getSuccessSupportCount() {
		return successSupportCount;
	}

	public void setSuccessSupportCount(String successSupportCount) {
		this.successSupportCount = successSupportCount;
	}

	public String getTotalSupportCount() {
		return totalSupportCount;
	}

	public void setTotalSupportCount(String totalSupportCount) {
		this.totalSupportCount = totalSupportCount;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDealImage() {
		return dealImage;
	}

	public void setDealImage(String dealImage) {
		this.dealImage = dealImage;
	}

	public String getDescriptionImage() {
		return descriptionImage;
	}

	public void setDescriptionImage(String descriptionImage) {
		this.descriptionImage = descriptionImage;
	}

	public String getDealBanner() {
		return dealBanner;
	}

	public void setDealBanner(String dealBanner) {
		this.dealBanner = dealBanner;
	}

	public ArrayList<String> getPosts() {
		return posts;
	}

	public void setPosts(ArrayList<String> posts) {
		this.posts = posts;
	}

	public String getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(String totalDays) {
		this.totalDays = totalDays;
	}

}
