/*
 * First-launch intro: three full-screen image pages in a ViewPager, with a row of dot indicators
 * below them. initView builds one page view and one dot per image and hands the pages to
 * BasePagerAdapter. onPageSelected keeps the dots and the start button in step with the current
 * page. The start button shows only on the last page; it clears the first-launch flag and opens
 * login, so MainActivity no longer routes here.
 */
package com.allanor.nettrmp.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.BasePagerAdapter;
import com.allanor.nettrmp.android.common.UserSetting;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context context;

    private PagerAdapter pagerAdapter;
    private ArrayList<View> views;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private Button startButton;
    //定义数组
    private ImageView[] indicators = null;
    /**
     * Drawable ids; the length of this array sets both the number of pages and the number of dots.
     */
    private int[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        context = this;
        //获取图片资源id
        images = new int[]{R.mipmap.wel1,R.mipmap.wel2,R.mipmap.wel3};
        initView();
    }


    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_welcome);
        startButton = (Button) findViewById(R.id.bt_start);
        startButton.setOnClickListener(this);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
        views = new ArrayList<View>();
        // Sized like images, so dot i always belongs to page i.
        indicators = new ImageView[images.length];
        //图片加入到view中，然后放到viewpager中
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(images[i]);
            //用LinearLayout.LayoutParams设置布局的大小
            int size = dp2px(10);
            // These layout params are applied only to the indicator dot, not to the page image.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size,size);
            //设置布局的间距，如果是第一个不用设置
            if (i!=0) {
                // The left margin equals the dot size, so dots are spaced one dot-width apart; the
                // first dot has no margin and sits flush.
                layoutParams.leftMargin = size;
            }
            views.add(imageView);

            indicators[i] = new ImageView(context);
            //未选中状态
            indicators[i].setBackgroundResource(R.drawable.indicator_off);
            if (i==0) {
                //选中状态
                indicators[i].setBackgroundResource(R.drawable.indicator_on);
            }
            indicatorLayout.addView(indicators[i], layoutParams);
        }

        // The adapter is given the page views built in the loop, in the same order as images.
        pagerAdapter = new BasePagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        //监听viewpager滑动
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                // The flag is cleared before navigating, because MainActivity reads getIsFirst to
                // decide whether to show this screen again.
                UserSetting.instant(context).SetIsFirst(false);
                startActivity(new Intent(this, LoginActivity.class));
                // Custom enter/exit animation for the switch to login, set right after
                // startActivity.
                overridePendingTransition(R.anim.animal0,R.anim.animal1);
                finish();
                break;
        }
    }

    //dp与px转换
    public int dp2px(int dpValue){
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, which becomes 15; at 2.75 it gives 28.0, which becomes 28.
        float desplay = getResources().getDisplayMetrics().density;
        return (int) (dpValue*desplay+0.5f);
    }
    //页面滑动的过程中
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        System.out.println("position:"+position+":positionOffset:"+positionOffset+":positionOffsetPixels:"+positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        //当前位置选中时触发此方法
        //加载到最后一页时显示按钮
        if (position==indicators.length-1) {
            startButton.setVisibility(View.VISIBLE);
        }else {
            startButton.setVisibility(View.INVISIBLE);
        }

        // When the loop ends, only the dot at position is on and every other dot is off.
        for (int i = 0; i < indicators.length; i++) {
            //当前页设为选中状态，其他页设为未选中状态
            indicators[position].setBackgroundResource(R.drawable.indicator_on);
            if (position!=i) {
                indicators[i].setBackgroundResource(R.drawable.indicator_off);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
