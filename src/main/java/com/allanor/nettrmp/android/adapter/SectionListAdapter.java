/*
 * Lists the sections of a courseware item as rows, each with a file-type icon, a time-based
 * progress bar and two buttons. The learn button opens an HTML, PDF or MP4 player activity, and
 * the test button hands the row position to the callback. Before each row holder is made,
 * getBaseHolder recomputes which buttons are enabled for every item. When skipping is not allowed,
 * that recomputation chains each row's learn button to the status of the row before it. initData
 * then reads those flags to style the buttons and attach their listeners.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayHtmlActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayPdfActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayVideoActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.SectionItem;
import com.allanor.nettrmp.android.util.FileOperate;

import java.util.List;

/**
 * @ClassName: SectionListAdapter
 * @Description: 课件播放列表适配器
 */
public class SectionListAdapter extends LBaseAdapter<SectionItem> {
	/**
	 * Receiver for study and practice events; it may stay unset, so every call on it is guarded by
	 * a null check.
	 */
	public SectionListAdapterCallback cb;
	/**
	 * When true, every section can be studied and tested in any order; when false, the ordering
	 * rules in getBaseHolder apply.
	 */
	private boolean isAllowSkip;
	public SectionListAdapter(Context _context, List<SectionItem> list,int resId,boolean isAllowSkip) {
		super(_context, list, resId);
		this.isAllowSkip=isAllowSkip;
	}
	public void setCb(SectionListAdapterCallback cb) {
		this.cb = cb;
	}
	@Override
	public BaseHolder<SectionItem> getBaseHolder() {
		// Status of the previous row, carried through the loop so each row's learn flag depends on
		// the row above it.
		int prestatus=0;
		for(int i=0;i<_List.size();i++){
			SectionItem item=_List.get(i);
			//是否控制跳跃学习
			if(isAllowSkip){
				item.setBtnLearnClickable(1);
				item.setBtnTestClickable(1);
			}else{
				// The first row can always be studied; its test button needs status 2 or higher.
				if(i==0){
					item.setBtnLearnClickable(1);
					if(item.getStatus() >= 2){
						item.setBtnTestClickable(1);
					}else{
						item.setBtnTestClickable(0);
					}
					prestatus=item.getStatus();
				}else{
					// Previous status must be strictly above 2 to unlock this row, while the test
					// button needs only 2; with statuses 3, 2, 1 the learn flags come out 1, 1, 0.
					if(prestatus > 2){
						item.setBtnLearnClickable(1);
					}else{
						item.setBtnLearnClickable(0);
					}
					if(item.getStatus() >= 2){
						item.setBtnTestClickable(1);
					}else{
						item.setBtnTestClickable(0);
					}
					prestatus=item.getStatus();
				}
			}
		}
		
		return new SectionHolder();
	}
	private class SectionHolder implements
			BaseHolder<SectionItem> {
		TextView cchap;
		TextView chour;
		TextView htmlwarewarning;
		ProgressBar progressbar;
		Button startlearn;
		Button chaplearn;
		ImageView imageFileType;
		/**
		 * Position of the row this holder last showed, set by bindComponentEvent and read when a
		 * button is clicked.
		 */
		private int cuposition;

		@Override
		public void initView(View v) {
			cchap = (TextView) v.findViewById(R.id.cchap);
			chour = (TextView) v.findViewById(R.id.chour);
			htmlwarewarning= (TextView) v.findViewById(R.id.htmlwarewarning);
			progressbar = (ProgressBar) v.findViewById(R.id.progressBar);
			startlearn = (Button) v.findViewById(R.id.startlearn);
			chaplearn = (Button) v.findViewById(R.id.chaplearn);
			imageFileType = (ImageView)v.findViewById(R.id.imageFileType);		
		}
		@Override
		public void bindComponentEvent(int position) {
			// Kept so the click listeners report the row currently shown, since the holder is
			// reused across positions.
			cuposition=position;
		}

		@Override
		public void initData(final SectionItem item) {
			final String localfilePath=item.getLocalFilePath(_context);
			final String filetype=item.getFiletype();
			htmlwarewarning.setVisibility(View.GONE);
			// HTML pages get the generic icon plus a visible warning line; the warning is hidden
			// first because this view may be reused from an HTML row.
			if(filetype.equalsIgnoreCase(".html") || filetype.equalsIgnoreCase(".htm")){
				imageFileType.setImageResource(R.drawable.file_unknown);
				htmlwarewarning.setVisibility(View.VISIBLE);
			}else if(filetype.equalsIgnoreCase(".pdf")){
				imageFileType.setImageResource(R.drawable.file_pdf);
			}else if(filetype.equalsIgnoreCase(".mp4")){
				imageFileType.setImageResource(R.drawable.file_video);
			}else{
				imageFileType.setImageResource(R.drawable.file_unknown);
			}	
			
			
			// Flags were set in getBaseHolder; only enabled buttons get a listener.
			if(item.getBtnLearnClickable()==1){
				startlearn.setBackgroundResource(R.drawable.bg_btn_blue_selector);
				startlearn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {	
						if(filetype.equalsIgnoreCase(".html") || filetype.equalsIgnoreCase(".htm")){
							Intent intent = new Intent(_context,
									ResourcesPlayHtmlActivity.class);
							// HTML is opened from the remote URL, and a warning toast is shown
							// after launch.
							intent.setData(Uri.parse(item.getFileurl()));
							((BaseActivity) _context).startActivityForResult(intent, 100010);
							Toast.makeText(_context, "此类课件可能无法正常播放", Toast.LENGTH_LONG).show();
							if (cb != null) {
								cb.startStudy(cuposition);
							}								
						}else if(filetype.equalsIgnoreCase(".pdf")){
							// PDF can only be opened from a downloaded local copy; otherwise a
							// toast is shown and no callback fires.
							if(FileOperate.existFile(localfilePath)){
								Intent intent = new Intent(_context, ResourcesPlayPdfActivity.class);
								intent.setData(Uri.parse(localfilePath));											
								((BaseActivity) _context).startActivityForResult(intent, 100010);
								if (cb != null) {
									cb.startStudy(cuposition);
								}
							}else{
								Toast.makeText(_context, "尚未下载不能学习", Toast.LENGTH_SHORT).show();
							}
						}else if(filetype.equalsIgnoreCase(".mp4")){
							String videourl;
							// Video prefers the local file and falls back to streaming from the
							// remote URL, so it plays whether or not it was downloaded.
							if(FileOperate.existFile(localfilePath)){
								videourl= localfilePath;
							}else{
								videourl= item.getFileurl();
							}								
							Intent intent = new Intent(_context,ResourcesPlayVideoActivity.class);
							intent.setData(Uri.parse(videourl));
							((BaseActivity) _context).startActivityForResult(intent, 100010);
							if (cb != null) {
								cb.startStudy(cuposition);
							}							  
						}else{
							Toast.makeText(_context, "不支持的内容，请从网站上学习", Toast.LENGTH_LONG).show();
						}
					}
				});
			}else{
				startlearn.setBackgroundResource(android.R.color.darker_gray);
				// Clears any listener left by a previously bound row, so a disabled button does
				// nothing.
				startlearn.setOnClickListener(null);
			}
			
