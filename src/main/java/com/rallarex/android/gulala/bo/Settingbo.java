/*
 * Static helpers that post notice-list, latest-notice and feedback requests, each to its endpoint
 * in URL, with the given callback.
 */
package com.rallarex.android.gulala.bo;

import com.rallarex.android.http.HttpUtil;

import net.tsz.afinal.http.AjaxParams;

public class Settingbo {
    public static void getNotices(int pageNum, ResultCallBack callback) {
    	AjaxParams params=new AjaxParams();
    	// Pages are requested by number; the server chooses the page size.
    	params.put("pageNum", pageNum);
    	HttpUtil.getHttp().post(URL.ALL_NOTICE, params ,callback);
    }
    
    public static void getNewNotice(ResultCallBack callback) {
    	// Sent without any parameters.
    	HttpUtil.getHttp().post(URL.NEW_NOTICE, callback);
    }
    
    public static void feedback(String content, ResultCallBack callback) {
    	AjaxParams params=new AjaxParams();
    	params.put("content", content);
    	HttpUtil.getHttp().post(URL.FEEDBACK, params ,callback);
    }
}
