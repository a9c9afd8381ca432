/*
 * Lets the user build a filter in two steps inside a popup. initData loads a list of categories
 * from "Setting/GetTypeList". A row click runs showSecond, which swaps panes and loads that
 * category's options from "Setting/GetTypeContantList" into an expandable list. The second pane's
 * confirm runs secondSure, which stores the ticked ids in sendList and writes a summary back onto
 * the category row. sendList outlives each opening of the second pane, so earlier picks are ticked
 * again on return. The popup's own confirm and cancel buttons go to the listener given through
 * initParam.
 */
package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.adapter.SelectListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.select.FirstSelectItem;
import com.allanor.nettrmp.android.model.select.SecondSelectItem;
import com.allanor.nettrmp.android.model.select.SendSelect;
import com.allanor.nettrmp.android.model.select.ThirdSelectItem;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectPopupWin extends BasePopupWindow implements View.OnClickListener{
	
	public SelectPopupWin(Context context, int resId,int width,int height,View.OnClickListener clickListener,int state) {
		super(context, resId, width,height,clickListener,state);
	}

	/**
	 * Receives clicks of sure_tv and cancel_tv; this class handles only the second-pane buttons.
	 */
	private View.OnClickListener clickListener;
	private TextView sure_tv,cancel_tv;
	private BaseActivity mActivity;
	private ListView common_lv;
	private ExpandableListView common_elv;
	private LinearLayout first_select_ll,second_select_ll;
	private SelectListAdapter sAdapter;
	private ArrayList<FirstSelectItem> firstList;
	private CommonList<FirstSelectItem> cfirstList;
	/**
	 * Options of the open category; the child-click handler and secondSure index into it, so it
	 * must match what the adapter shows.
	 */
	private CommonList<SecondSelectItem> secondlist = new CommonList<SecondSelectItem>();
	/**
	 * Sent as the "type" parameter of both requests.
	 */
	private int state;
	private TextView second_sure_tv;
	private ImageView back_iv;
	private ImageView clear_all_select_bt;
	private TextView title_tv;
	/**
	 * Selection for the open category, created empty in showSecond and filled only in secondSure,
	 * so secondSure needs a category opened first.
	 */
	private SendSelect sendselect;
	private FirstSelectItem item;
	/**
	 * True unless the clicked category has iscompany 1; decides whether the loaded groups start
	 * expanded.
	 */
	private boolean isExpand;
	/**
	 * Both response listeners are built once and reused, so they read fields such as al and
	 * isExpand as they stand when a response arrives.
	 */
	private OnNetResponseListener selectSecond;
	private OnNetResponseListener selectListener;
	/**
	 * Ids confirmed earlier for the open category, used to re-tick children after loading; null
	 * when there are none.
	 */
	private List<String> al;
	/**
	 * Confirmed selections; secondSure keeps one entry per category type, and clearData empties
	 * it.
	 */
	public ArrayList<SendSelect> sendList = new ArrayList<SendSelect>();

	@Override
	protected void initParam(Object... param) {
		// param[0] must be a View.OnClickListener and param[1] an Integer, or the casts throw;
		// bindComponentEvent reads clickListener, so it only reaches the buttons if this runs
		// first.
		clickListener = (View.OnClickListener) param[0];
		state = (Integer) param[1];
		// The context must be a BaseActivity, since requests and the progress dialog go through
		// it.
		mActivity = ((BaseActivity)_context);
		
	}

	@Override
	protected void initView(View parent) {
		sure_tv = (TextView) parent.findViewById(R.id.sure_tv);
		cancel_tv = (TextView) parent.findViewById(R.id.cancel_tv);
		common_lv = (ListView) parent.findViewById(R.id.common_lv);
		common_elv = (ExpandableListView) parent.findViewById(R.id.common_elv);
		first_select_ll = (LinearLayout) parent.findViewById(R.id.first_select_ll);
		second_select_ll = (LinearLayout) parent.findViewById(R.id.second_select_ll);
		clear_all_select_bt = (ImageView) parent.findViewById(R.id.clear_all_select_bt);
		second_sure_tv = (TextView) parent.findViewById(R.id.second_sure_tv);
		back_iv = (ImageView) parent.findViewById(R.id.back_iv);
		title_tv = (TextView) parent.findViewById(R.id.title_tv);
		common_elv.setGroupIndicator(null);	//去掉默认带的箭头
	}

	@Override
	protected void bindComponentEvent() {
		sure_tv.setOnClickListener(clickListener);
		cancel_tv.setOnClickListener(clickListener);
		second_sure_tv.setOnClickListener(this);
		back_iv.setOnClickListener(this);
		clear_all_select_bt.setOnClickListener(this);
		common_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The rows come from cfirstList's own classify list, so the clicked position maps
				// straight to its item.
				item = cfirstList.getClassify().get(arg2);
				// Example: iscompany 1 gives false and the groups stay collapsed; 0 or any other
				// value expands them all.
				isExpand = !(item.getIscompany() == 1);
				showSecond(item);
			}
			
		});
		
		common_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Log.e("hxl", "点击了");
				CheckBox cb = (CheckBox) v.findViewById(R.id.group_cb);
				// The row's CheckBox is flipped by hand and the new state copied into the model;
				// getChildView redraws from the model, so without the copy a recycled row would
				// lose the tick.
				cb.setChecked(!cb.isChecked());
				secondlist.getList().get(groupPosition).getChildren().get(childPosition).setIschecked(cb.isChecked());
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only these three ids arrive here, because sure_tv and cancel_tv use the outer listener.
		switch (v.getId()) {
		case R.id.clear_all_select_bt:
			clearData();
			break;
			
		case R.id.second_sure_tv:
			secondSure();
			break;

		// Going back only swaps panes; ticks since opening are not added to sendList because
		// secondSure does not run.
		case R.id.back_iv:
			first_select_ll.setVisibility(View.VISIBLE);
			second_select_ll.setVisibility(View.GONE);
			break;
		
		}
		
	}

	/**
	 * 清空数据
	 */
	private void clearData(){
		// Drops every confirmed pick and the loaded options, then reloads the categories, whose
		// fresh rows also replace the summaries secondSure wrote.
		sendList.clear();
		secondlist = new CommonList<SecondSelectItem>();
		initData();
	}
	
	/**
	 * 点击二级列表中确定时触发
	 */
	private void secondSure(){
		// Summary text: each ticked name followed by "、", so ticking A and B gives "A、B、", and
		// ticking nothing gives an empty string.
		String str = "";
		List<SecondSelectItem> seconds = this.secondlist.getList();
		if (seconds != null && seconds.size() > 0) {
			for (SecondSelectItem secondSelectItem : seconds) {
				List<ThirdSelectItem> children = secondSelectItem.getChildren();
				for (ThirdSelectItem thirdSelectItem : children) {
					if(thirdSelectItem.isIschecked()){
						sendselect.getList().add(thirdSelectItem.getClassifyid());
						str = str + thirdSelectItem.getClassifyname() + "、";
					}
				}
			}
		}
		if(sendList == null){
			sendList = new ArrayList<SendSelect>();
		}
		//同一类型只保留最新的选择
		Iterator<SendSelect> it = sendList.iterator();
		while (it.hasNext()) {
			if(it.next().getType().equals(sendselect.getType())){
				it.remove();
			}
		}
		// Added even when nothing was ticked, so the category then holds an empty id list rather
		// than its old one.
		sendList.add(sendselect);
		
		
		// Puts the summary on the matching category row; the adapter refresh redraws it. Needs the
		// categories loaded.
		for (FirstSelectItem fsi : firstList) {
			if(fsi.getClassifyid().equals(sendselect.getType())){
				fsi.setClassifycontent(str);
			}
		}
		sAdapter.notifyDataSetChanged();
		
		first_select_ll.setVisibility(View.VISIBLE);
		second_select_ll.setVisibility(View.GONE);
	}


	private void showSecond(FirstSelectItem item){
		// Only this category's saved ids are ticked again; none when it has none.
		this.al = null;
		if(sendList != null && sendList.size()>0){
			for (SendSelect ss : sendList) {
				if(ss.getType().equals(item.getClassifyid())){
					this.al = ss.getList();
				}
			}
		}
		// Starts empty; ids from al come back only through the re-ticked children that secondSure
		// collects.
		sendselect = new SendSelect(item.getClassifyid(),new ArrayList<String>());
		title_tv.setText(item.getClassifyname());
		// Panes switch at once, before the options arrive.
		first_select_ll.setVisibility(View.GONE);
		second_select_ll.setVisibility(View.VISIBLE);
		
		if(selectSecond == null){
			selectSecond = new OnNetResponseListener() {
				
				@Override
				public void onSucceed(int status, Object data) {
					if(data != null){
						Log.e("hxl", data.toString());
						// Only a parsed response with status 0 replaces the options; otherwise the
						// list keeps whatever adapter it had.
						ResponseData<CommonList<SecondSelectItem>> rd = GsonUtil.instance().fromJson((String)data, new TypeToken<ResponseData<CommonList<SecondSelectItem>>>(){}.getType());
						if(rd!=null && rd.getStatus() == 0){
							secondlist = rd.getData();
							if(secondlist!=null && secondlist.getList() != null){
								for (SecondSelectItem ssi : secondlist.getList()) {
									List<ThirdSelectItem> children = ssi.getChildren();
									List<ThirdSelectItem> list = new ArrayList<ThirdSelectItem>();
									// Each group gets a first child with the group's own id and
									// its name plus a suffix, so the group itself can be ticked
									// and matched against al like its children.
									list.add(new ThirdSelectItem(ssi.getClassifyid(), ssi.getClassifyname()+"(本机构)"));
									list.addAll(children);
									ssi.setChildren(list);
									
									// Children whose id is in al are ticked; ids in al not found
									// here are ignored.
									if (al != null && al.size() > 0) {
										for (String str : al) {
											for (ThirdSelectItem tsi : ssi.getChildren()) {
												if(tsi.getClassifyid().equals(str)){
													tsi.setIschecked(true);
												}
											}
										}
									}
								}
								mAdapter = new MyAdapter(_context, secondlist.getList());
								common_elv.setAdapter(mAdapter);
								
								/**
								* group全部展开或收缩
								*/
								int groupCount = common_elv.getCount();
								// groupCount is read right after setAdapter, before any group
								// opens, so it equals the group count and stays fixed while
								// expanding adds rows.
								if(isExpand){
									for (int i = 0; i < groupCount; i++) {
										common_elv.expandGroup(i);
									}
								}else{
									for (int i = 0; i < groupCount; i++) {
										common_elv.collapseGroup(i);
									}
								}
							}
						}
					}
				}
				
				@Override
				public void onFail(int status) {
				}
			};
		}
		
		// classifyid picks the category whose options are wanted; tokenid and type match the
		// category request.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(_context).getTokenID());
		hm.put("type", ""+state);
		hm.put("classifyid", item.getClassifyid());
		mActivity.requestNet("Setting/GetTypeContantList", hm, selectSecond);
	}
	
	/**
	 * Shows secondlist's items as groups and their children as checkable rows, using positions as
	 * ids.
	 */
	class MyAdapter extends BaseExpandableListAdapter{
		
		
		Context _context;
		List<SecondSelectItem> mlist;
		

		public MyAdapter(Context context, List<SecondSelectItem> mlist) {
			super();
			this._context = context;
			this.mlist = mlist;
		}

		/*** 获取某个组中的项 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mlist.get(groupPosition).getChildren().get(childPosition);
		}

		/**
		*返回某个组中的项的id,这里使用位置
		*/
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		*为组中的某一项获取展示内容的View
		*/
		@Override
		public View getChildView(int groupPosition, int childPosition,
		boolean isLastChild, View convertView, ViewGroup parent) {
			mlist.get(groupPosition).getClassifyname();
			// Rows are recycled, so text and tick are set every time from the model.
			if(convertView == null){
				convertView = LayoutInflater.from(_context).inflate(R.layout.select_view_group, null);
			}
			final TextView tv = (TextView) convertView.findViewById(R.id.group_name);
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.group_cb);
			tv.setText(mlist.get(groupPosition).getChildren().get(childPosition).getClassifyname());
			cb.setChecked(mlist.get(groupPosition).getChildren().get(childPosition).isIschecked());
			return convertView;
		}

		/**
		*某个组中一共有多少项内容
		*/
		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with null children shows no rows.
			int size = 0;
			if(mlist.get(groupPosition).getChildren() != null){
				size = mlist.get(groupPosition).getChildren().size();
			}
			return size;
		}

		/**
		*返回某个组的内容
		*/
		@Override
		public Object getGroup(int groupPosition) {
			return mlist.get(groupPosition);
		}

		/**
		*组的总个数
		*/
		@Override
		public int getGroupCount() {
			return mlist.size();
		}

		/**
		*返回某个组的id
		*/
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		*为某个组获取展示的View,这里展示每个组的名称
		*/
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
		View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.select_view_father, null);
			}
			final TextView tv = (TextView) convertView.findViewById(R.id.group_name);
			tv.setText(mlist.get(groupPosition).getClassifyname());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		
		
	}
	
	private MyAdapter mAdapter;

	@Override
	public void initData() {
		if(selectListener == null){
			selectListener = new OnNetResponseListener() {
				
				@Override
				public void onSucceed(int status, Object data) {
					if(data != null){
						Log.e("hxl", data.toString());
						ResponseData<CommonList<FirstSelectItem>> rd = GsonUtil.instance().fromJson((String)data, new TypeToken<ResponseData<CommonList<FirstSelectItem>>>(){}.getType());
						if(rd!=null && rd.getStatus() == 0){
							// Replaces the category list and its adapter on success, which also
							// drops any written summaries.
							cfirstList = rd.getData();
							if(cfirstList!=null && cfirstList.getClassify() != null){
								firstList = (ArrayList<FirstSelectItem>) cfirstList.getClassify();
								sAdapter = new SelectListAdapter(_context, cfirstList.getClassify(),R.layout.select_view_simple);
								common_lv.setAdapter(sAdapter);
								
							}
						}
					}
					
					// The activity's progress dialog is dismissed after both success and failure
					// of this request.
					if(mActivity.pd != null){
						mActivity.pd.dismiss();
					}
				}
				
				@Override
				public void onFail(int status) {
					if(mActivity.pd != null){
						mActivity.pd.dismiss();
					}
				}
			};
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(_context).getTokenID());
		hm.put("type", ""+state);
		mActivity.requestNet("Setting/GetTypeList", hm, selectListener);
	}


}
