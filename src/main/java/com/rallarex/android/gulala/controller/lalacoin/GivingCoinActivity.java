/*
 * Lets the user gift coins to a mobile number. The confirm click runs giving(), which checks both
 * fields and sends the request through LalaCoinBo. On success it lowers the shared static balance
 * in UserCenterFragment and closes the screen.
 */
package com.rallarex.android.gulala.controller.lalacoin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.LalaCoinBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.PrintUtils;

import java.math.BigDecimal;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能：  赠送拉拉币
 */
public class GivingCoinActivity extends BaseActivity {

    @ViewInject(id = R.id.mobileNo)
    private EditText mobileEt;

    @ViewInject(id = R.id.coin)
    private EditText coinEt;

    @ViewInject(id = R.id.confirm)
    private TextView confirmTv;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving_coin);

        waitDialog = new WaitDialog(mActivity);

        // The hint reads the static balance once, at creation, so it shows whatever value the last
        // update left there.
        coinEt.setHint("当前剩余("+UserCenterFragment.lalabalance+"拉拉币)");
        confirmTv.setOnClickListener(clickListener);
        CommonUtil.setEditTextListener(coinEt);
    }

    /**
     * 默认listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    giving();
                    break;
            }
        }
    };

    /**
     * 赠送
     */
    private void giving(){
        // Both values are trimmed, so input of only spaces counts as empty for the checks below.
        final String mobileNo = mobileEt.getText().toString().trim();
        final String coin = coinEt.getText().toString().trim();
        //判断是否为空
        if(Validate.isDataEmpty(mobileNo,"手机号码是空的，请输入")
            ||Validate.isDataEmpty(coin,"金币数量是空的，请输入")){
            return;
        }

        waitDialog.show();
        LalaCoinBo.givingCoin(mobileNo, coin, new ResultCallBack() {
            @Override
            public void onResultSuccess(Result result) {
                waitDialog.dismiss();
                if(result.isSuccess()){
                    // Subtracts the gift locally instead of refetching the balance. For example, a
                    // balance of 100 and a gift of "30" leave 70 in the shared field.
                    UserCenterFragment.lalabalance = UserCenterFragment.lalabalance.subtract(new BigDecimal(coin));
                    PrintUtils.ToastMakeText("赠送成功");
                    finish();
                }else{
                    // On failure the activity stays open with the entered values.
                    PrintUtils.ToastMakeText(result);
                }
            }
        });
    }


}
