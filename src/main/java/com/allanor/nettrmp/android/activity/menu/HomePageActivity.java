/*
 * Shows the home menu: six tiles whose icon, label and target come from the module order in
 * UserSetting.getMainPage(), plus an image slider that turns its own pages on a Handler timer. A
 * tap first checks the stored network state, then turns the tile into a slot index from 0 to 5 and
 * asks UserSetting for the activity class in that slot of moduleList. moduleList must therefore be
 * loaded by changeValue before any click arrives. The back key uses a two-press exit held in the
 * isExit flag.
 */
package com.allanor.nettrmp.android.activity.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.more.MoreActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.manage.ActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 * */
public class HomePageActivity extends BaseActivity {
	
	@ViewInject(R.id.tokecheng)
	private View tokecheng;
	
	@ViewInject(R.id.totiku)
	private View totiku;

	@ViewInject(R.id.towenjuan)
	private View towenjuan;
	
	@ViewInject(R.id.tokaoshi)
	private View tokaoshi;
	
	@ViewInject(R.id.toxiaoxi)
	private View toxiaoxi;
	
	@ViewInject(R.id.togengduo)
	private View togengduo;
	
	/**
	 * 记录全局变量：是否退出
	 * */
	private boolean isExit = false;
	
	/**
	 * 记录主页面的功能顺序
	 * */
	private String[] moduleList;
	
	@Override
	public void onClick(View v) {
		//进入时，若当前处于离线（即未登录）：只有符合条件的网络状态才能进入
		int netstate=UserSetting.instant(context).getNetWorkState();
		// Only states 0 and 4 let the tap through. Every other state shows a reason and stops
		// here: 1, 2 and 3 get specific messages, and any other value gets a generic one.
		if(netstate!=0&&netstate!=4){
			switch(netstate){
			case 1:
				showToast("离线模式下无法进入：当前没有网络连接", true);
				break;
			case 2:
			case 3:
				showToast("离线模式下无法进入：当前网络无法连接到服务器", true);
				break;
			default:
				showToast("离线模式下无法进入：网络异常", true);
				break;
			}
			return;
		}
		
		//若当前不是无线网络，则提示
		if(netstate==4){
			showToast("当前网络不是无线网络，可能产生额外费用", true);
		}
		
		// If the view is none of the six tiles, 99999 is passed on unchanged. A null class coming
		// back only shows the toast below.
		int intv=99999;
		//切换跳转界面
		switch(v.getId()){
		case R.id.tokecheng: 
			intv=0;break;
		case R.id.totiku:
			intv=1;break;
		case R.id.towenjuan:
			intv=2;break;
		case R.id.tokaoshi:
			intv=3;break;
		case R.id.toxiaoxi:
			intv=4;break;
		case R.id.togengduo:
			intv=5;break;
		}
		// The index is a slot in the user's module order, not a fixed module, so tile index 2
		// opens whatever module sits third in moduleList.
		Class<?> cla=UserSetting.instant(getBaseContext()).getClassForMoudle(moduleList, intv);
		if(null==cla){
			showToast("无法打开", false);
		}else{
			startActivity(new Intent(getBaseContext(),cla));
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_homepage);
	}

	@Override
	public void initView() {
		dealTitle(getResources().getString(R.string.app_name), false, "更多");
		//handler初始化
		handler=new Handler(getMainLooper());
		//修改值
		changeValue();
		//显示幻灯片
		showSliderPicture();
	}
	
	/** 修改相关值 */
	private void changeValue() {
		// changValue reads moduleList, so it is loaded first. The indexes 0 to 5 used below match
		// the ones in onClick, so each tile's icon, label and target belong to the same module.
		moduleList=UserSetting.instant(this).getMainPage();
		
		//动态修改相关的值
		changValue(tokecheng,0);
		changValue(totiku,1);
		changValue(towenjuan,2);
		changValue(tokaoshi,3);
		changValue(toxiaoxi,4);
		changValue(togengduo,5);
	}
	