			if(item.getBtnTestClickable()==1){
				chaplearn.setBackgroundResource(R.drawable.bg_btn_blue_selector);
				chaplearn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (cb != null) {
							cb.startPractice(cuposition);
						}
					}
				});
			}else{
				chaplearn.setBackgroundResource(android.R.color.darker_gray);
				chaplearn.setOnClickListener(null);
			}
			
			// Visibility is set independently of the enabled flag, so a row with no questions
			// hides the test button even when it would be enabled.
			if(item.getHavequestion() == 1){
				chaplearn.setVisibility(View.VISIBLE);
			}else{
				chaplearn.setVisibility(View.GONE);
			}	
			
			
			
			cchap.setText(item.getChaptername());				
			chour.setText(item.getTotaltime()+"分钟");
			// Negative learn time is written back as 0 on the item itself, not just for display.
			if(item.getLearntime() < 0){
				item.setLearntime(0);
			}
			// Percent is learn time over total time, for example 15 of 60 minutes gives 25. When
			// learn time reaches or passes the total, including a total of 0, the bar shows 100
			// with no division.
			if(item.getLearntime() < item.getTotaltime()){
				progressbar.setProgress(item.getLearntime()*100/item.getTotaltime());
			}else{
				progressbar.setProgress(100);
			}
		}

		
	}

	public interface SectionListAdapterCallback {
		void startStudy(int position);

		void startPractice(int position);

	}
}
