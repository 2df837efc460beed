/*
 * Reads the "time" string from the launching intent and passes it to UserBo.bonusDetail as soon as
 * the screen is created.
 */
package com.rallarex.android.gulala.controller.user;

import android.os.Bundle;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.http.Result;

public class BonusDetailActivity extends BaseActivity {

	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_details);
		
		// If the extra is absent this is null, and it goes to bonusDetail unchanged.
		time = getIntent().getStringExtra("time");
		
		queryBonusDetail();
		
	}

	private void queryBonusDetail() {
		UserBo.bonusDetail(time,new ResultCallBack() {
			
			@Override
			public void onResultSuccess(Result result) {
				if(result.isSuccess()){
					
				}
			}
		});
	}

}
