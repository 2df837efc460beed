/*
 * Confirms a finished payment and gives two ways out: the button opens the order list and finishes
 * this screen, and the back icon opens the main screen.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.order.OrderActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class PaySuccessActivity extends BaseActivity {

	@ViewInject(id=R.id.toOrder)
	private Button toOrderBtn;
	
	@ViewInject(id=R.id.left)
	private ImageView backV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		toOrderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,OrderActivity.class);
				// These extras are read by OrderActivity, which defines what their values select.
				intent.putExtra("CLASSIFICATION","2");
				intent.putExtra("toMain","toMain");
				startActivity(intent);
				// Finishing keeps Back from returning to this confirmation.
				mActivity.finish();
			}
		});
		
		backV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MainActivity without finishing this screen, so it stays on the back stack.
				Intent intent = new Intent(mActivity,MainActivity.class);
				startActivity(intent);
			}
		});
	}
}
