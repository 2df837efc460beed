/*
 * Shows the user's orders page by page under a tab chosen in a radio group, and lets them delete
 * or pay an unpaid order, confirm receipt, write a review, track shipping or view a refund for
 * each item. Checking a tab sets the three filter fields and calls queryOrder, which reloads page
 * 0; onResume does the same with the current filters, and loadMoreCallBack appends the page at
 * pageNum when the list scrolls. The adapter draws each order map, parses its nested goods JSON
 * and inflates one sub-view per item. Row positions and item maps reach the click handlers through
 * view tags, and deletes pass through promptDialog to dialogClickListener.
 */
package com.rallarex.android.gulala.controller.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.OrderBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.controller.goods.ConfirmPayment;
import com.rallarex.android.gulala.view.dialog.PromptDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**全部订单界面**/
public class OrderActivity extends BaseActivity{
	
	@ViewInject(id=R.id.listview)
	private ListView listview;
	@ViewInject(id=R.id.option)
	private RadioGroup optionRg;
	@ViewInject(id=R.id.notice)
	private View noticeView;
	
	/**
	 * One map per order as parsed from the server JSON; queryOrder replaces the list, loadMore
	 * appends to it and the adapter reads it by position.
	 */
	private List<Map<String, String>> orderList;
	/**
	 * Reassigned on every getView call with the goods of the row being drawn, so it only ever
	 * holds the last rendered row's items.
	 */
	private List<Map<String, String>> goodsList;
	/**
	 * Query filters passed to OrderBo.queryAllOrder. Each tab sets exactly one of them and leaves
	 * the other two null; before any tab is checked all three are null.
	 */
	private Integer orderState,orderGoodsState,isComment;
	private PromptDialog promptDialog;
	/**
	 * Page that loadMore requests next; both queryOrder callers reset it to 0 before reloading.
	 */
	private int pageNum=0;
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		promptDialog = new PromptDialog(mActivity);
		promptDialog.setConfirmOnClick(dialogClickListener);
		orderList=new ArrayList<Map<String,String>>();
		goodsList=new ArrayList<Map<String,String>>();
		listview.setAdapter(adapter);
		LoadMoreListener loadMoreListener = new LoadMoreListener(listview,mInflater,loadMoreCallBack);
		listview.setOnScrollListener(loadMoreListener);
		// The extra must be a numeric string; a missing or non-numeric value makes parseInt throw.
		// For example, "2" checks the third tab, which sets orderGoodsState to 1.
		index=Integer.parseInt(getIntent().getStringExtra("CLASSIFICATION"));
		// The listener is attached before setChecked so that checking the starting tab runs the
		// first query through onCheckedChanged.
		optionRg.setOnCheckedChangeListener(checkedChangeListener);
		((RadioButton)optionRg.getChildAt(index)).setChecked(true);
	}
	
	private RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			noticeView.setVisibility(View.GONE);
			// Tabs are matched by child index: 0 gives orderState 0, 1 gives orderState 1, 2 gives
			// orderGoodsState 1, 3 gives orderGoodsState 2 and 4 gives isComment 0. An id matching
			// none of them keeps the previous filters.
			if(checkedId==group.getChildAt(0).getId()){
			     orderState=0;
				 orderGoodsState=null;
				 isComment=null;
			 }else if(checkedId==group.getChildAt(1).getId()){
				 orderState=1;
				 orderGoodsState=null;
				 isComment=null;
			 }else if(checkedId==group.getChildAt(2).getId()){
				 orderState=null;
				 orderGoodsState=1;
				 isComment=null;
			 }else if (checkedId==group.getChildAt(3).getId()) {
				 orderState=null;
				 orderGoodsState=2;
				 isComment=null;
			 }else if (checkedId==group.getChildAt(4).getId()) {
				 orderState=null;
				 orderGoodsState=null;
				 isComment=0;
			 }
			 pageNum = 0;
			 queryOrder(orderState,orderGoodsState,isComment);
		}
	};
	
	
	private void queryOrder(Integer orderState,Integer orderGoodsState,Integer isComment){
		// The list is emptied before the request returns. On failure it stays empty, the notice
		// view is shown and notifyDataSetChanged draws an empty list.
		orderList.clear();
		OrderBo.queryAllOrder(pageNum,orderState, orderGoodsState, isComment,new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				if(result.isSuccess()){
					orderList=JsonUtils.getListMapStr(result.getData());
					// Page 0 is loaded (onCreate and onResume both ask it), so loadMore asks page 1 next.
					pageNum=1;
				}else {
					noticeView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private BaseAdapter adapter=new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById and
			// listener setup happen only once per inflated row.
			ViewHolder viewHolder ;
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.item_order, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> order = orderList.get(position);
			viewHolder.orderIdTv.setText(order.get("orderId"));
			
			//订单状态显示，订单状态包括 1待付款 2已付款 3已完成
			String state = order.get("state");
			// The row position stored here is read by the goodsLayout click handler to open this
			// order's details.
			viewHolder.stateTv.setTag(position);
			// 如果是未支付状态，则订单可以取消
			if("1".equals(state)){
				viewHolder.stateTv.setText("待付款");
				viewHolder.edit.setVisibility(View.VISIBLE);
				viewHolder.edit.setTag(position);
			}else if("2".equals(state)){
				viewHolder.edit.setVisibility(View.GONE);
				viewHolder.stateTv.setText("已付款");
			}else if("3".equals(state)){
				viewHolder.edit.setVisibility(View.GONE);
				viewHolder.stateTv.setText("已完成");
			}
			// Each order carries its items as a nested JSON string under orderGoodsFormList.
			goodsList = JsonUtils.getListMapStr(order.get("orderGoodsFormList"));
			addGoodsView(viewHolder.goodsLayout,goodsList,state,position);
			// Adds up each item's amount. For example, items with amounts "2" and "3" show "共5件";
			// a missing or non-numeric amount makes parseInt throw.
			int amount=0;
			for(int i=0;i<goodsList.size();i++){
				String singleAmount = goodsList.get(i).get("amount");
				amount+=Integer.parseInt(singleAmount);
			}
			viewHolder.amountTv.setText("共"+amount+"件");
			viewHolder.priceTv.setText("实付：￥"+order.get("totalPrice"));
			return convertView;
		}
		
		// Listeners are bound once when the row is created. They look up the order through tags
		// set in getView, so a recycled row acts on whichever order it currently shows.
		class ViewHolder{
			TextView orderIdTv,stateTv,amountTv,priceTv,deleteTv,payTv; 
			View edit;
			LinearLayout goodsLayout;
			
			public ViewHolder(View convertView){
				orderIdTv = (TextView)convertView.findViewById(R.id.order_id);
				stateTv = (TextView)convertView.findViewById(R.id.state);
				goodsLayout = (LinearLayout)convertView.findViewById(R.id.goods_layout);
				amountTv = (TextView)convertView.findViewById(R.id.amount);
				priceTv = (TextView)convertView.findViewById(R.id.price);
				deleteTv = (TextView)convertView.findViewById(R.id.delete);
				payTv = (TextView)convertView.findViewById(R.id.payment);
				edit = convertView.findViewById(R.id.edit);
				deleteTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) edit.getTag();
						final String id=orderList.get(position).get("orderId");
						// The "DELETE_ORDER" key is compared with the confirm view's tag in
						// dialogClickListener. setData stores the id and position that are read
						// back there.
						promptDialog.setTitle("确认要删除订单吗?", "DELETE_ORDER");
						promptDialog.setData(id, position);
						promptDialog.show();
					}
				});
				payTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) edit.getTag();
						Map<String, String> order = orderList.get(position);
						String orderId=order.get("orderId");
						String totalPrice=order.get("totalPrice");
						Intent intent=new Intent(mActivity,ConfirmPayment.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("totalPrice", totalPrice);
						intent.putExtra("FORM", "FROMORDERTOPAY");
						startActivity(intent);
					}
				});
				goodsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position=(Integer) stateTv.getTag();
						String orderId=orderList.get(position).get("orderId");
						Intent intent=new Intent(mActivity,OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				});
			}
		}
		
		// Holds one item sub-view. addGoodsView creates a new one for every item and never
		// recycles it, so the tags set there stay with that item.
		class Holder {
			private ImageView iconIv;
			private TextView titleTv,numberTv,priceTv,confirmTv,evaluationTv,
					logisticsTv,refundStateTv,skuTv,alreadyEvaluationTv;
			private View operation;
			
			public Holder(View convertView) {
				skuTv=(TextView) convertView.findViewById(R.id.sku);
				iconIv=(ImageView) convertView.findViewById(R.id.good_icon);
				priceTv=(TextView) convertView.findViewById(R.id.price);
				numberTv=(TextView) convertView.findViewById(R.id.amount);
				titleTv=(TextView) convertView.findViewById(R.id.title);
				operation = convertView.findViewById(R.id.operation);
				confirmTv=(TextView) convertView.findViewById(R.id.confirm);
				evaluationTv=(TextView) convertView.findViewById(R.id.evaluation);
				alreadyEvaluationTv=(TextView) convertView.findViewById(R.id.already_evaluation);
				logisticsTv=(TextView) convertView.findViewById(R.id.logistics);
				refundStateTv=(TextView) convertView.findViewById(R.id.refund_state);
				evaluationTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> good = (Map<String, String>) evaluationTv.getTag();
						Intent intent = new Intent(mActivity,EvaluationActivity.class);
						intent.putExtra("good", JsonUtils.toString(good));
						startActivity(intent);
					}
				});
				confirmTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm tag holds the row position and the logistics tag holds the
						// item map. Both are set only in the orderGoodsState "2" branch, the only
						// one that shows this button. The order's "id" field is sent here, not
						// "orderId".
						int position = (Integer) confirmTv.getTag();
						String id=orderList.get(position).get("id");
						String orderGoodsId = (String) ((Map) logisticsTv.getTag()).get("id");
						OrderBo.confirmReceive(id,orderGoodsId,new ResultCallBack() {
							@Override
							public void onResultSuccess(Result result) {
								if(result.isSuccess()){
									PrintUtils.ToastMakeText("确认收货成功");
									// Reloads page 0 with the current filters so the item's new
									// state is shown.
									onResume();
								}else {
									PrintUtils.ToastMakeText(result);
								}
							}
						});
					}
				});
				logisticsTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag starts as the row position and is replaced by the item map in
						// states "2" and "3". Those are the only states that show the operation
						// bar holding this button.
						Map<String, String> good = (Map<String, String>) logisticsTv.getTag();
					    String logisticsNo= good.get("logisticsNo");
					    String logisticscompany = good.get("logisticsCompany");
						Intent intent = new Intent(mActivity,LogicsticsInfoActivity.class);
						intent.putExtra("logisticsNo", logisticsNo);
						intent.putExtra("logisticscompany", logisticscompany);
						startActivity(intent);
					}
				});
				//退款状态
				refundStateTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The refund view's tag is the item map, set in the "4" and "5" branches,
						// which are the only ones that show it.
						String goodsId= (String) ((Map)refundStateTv.getTag()).get("id");
						Intent intent=new Intent(mActivity,RefundInfoActivity.class);
						intent.putExtra("goodsId",goodsId);
						startActivity(intent);
					}
				});
			}
		}
		
		/**添加商品**/
		private void addGoodsView(LinearLayout goodsLayout,
				List<Map<String, String>> goodsList,String orderState,int position) {
			// A recycled row still holds the previous order's item views, so they are cleared
			// before the new ones are added.
			goodsLayout.removeAllViews();
			for (Map<String, String> good : goodsList) {
				View goodView = mInflater.inflate(R.layout.item_order_good, null);
				Holder goodHolder = new Holder(goodView);
				goodHolder.logisticsTv.setTag(position);
				String orderGoodsState = good.get("orderGoodsState");
				goodHolder.titleTv.setText(good.get("goodsTitle"));
				goodHolder.numberTv.setText("X"+good.get("amount"));
				goodHolder.priceTv.setText("￥"+good.get("goodsPrice"));
				goodHolder.skuTv.setText(good.get("skuValue"));
				ImgUtils.getUtils().displayImage(good.get("goodsPicture"), goodHolder.iconIv);
				//待付款
				if("1".equals(orderState)){
					goodHolder.operation.setVisibility(View.GONE);
				}else{
					if("1".equals(orderGoodsState)){
						goodHolder.operation.setVisibility(View.GONE);
					}
					//可确认收货
					else if("2".equals(orderGoodsState)){
						goodHolder.operation.setVisibility(View.VISIBLE);
						goodHolder.confirmTv.setVisibility(View.VISIBLE);
						goodHolder.confirmTv.setTag(position);
						goodHolder.logisticsTv.setTag(good);
						goodHolder.evaluationTv.setVisibility(View.INVISIBLE);
						goodHolder.refundStateTv.setVisibility(View.GONE);
					}
					//已收货，可评价
					else if("3".equals(orderGoodsState)){
						goodHolder.operation.setVisibility(View.VISIBLE);
						goodHolder.confirmTv.setVisibility(View.INVISIBLE);
						goodHolder.logisticsTv.setTag(good);
						goodHolder.refundStateTv.setVisibility(View.GONE);
						String isComment = good.get("isComment");
						// Only "0" shows the evaluate button; any other value, including a missing
						// one, shows the already-evaluated label.
						if("0".equals(isComment)){
							goodHolder.evaluationTv.setVisibility(View.VISIBLE);
							goodHolder.evaluationTv.setTag(good);
							goodHolder.alreadyEvaluationTv.setVisibility(View.INVISIBLE);
						}else{
							goodHolder.alreadyEvaluationTv.setVisibility(View.VISIBLE);
							goodHolder.evaluationTv.setVisibility(View.INVISIBLE);
						}
					}
					//退款中
					else if("4".equals(orderGoodsState)){
						goodHolder.operation.setVisibility(View.GONE);
						goodHolder.refundStateTv.setText("退款中");
						goodHolder.refundStateTv.setVisibility(View.VISIBLE);
						goodHolder.refundStateTv.setTag(good);
					}
					//退款完成
					else if("5".equals(orderGoodsState)){
						goodHolder.operation.setVisibility(View.GONE);
						goodHolder.refundStateTv.setText("退款完成");
						goodHolder.refundStateTv.setVisibility(View.VISIBLE);
						goodHolder.refundStateTv.setTag(good);
					}
				}
				// 添加订单商品
				goodsLayout.addView(goodView);
			}
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the order map; nothing in this class calls getItem.
			return position;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}
	};

	private View.OnClickListener dialogClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			// The tag names which action the dialog was opened for; only deletes are handled here.
			if("DELETE_ORDER".equals(object)){
				final String id = promptDialog.id;
				final int position = promptDialog.position;
				OrderBo.deleteOrder(id, new ResultCallBack() {
					@Override
					public void onResultSuccess(Result result) {
						if(result.isSuccess()){
							// The position was stored when the dialog opened. After the local
							// removal, onResume clears and reloads page 0 anyway.
							orderList.remove(position);
							PrintUtils.ToastMakeText("成功取消订单");
							onResume();
						}else {
							PrintUtils.ToastMakeText(result);
						}
						// The dialog closes whether the delete succeeded or failed.
						promptDialog.dismiss();
					}
				});
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from payment, details, review or other screens started from here reloads
		// page 0, so changed states appear.
		pageNum=0;
		queryOrder(orderState,orderGoodsState,isComment);
		
	}
	
	private LoadMoreListener.LoadMoreCallBack loadMoreCallBack=new LoadMoreListener.LoadMoreCallBack() {
		@Override
		public void loadMore(final View footerView) {
			// Uses the current filters and pageNum. pageNum only advances on success, so a failed
			// page is requested again next time.
			OrderBo.queryAllOrder(pageNum,orderState, orderGoodsState, isComment,new ResultCallBack() {
				@Override
				public void onResultSuccess(Result result) {
					if(result.isSuccess()){
						orderList.addAll(JsonUtils.getListMapStr(result.getData()));
						adapter.notifyDataSetChanged();
						pageNum++;
					}else {
						PrintUtils.ToastMakeText(result);
					}
					// The footer is hidden whether or not the page loaded; a null footer is
					// skipped.
					if(footerView != null)
						footerView.setVisibility(View.GONE);
				}
			});
		}
	};
	
	@Override
	public void finish() {
		// When started with the extra "toMain" set to "toMain", closing this screen by any call to
		// finish, including the default back handling, opens MainActivity first.
		if("toMain".equals(mActivity.getIntent().getStringExtra("toMain"))){
			Intent intent = new Intent(mActivity,MainActivity.class);
			startActivity(intent);
		}
		super.finish();
	}
}
