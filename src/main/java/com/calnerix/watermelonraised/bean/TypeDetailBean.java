/*
 * Plain holder for one item's picture URL, title and three amount fields (goal, raised, rest), all
 * kept as strings and moved through paired getters and setters with no checks or conversion, so a
 * caller that needs numbers must parse them itself.
 */
package com.calnerix.watermelonraised.bean;

import java.util.ArrayList;

import org.json.JSONException;

public class TypeDetailBean {


    private String picUrl;

    private String title;

    /**
     * Goal, raised and rest are text, so empty or non-numeric values pass through untouched.
     */
    private String goal;
    private String raised;
    private String rest;


    public ArrayList<TypeDetailBean> parse(String result) throws JSONException {
        ArrayList<TypeDetailBean> list = new ArrayList<TypeDetailBean>();
        return list;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picurl) {
        this.picUrl = picurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getRaised() {
        return raised;
    }

    public void setRaised(String raised) {
        this.raised = raised;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }


}
