/*
 * Lets the user rate and review one purchased item. initList parses the "good" intent extra into a
 * string map and fills in the item's picture, title, price and quantity. It also keeps the goods,
 * order and order-goods ids. The evaluation click checks the rating and text, then submits them
 * with those ids through OrderBo.addComment.
 */
package com.rallarex.android.gulala.controller.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.OrderBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能：   评论界面
 */
public class EvaluationActivity extends BaseActivity {

    @ViewInject(id = R.id.picture)
    private ImageView pictureIv;

    @ViewInject(id = R.id.amount)
    private TextView amountTv;


    @ViewInject(id = R.id.title)
    private TextView titleTv;

    @ViewInject(id = R.id.price)
    private TextView priceTv;

    @ViewInject(id = R.id.ratingbar)
    private RatingBar ratingBar;

    @ViewInject(id = R.id.evaluation_edittext)
    private EditText contentEt;

    @ViewInject(id = R.id.evaluation)
    private View evaluationTv;

    private WaitDialog waitDialog;

    private Map<String,String> good;
    private String goodId;
    private String orderId;
    private String orderGoodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        waitDialog = new WaitDialog(mActivity);

        // initList immediately replaces this map with the one parsed from the intent extra.
        good = new HashMap<>();
        initList();
        evaluationTv.setOnClickListener(clickListener);

        CommonUtil.hideKeyboard(mActivity);
    }


    /**
     * 初始化商品信息
     */
    private void initList(){
        good = JsonUtils.getMapStr(getIntent().getStringExtra("good"));
        ImgUtils.getUtils().displayImage(good.get("goodsPicture"), pictureIv);
        titleTv.setText(good.get("goodsTitle"));
        // Price and amount get a "￥" and an "X" prefix, so price "12.5" and amount "2" show as
        // "￥12.5" and "X2".
        priceTv.setText("￥"+good.get("goodsPrice"));
        amountTv.setText("X"+good.get("amount"));
        goodId = good.get("goodsId");
        orderId = good.get("orderId");
        // The map's "id" entry is kept as the order-goods id, separate from "goodsId" and
        // "orderId".
        orderGoodsId = good.get("id");


    }

    /**
     * 默认listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.evaluation:
                    evaluation();
                    break;
            }
        }
    };

    /**
     * 进行评论
     */
    private void evaluation(){
        String content = contentEt.getText().toString();
        // The cast drops any fraction, so a rating of 3.5 stars is sent as "3".
        int numStars = (int)ratingBar.getRating();
        String score = String.valueOf(numStars);

        // The rating is checked first. The review text is checked only when the rating passes.
        if(Validate.isRatingbar(score)|| Validate.isEvaluation(content)){
            return;
        }

        waitDialog.show();
        OrderBo.addComment(orderId, goodId, orderGoodsId, content, score, new ResultCallBack() {
            @Override
            public void onResultSuccess(Result result) {
                waitDialog.dismiss();
                // A failed result only dismisses the dialog, and the screen stays open with the
                // entered text.
                if(result.isSuccess()){
                    PrintUtils.ToastMakeText("添加评论成功");
                    finish();
                }
            }
        });

    }
}
