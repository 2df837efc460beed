/*
 * A bottom sheet of share targets. setShareData replaces the built-in defaults only with non-empty
 * values. Each of the WeChat, Moments, Weibo and QQ buttons hands the data to ShareUtils with one
 * shared listener, closes the sheet, then shows UserCenterFragment's static waitDialog. The
 * listener dismisses that wait dialog on error, completion or cancel.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.sharesdk.ShareUtils;
import com.rallarex.android.view.dialog.BaseDialog;

import java.util.HashMap;

public class ShareDialog extends BaseDialog {
	
	private Button cancelBtn;
	private View wechatBtn,wechatMomentsBtn,sinaWeiboBtn,qqBtn,copyBtn;
	
	/**
	 * Defaults used for any value never set by setShareData.
	 */
	private String title = "示例商城",text = "示例商城",imgUrl = "http://style.shop.example/images/ic_launcher.png",url = "http://m.shop.example/";
	
	public ShareDialog(Context context) {
		super(context);
	}

	/**
	 * A null or empty argument keeps the current value. For example, setShareData(null, "x", "",
	 * null) changes only text.
	 */
	public void setShareData(String title,String text,String imgUrl,String url){
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
		}
		if (!TextUtils.isEmpty(text)) {
			this.text = text;
		}
		if (!TextUtils.isEmpty(imgUrl)) {
			this.imgUrl = imgUrl;
		}
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
	}
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.dialog_share, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.BOTTOM);
		
		cancelBtn = (Button) findViewById(R.id.cancel);
		wechatBtn = findViewById(R.id.wechat);
		wechatMomentsBtn = findViewById(R.id.wechat_moments);
		sinaWeiboBtn = findViewById(R.id.sina_weibo);
		qqBtn = findViewById(R.id.qq);
		copyBtn = findViewById(R.id.copy);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		wechatBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.wechat(title, text, imgUrl, url, shareCallBack);
				dismiss();
				// This relies on UserCenterFragment.waitDialog having been created, because the
				// sheet itself never creates it.
				UserCenterFragment.waitDialog.show();
			}
		});
		
		wechatMomentsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.wechatmoments(text, text, imgUrl, url, shareCallBack);
				dismiss();
				UserCenterFragment.waitDialog.show();
			}
		});
		
		sinaWeiboBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Weibo takes one text string, built as the title wrapped in '#' followed by the
				// text and the url. For example, title "A", text "B" and url "u" give "#A#Bu".
				ShareUtils.sinaWeibo("#"+title+"#"+text+url, imgUrl, shareCallBack);
				dismiss();
				UserCenterFragment.waitDialog.show();
			}
		});
		
		qqBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.qq(title, text, imgUrl, url, shareCallBack);
				dismiss();
				UserCenterFragment.waitDialog.show();
			}
		});
	}

	/**
	 * A field initializer, so it exists from construction onward, before any button click can pass
	 * it to ShareUtils. All three outcomes dismiss the same static wait dialog.
	 */
	private PlatformActionListener shareCallBack = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			UserCenterFragment.waitDialog.dismiss();
		}
		
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			UserCenterFragment.waitDialog.dismiss();
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			UserCenterFragment.waitDialog.dismiss();
		}
	};
	
}