	/**
	 * 动态改变值
	 * @param view:父布局
	 * @param index:菜单顺序序号
	 * */
	private void changValue(View view,int index){
		// Each tile must be a ViewGroup. Every ImageView child gets the module icon, every
		// TextView child gets the module name, and other children are left as they are.
		ViewGroup vg=(ViewGroup) view;		
		int count=vg.getChildCount();
		for(int i=0;i<count;i++){
			View v=vg.getChildAt(i);
			// 若为ImageView 
			if (v instanceof ImageView) {
				ImageView iv = (ImageView)v;
				iv.setImageResource(UserSetting
						.instant(this)
						.getImageForMoudle(moduleList, index));
			}
			// 若为TextView
			else if(v instanceof TextView){
				TextView tv=(TextView)v;
				tv.setText(UserSetting.instant(this)
							.getStringForMoudle(moduleList,index));
			}
		}
	}

	@Override
	public void initData() {

		Log.i("HOMEPAGE_NOW_USER", UserSetting.instant(context).getUsername());

	}

	@Override
	public void bindOnClick() {
		//模块点击事件
		tokecheng.setOnClickListener(this);
		totiku.setOnClickListener(this);
		towenjuan.setOnClickListener(this);
		tokaoshi.setOnClickListener(this);
		toxiaoxi.setOnClickListener(this);
		togengduo.setOnClickListener(this);
	}

	private List<ImageView> imageviewList;
	private int index;
	private ViewPager viewPager;

	private void showSliderPicture() {
		
		imageviewList = new ArrayList<ImageView>();
		int[] imageIds;
		
		//根据ApkType选择幻灯片图片
		switch(UserSetting.instant(context).getApptype()){
		case CNPC:
			imageIds = new int[] { R.drawable.homepage2 ,R.drawable.homepage3 };		
			break;
		default:
			imageIds = new int[] { R.drawable.homepage,R.drawable.homepage1 };		
			break;
		}
		// After the loop, width and height hold the size of the last decoded image. The pager
		// height therefore assumes that every slide has that aspect ratio.
		int width=1,height=1;
		
		for (int i = 0; i < imageIds.length; i++) {
			ImageView view = new ImageView(context);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					imageIds[i]);
			view.setImageBitmap(bitmap);
			//set layout
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageviewList.add(view);	
			width=bitmap.getWidth();
			height=bitmap.getHeight();
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new myPagerAdapter());
		// 按图片宽高比设置高度（以全屏宽度为准），避免界面乱动
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// Example: a screen 1080 pixels wide and a 720 by 360 image give 1080*360/720 = 540. The
		// multiplication is done first, so integer division truncates only once.
		params.height=context.getResources().getDisplayMetrics().widthPixels*height/width;
		viewPager.setLayoutParams(params);
		// 设置定时任务，定时切换幻灯片
		handler.postDelayed(changePicture, 5000);
	}

	private Handler handler;

	/**
	 * This first runs 5000 ms after showSliderPicture posts it. With two slides, index then goes
	 * 1, 0, 1 and so on. handler must be created before showSliderPicture, which is why initView
	 * builds it first.
	 */
	private Runnable changePicture = new Runnable() {
		@Override
		public void run() {
			// 加一后除以集合大小， 将其值固定在0和imageviewList集合大小之间循环
			index = (index + 1) % imageviewList.size();
			viewPager.setCurrentItem(index);

			/**
			 * 每隔10秒循环执行run方法
			 */
			handler.postDelayed(changePicture, 10000);
		}
	};

	@Override
	public void rightAction() {
		// 转向更多界面
		startActivity(new Intent(getBaseContext(), MoreActivity.class));
	}

	/**
	 * ViewPager适配器
	 */
	class myPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageviewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages reuse the ImageViews built in showSliderPicture. The same object is added to the
		 * pager and returned as the page key, so isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageviewList.get(position));
			return imageviewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageviewList.get(position));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true below for back and menu means the system's default back action never
		// finishes this activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startPage(MoreActivity.class, true, 2);
		}

		// Back and menu are handled here; other keys (volume and so on) keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {

		// The first press sets isExit, and a Timer clears it after 2000 ms on the timer's own
		// thread. A second press while the flag is still set finishes this activity and calls
		// ActivityManager.exit().
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出
		} else {
			finish();
			ActivityManager.exit();
		}
	}

	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		// This stops the self-reposting slide loop, which would otherwise keep calling viewPager
		// after the activity is gone.
		handler.removeCallbacks(changePicture);
		super.onDestroy();
	}

}
