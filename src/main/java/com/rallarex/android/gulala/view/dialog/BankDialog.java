/*
 * A bottom-anchored dialog that lets the user pick one bank from a fixed list in a PickerView. The
 * current pick is kept in the static content field. Confirm writes it into the TextView given
 * through setView and closes the dialog; cancel only closes it.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.view.PickerView;
import com.rallarex.android.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class BankDialog extends BaseDialog{
	
	private PickerView pickerView;
	private View cancelTv,confirmTv;
	private TextView showTv;
	/**
	 * Static, so all instances share it. Each onCreate resets it to the list's third entry, and
	 * every picker selection overwrites it.
	 */
	public static String content ;
	
	public BankDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.dialog_bank, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.BOTTOM);
		pickerView = (PickerView) findViewById(R.id.pickerview);
		cancelTv = findViewById(R.id.cancel);
		confirmTv = findViewById(R.id.confirm);
		String[] array = new String[]{"中国农业银行","中国招商银行","中国工商银行","中国建设银行","中国银行","交通银行","中国邮政储蓄银行"};
		// Until the user scrolls the picker, confirm writes array[2].
		content = array[2];
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			data.add(array[i]);
		}
		pickerView.setData(data);
		
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// Confirm reads this field, so it always uses the latest selection reported by the
				// picker.
				content = text;
			}
		});
		
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		confirmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setView must have been called before the user confirms, because showTv is
				// assigned nowhere else.
				showTv.setText(content);
				dismiss();
			}
		});
		
	}

	public void setView(TextView textView) {
		showTv = textView;
	}
}
