/*
 * Shows the paged coin transaction history and opens the gifting screen. Each onResume resets
 * pageNum to 0, and initData loads the first page, replacing recordList. Scrolling makes
 * LoadMoreListener call loadMoreCallBack, which fetches the page at pageNum and appends it. Both
 * paths advance pageNum only after a successful response. The adapter reads recordList directly,
 * so every change to the list is followed by notifyDataSetChanged.
 */
package com.rallarex.android.gulala.controller.lalacoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.LalaCoinBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能：  拉拉币首页
 */
public class LaLaCoinActivity extends BaseActivity {

    @ViewInject(id = R.id.listview)
    private ListView listview;

    @ViewInject(id = R.id.giving)
    private View givingTv;

    @ViewInject(id = R.id.notice)
    private View noticeView;

    private BaseAdapter adapter;
    private List<Map<String,String>> recordList;
    /**
     * Index of the next page to request. It starts at 0 for the first page and ends up equal to
     * the number of pages loaded so far.
     */
    private int pageNum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lala_coin);

        recordList = new ArrayList<>();

        adapter = new BaseAdapter(){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    // A row is inflated only when the ListView offers no recycled view. The
                    // ViewHolder stored as its tag avoids repeating the findViewById calls on
                    // reuse.
                    convertView = mInflater.inflate(R.layout.item_lala_coin, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final Map<String,String> record = recordList.get(position);
                //判断收入还是花费
                String type = record.get("type");
                // Type "0" marks income and gets an explicit plus sign, so amount "20" shows as
                // "+20". Any other type, including a missing one, is shown as spending with the
                // amount text unchanged.
                if("0".equals(type)){
                    viewHolder.changeTv.setText("+"+record.get("amount"));
                    viewHolder.incomeTv.setVisibility(View.VISIBLE);
                    viewHolder.spendingTv.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.changeTv.setText(record.get("amount"));
                    viewHolder.incomeTv.setVisibility(View.INVISIBLE);
                    viewHolder.spendingTv.setVisibility(View.VISIBLE);
                }
                viewHolder.timeTv.setText(CommonUtil.getDayToString(record.get("createTime")));
                // The row's mobile number view is filled from the record's "userId" value.
                viewHolder.mobileNoTv.setText(record.get("userId"));
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself rather than the record, so code that needs the data
                // must index recordList.
                return position;
            }

            @Override
            public int getCount() {
                return recordList.size();
            }

            class ViewHolder {
                TextView timeTv;
                TextView changeTv;
                TextView spendingTv;
                TextView incomeTv;
                TextView mobileNoTv;


                public ViewHolder(View convertView) {
                    timeTv = (TextView) convertView.findViewById(R.id.time);
                    changeTv = (TextView) convertView.findViewById(R.id.change);
                    spendingTv = (TextView) convertView.findViewById(R.id.spending);
                    incomeTv = (TextView) convertView.findViewById(R.id.income);
                    mobileNoTv = (TextView) convertView.findViewById(R.id.mobileNo);
                }
            }

        };
        listview.setAdapter(adapter);
        // loadMoreCallBack is handed to the listener and later receives a footer view, which it
        // hides after each response.
        LoadMoreListener loadMoreListener  = new LoadMoreListener(listview,mInflater,loadMoreCallBack);
        listview.setOnScrollListener(loadMoreListener);

        givingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, GivingCoinActivity.class));
            }
        });


    }

    /**
     * 初始化数据
     */
    private void initData(){
        LalaCoinBo.queryGold(pageNum, new ResultCallBack() {
            @Override
            public void onResultSuccess(Result result) {
                if(result.isSuccess()){
                    // After page 0 loads, pageNum becomes 1, so the first load-more asks for page
                    // 1.
                    pageNum++;
                    noticeView.setVisibility(View.GONE);
                    // Assigns a new list instead of appending, so returning to the screen shows
                    // only the first page rather than duplicated rows.
                    recordList = JsonUtils.getListMapStr(result.getData());
                    adapter.notifyDataSetChanged();
                }else {
                    // A failed first load shows the notice view, and rows from an earlier visit
                    // stay in the list.
                    noticeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
        @Override
        public void loadMore(final View footerView) {
            PrintUtils.log("loadMore");
            LalaCoinBo.queryGold(pageNum, new ResultCallBack() {
                @Override
                public void onResultSuccess(Result result) {
                    if(result.isSuccess()){
                        List<Map<String,String>> listMapStr = JsonUtils.getListMapStr(result.getData());
                        recordList.addAll(listMapStr);
                        adapter.notifyDataSetChanged();
                        // Incremented only on success, so a failed page is requested again on the
                        // next load-more.
                        pageNum++;
                    }else {
                        PrintUtils.ToastMakeText(result);
                    }
                    // The footer is hidden whether the request succeeded or failed. The null check
                    // covers a callback that was given no footer.
                    if(footerView!=null){
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means every return to the screen, for example after a gift, reloads the
        // history from the first page.
        pageNum = 0;
        initData();
    }
}
