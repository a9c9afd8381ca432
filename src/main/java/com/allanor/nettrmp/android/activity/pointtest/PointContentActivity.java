/*
 * Shows the levels of one point test as swipeable pages, each a grid of numbered content cells.
 * initData posts the token and point id to PointTest/GetDetail, merges the returned levels into
 * mlist, marks each content passable from the completion of the content before it, then calls
 * bindLevelPages, which builds one page per level and calls startBind for every cell. Fields such
 * as ConView, tens, unit and the star views are reassigned for each cell, so startBind must run
 * right after ConView is inflated. thisPage, kept by onPageSelected, drives the page arrows, and
 * onRestart fetches again so the grid is rebuilt on return.
 */
package com.allanor.nettrmp.android.activity.pointtest;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.adapter.BasePagerAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.PointContent;
import com.allanor.nettrmp.android.model.PointLevel;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PointContentActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	@Override
	public void setLayout() {
		setContentView(R.layout.pointcontent);
	}

	private ScrollView point_ScrollView;
	/**
	 * Levels currently shown; kept across fetches so a later response is merged into it rather
	 * than replacing it.
	 */
	private ArrayList<PointLevel> mlist;
	/**
	 * Levels from the latest response, before merging.
	 */
	private ArrayList<PointLevel> tlist;
	/**
	 * Created on the first initData call and reused by every later fetch, including those from
	 * onRestart.
	 */
	private OnNetResponseListener mlistener;
	private TextView levelname;
	private ViewPager viewPager;
	private ArrayList<View> views;
	/** 所有的指示器ImageView */
	private ImageView[] indicators = null;
	private PagerAdapter pagerAdapter;
	private LinearLayout indicatorLayout;
	/**
	 * Page being built in bindLevelPages; overwritten for every level.
	 */
	private View LevelView;
	/**
	 * Cell view that startBind fills; overwritten for every content.
	 */
	private View ConView;
	private ImageView tens, unit, start1, start2, start3, backimg;
	private Drawable yDrawable, bDrawable, gDrawable, DrawableBb, DrawableBg,
			DrawableBgr, DrawableBy, Dpageup, Dpagedown, Bpageup, Bpagedown;
	private Drawable Drawable0, Drawable1, Drawable2, Drawable3, Drawable4,
			Drawable5, Drawable6, Drawable7, Drawable8, Drawable9;
	/**
	 * After bindLevelPages these refer to the arrows of the last page built, because each page
	 * overwrites them; onPageSelected changes the down arrow through this reference.
	 */
	private ImageView pegedown, pageup;
	/**
	 * Point id from the launching intent, sent with every fetch.
	 */
	private String pointid;

	@Override
	public void initData() {
		// The listener is built on the first call only; later calls reuse it.
		if (mlistener == null) {
			mlistener = new OnNetResponseListener() {

				@Override
				public void onSucceed(int status, Object data) {
					if (data != null) {

						ResponseData<ArrayList<PointLevel>> rd = GsonUtil
								.instance()
								.fromJson(
										(String) data,
										new TypeToken<ResponseData<ArrayList<PointLevel>>>() {
										}.getType());
						if (rd != null) {
							if (rd.getStatus() == 0) {
								tlist = rd.getData();

								// Merge by level id: a level already shown gets its content list
								// replaced, an unknown level is appended, and with nothing shown
								// yet the response list is used as is.
								if (mlist != null && mlist.size() > 0) {
									for (PointLevel level : tlist) {
										boolean isSame = false;
										for (PointLevel pt : mlist) {
											if (pt.getLevelid().equals(
													level.getLevelid())) {
												isSame = true;
												pt.setContent(level
														.getContent());
											}
										}
										if (!isSame) {
											mlist.add(level);
										}
									}
								} else {
									mlist = tlist;
								}
								// Unlock pass over every content of every level in order: temp
								// counts contents seen and laststate says whether the previous
								// content, possibly in the previous level, is complete. The first
								// content overall is passable, any content after a completed one
								// is passable, otherwise index j-1 of the same level is read, or
								// index 0 (the content itself) when j is 0. Example: level A flags
								// [1,0], level B [0]: A0 passes as first, A1 passes after A0, B0
								// reads its own 0 and stays locked.
								int temp = 0;
								boolean laststate = false;
								for (int i = 0; i < mlist.size(); i++) {
									PointLevel l = mlist.get(i);
									for (int j = 0; j < l.getContent().size(); j++) {

										PointContent c = l.getContent().get(j);
										if (temp == 0) {
											c.setIspass(true);
										} else {
											if (laststate) {
												c.setIspass(true);
											} else {
												c.setIspass(l.getContent()
														.get((j == 0 ? 0 : j - 1))
														.getComplete() == 1 ? true
														: false);
											}
										}
										if(c.getComplete()==1){
											laststate = true;	
										}else{
											laststate = false;												
										}

										temp++;
									}

								}
								if(mlist!=null){
									bindLevelPages();
								}
							} else if (rd.getStatus() == 1) {
								// Status 1 carries a message to show; any other non-zero status
								// does nothing.
								showToast(rd.getMsg(), false);
							}

						}
					} else {
						// A null body counts as a failed fetch.
						showToast("获取失败", false);
					}

				}

				// Network failures do nothing, so the pages keep whatever they showed before.
				@Override
				public void onFail(int status) {
				}
			};

		}
		// The shared params map gets the token and point id written on each call.
		params.put("tokenid", UserSetting.instant(context).getTokenID());
		params.put("pointid", pointid);
		requestNet("PointTest/GetDetail", params, mlistener);

	}

	/**
	 * Highest page index selected so far, raised in onPageSelected.
	 */
	private int scrollMaxPage;

	// 每个关卡生成一页，关卡内的内容按每行三个排列
	public void bindLevelPages() {
		// Every call rebuilds all pages and sets a new adapter, so a refetch replaces the cells
		// rather than updating them.
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		indicatorLayout = (LinearLayout) findViewById(R.id.viewGroup);
		views = new ArrayList<View>();
		int j = 0;
		// Becomes true at the first level after level 1 whose first content is locked and is never
		// reset, so locked cells of that level and of every later level show the star requirement
		// toast.
		boolean isshowmsg = false;
		for (PointLevel pL : mlist) {
			j++;
			View view = new View(context);
			LevelView = View.inflate(getApplicationContext(),
					R.layout.pointcontentitem, null);// 获取每一页的ui布局文件
			levelname = (TextView) LevelView.findViewById(R.id.levelname);

			levelname.setText(pL.getName());
			point_ScrollView = (ScrollView) LevelView
					.findViewById(R.id.point_ScrollView);
			pegedown = (ImageView) LevelView.findViewById(R.id.pegedown);
			pageup = (ImageView) LevelView.findViewById(R.id.pageup);
			// Only the first page swaps its up arrow image.
			if (j == 1) {
				pageup.setImageDrawable(Dpageup);
			}
			// Both arrow handlers read thisPage at click time; the down arrow stops at the last
			// page and the up arrow at the first.
			pegedown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (thisPage + 1 != mlist.size()) {
						viewPager.setCurrentItem(thisPage + 1);
					}
				}
			});
			pageup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (thisPage != 0) {
						viewPager.setCurrentItem(thisPage - 1);
					}

				}
			});
			TableLayout tableLayout = new TableLayout(context);
			tableLayout.setStretchAllColumns(true); // 设置所有子元素自动适应列宽
			int i = 0;
			TableRow row = new TableRow(context);
			for (PointContent pc : pL.getContent()) {
				i++;
				if (j != 1 && i == 1 && pc.ispass() == false) {
					isshowmsg = true;
				}

				ConView = View.inflate(getApplicationContext(),
						R.layout.pointitem, null);
				// i is 1-based, so a new row starts at cells 1, 4, 7 and so on; the row is added
				// to the table right after its first cell, and the next two cells join that same
				// row object. Example: 5 contents give rows [1,2,3] and [4,5].
				if ((i - 1) % 3 == 0) {
					row = new TableRow(context);
				}
				// ConView must be inflated before this call because startBind reads its child
				// views from that field.
				startBind(j, i, pc, pL, isshowmsg);
				row.addView(ConView);
				if ((i - 1) % 3 == 0) {
					tableLayout.addView(row); // 将行加载到表格中
				}
			}
			point_ScrollView.addView(tableLayout);
			views.add(LevelView);
		}

		pagerAdapter = new BasePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		// The page index restarts at 0 along with the new adapter.
		thisPage = 0;
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * Fills the cell in ConView: a two-digit number from its 1-based position num within the
	 * level, stars and background from the pass state, and a click action. Example: num 7 shows 0
	 * then 7, num 12 shows 1 then 2; from 100 on tensnumbind matches nothing and the tens image
	 * keeps the layout's default.
	 */
	public void startBind(final int levelNumber, int num, final PointContent pc,
			final PointLevel pl, final boolean isshowmsg) {

		tens = (ImageView) ConView.findViewById(R.id.tens);

		unit = (ImageView) ConView.findViewById(R.id.unit);
		start1 = (ImageView) ConView.findViewById(R.id.start1);
		start2 = (ImageView) ConView.findViewById(R.id.start2);
		start3 = (ImageView) ConView.findViewById(R.id.start3);
		backimg = (ImageView) ConView.findViewById(R.id.content_backimg);
		if (num <= 9) {
			tens.setImageDrawable(Drawable0);
			unitnumbind(num);
		} else {
			tensnumbind(num);
			unitnumbind(num);
		}
		if (pc.ispass()) {
			lastPassedLevel = levelNumber;
			start3.setImageDrawable(bDrawable);
			start2.setImageDrawable(bDrawable);
			start1.setImageDrawable(bDrawable);
			// Passable cells cycle backgrounds by level: levels 1, 4, 7 use backb, levels 2, 5 use
			// backgr, levels 3, 6 use backy.
			switch ((levelNumber - 1) % 3) {
			case 0:
				backimg.setImageDrawable(DrawableBb);
				break;
			case 1:
				backimg.setImageDrawable(DrawableBgr);
				break;
			case 2:
				backimg.setImageDrawable(DrawableBy);
				break;
			}
			// Only passable cells open the question screen, passing the content id.
			ConView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							PointQuestionActivity.class);
					intent.putExtra("contentid", pc.getContentid());

					context.startActivity(intent);
				}
			});
		} else {
			start3.setImageDrawable(gDrawable);
			start2.setImageDrawable(gDrawable);
			start1.setImageDrawable(gDrawable);
			backimg.setImageDrawable(DrawableBg);
			ConView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Locked cells stay silent unless isshowmsg was true when the cell was bound;
					// the toast gives the level's required star count.
					if (isshowmsg) {
						showToast("开启本关卡至少需要" + pl.getPassstarnum() + "颗星星",
								false);
					}
				}
			});

		}
		// Runs after the pass branch, so the best star count paints that many stars yellow over
		// the black or gray base; values other than 1 to 3 leave the base.
		switch (pc.getHeightstarnum()) {
		case 1: {
			start1.setImageDrawable(yDrawable);
			break;
		}
		case 2: {
			start1.setImageDrawable(yDrawable);
			start2.setImageDrawable(yDrawable);
			break;

		}

		case 3: {
			start3.setImageDrawable(yDrawable);
			start2.setImageDrawable(yDrawable);
			start1.setImageDrawable(yDrawable);
			break;

		}
		}

	}

	/**
	 * Uses the last decimal digit of temp, e.g. 27 gives 7; a negative temp matches no case and
	 * leaves the image unchanged.
	 */
	public void unitnumbind(int temp) {
		switch (temp % 10) {
		case 0: {
			unit.setImageDrawable(Drawable0);
			break;
		}
		case 1: {
			unit.setImageDrawable(Drawable1);
			break;
		}
		case 2: {
			unit.setImageDrawable(Drawable2);
			break;
		}
		case 3: {
			unit.setImageDrawable(Drawable3);
			break;
		}
		case 4: {
			unit.setImageDrawable(Drawable4);
			break;
		}
		case 5: {
			unit.setImageDrawable(Drawable5);
			break;
		}
		case 6: {
			unit.setImageDrawable(Drawable6);
			break;
		}
		case 7: {
			unit.setImageDrawable(Drawable7);
			break;
		}
		case 8: {
			unit.setImageDrawable(Drawable8);
			break;
		}
		case 9: {
			unit.setImageDrawable(Drawable9);
			break;
		}
		}
	}

	/**
	 * Sets the tens digit for 10 to 99 only, e.g. 27 gives 2; other values leave the image
	 * unchanged.
	 */
	public void tensnumbind(int temp) {

		if (temp >= 10 && temp < 20) {
			tens.setImageDrawable(Drawable1);
		} else if (temp >= 20 && temp < 30) {
			tens.setImageDrawable(Drawable2);
		} else if (temp >= 30 && temp < 40) {
			tens.setImageDrawable(Drawable3);

		} else if (temp >= 40 && temp < 50) {
			tens.setImageDrawable(Drawable4);

		} else if (temp >= 50 && temp < 60) {
			tens.setImageDrawable(Drawable5);

		} else if (temp >= 60 && temp < 70) {
			tens.setImageDrawable(Drawable6);

		} else if (temp >= 70 && temp < 80) {
			tens.setImageDrawable(Drawable7);

		} else if (temp >= 80 && temp < 90) {
			tens.setImageDrawable(Drawable8);

		} else if (temp >= 90 && temp < 100) {
			tens.setImageDrawable(Drawable9);

		}

	}

	@Override
	public void rightAction() {

	}

	@Override
	public void bindOnClick() {

	}

	@Override
	public void initView() {

		dealTitle("闯关列表", true, "");

		// The point id arrives as the infoid extra.
		pointid = getIntent().getStringExtra("infoid");
		WindowManager wm = this.getWindowManager();

		// Screen size is only logged.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		Log.e("PointContent", "width" + width + "_____________________");
		Log.e("PointContent", "height" + height + "_____________________");
		Resources resources = context.getResources();

		// Drawables are loaded once here and read by bindLevelPages and startBind whenever a
		// response is bound.
		yDrawable = resources.getDrawable(R.drawable.yellowstart);
		bDrawable = resources.getDrawable(R.drawable.blackstart);
		gDrawable = resources.getDrawable(R.drawable.graystart);
		Drawable0 = resources.getDrawable(R.drawable.number0);
		Drawable1 = resources.getDrawable(R.drawable.number1);
		Drawable2 = resources.getDrawable(R.drawable.number2);
		Drawable3 = resources.getDrawable(R.drawable.number3);
		Drawable4 = resources.getDrawable(R.drawable.number4);
		Drawable5 = resources.getDrawable(R.drawable.number5);
		Drawable6 = resources.getDrawable(R.drawable.number6);
		Drawable7 = resources.getDrawable(R.drawable.number7);
		Drawable8 = resources.getDrawable(R.drawable.number8);
		Drawable9 = resources.getDrawable(R.drawable.number9);
		DrawableBb = resources.getDrawable(R.drawable.backb);
		DrawableBg = resources.getDrawable(R.drawable.backg);
		DrawableBgr = resources.getDrawable(R.drawable.backgr);
		DrawableBy = resources.getDrawable(R.drawable.backy);

		Dpageup = resources.getDrawable(R.drawable.pageup);
		Dpagedown = resources.getDrawable(R.drawable.pagedown);
		Bpageup = resources.getDrawable(R.drawable.pageupb);
		Bpagedown = resources.getDrawable(R.drawable.pagedownb);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * Level number of the latest passable cell bound, set in startBind.
	 */
	private int lastPassedLevel = 0;

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		System.out.println("position:" + position + ":" + "positionOffset:"
				+ positionOffset + ":" + "positionOffsetPixels:"
				+ positionOffsetPixels);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Index of the selected page, read by both arrow handlers.
	 */
	private int thisPage;

	@Override
	public void onPageSelected(int position) {
		viewPager.setCurrentItem(position);
		// The last page gets Dpagedown and every other page Bpagedown, applied through the
		// pegedown field.
		if (position + 1 == mlist.size()) {
			pegedown.setImageDrawable(Dpagedown);
		} else {
			pegedown.setImageDrawable(Bpagedown);
		}
		if (scrollMaxPage < position) {
			scrollMaxPage = position;
		}
		thisPage = position;
	}

	@Override
	protected void onRestart() {
		// Fetches again before the base restart, so completion changes reach the merged list and
		// the pages are rebuilt.
		initData();
		super.onRestart();
	}
}
