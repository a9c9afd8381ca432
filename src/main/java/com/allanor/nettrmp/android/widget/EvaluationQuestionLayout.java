/*
 * Shows one evaluation item as a page whose previous and next buttons report to a Callback. The
 * constructor only inflates the layout and wires the buttons; setData must be called afterwards to
 * fill the page. When the item has teachers, each teacher gets its own list of satisfaction
 * entries, shown through a teacher grid; otherwise the item's shared entries are listed directly.
 * Ratings and typed text are written straight into the entry objects, and haveEmpty scans those
 * objects when next is tapped.
 */
package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.adapter.TeacherGridAdapter;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.EvalutionItem;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class EvaluationQuestionLayout extends LinearLayout {

	private TextView title_tv;
	private MyGridView gv_evaluation;
	private MyListView lv_evaluation;
	private Button introduce_next_btn;
	private Button introduce_previous_btn;
	private TextView total_tv;
	private Context _context;
	private LinearLayout teacher_ll;
	private LinearLayout teacher_view;
	private SatisfactionAdapter sAdapter;
	private List<EvalutionItem.Teacher> tlist;
	private List<EvalutionItem.Satisfaction> slist;
	private EvalutionItem ei;
	public String answer = "";

	/**
	 * Must be set before either button is tapped, because both click handlers call it without a
	 * null check.
	 */
	private Callback mCallback;

	public interface Callback {
		void nextPage(boolean hasEmpty);

		void previousPage();
	}

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	public EvaluationQuestionLayout(Context context, EvalutionItem ei) {
		super(context);
		_context = context;
		this.ei = ei;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_evaluation, this);
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		teacher_ll = (LinearLayout) view.findViewById(R.id.teacher_ll);
		gv_evaluation = (MyGridView) view.findViewById(R.id.gv_evaluation);
		lv_evaluation = (MyListView) view.findViewById(R.id.lv_evaluation);
		teacher_view = (LinearLayout) view.findViewById(R.id.teacher_view);
		introduce_previous_btn = (Button) view.findViewById(R.id.introduce_previous_btn);
		introduce_next_btn = (Button) view.findViewById(R.id.introduce_next_btn);
		total_tv = (TextView) view.findViewById(R.id.total_tv);

		// 设置按钮
		if (ei.getPosition() == 1) {
			introduce_previous_btn.setText("返回介绍");
		} else if (ei.getPosition() == 2) {
			introduce_next_btn.setText("提交");
		}

		introduce_previous_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.previousPage();
			}
		});
		introduce_next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// hasEmpty is computed at the moment of the tap, from whatever the entries hold
				// then.
				mCallback.nextPage(haveEmpty());
			}
		});
	}

	// 查看评教项当中是否有空评教项
	public boolean haveEmpty() {
		// With teachers, only each teacher's own entries are checked and the shared list is
		// ignored; teachers with no entries are skipped.
		if (tlist != null && tlist.size() > 0) {
			for (int i = 0; i < tlist.size(); i++) {
				EvalutionItem.Teacher teacher = tlist.get(i);
				if (teacher.getSatisfaction() != null && teacher.getSatisfaction().size() > 0) {
					for (int j = 0; j < teacher.getSatisfaction().size(); j++) {
						EvalutionItem.Satisfaction sa = teacher.getSatisfaction().get(j);
						// Type 1 entries need non-empty text and type 0 entries need a rating of
						// at least 1; entries of any other type never count as empty.
						if (sa.getType() == 1 && TextUtils.isEmpty(sa.getEditText())) {
							return true;
						} else if (sa.getType() == 0 && sa.getMypoint() < 1) {
							return true;
						}
					}
				}
			}
		} else {
			if (slist != null && slist.size() > 0) {
				for (int i = 0; i < slist.size(); i++) {
					EvalutionItem.Satisfaction sa = slist.get(i);
					if (sa.getType() == 1 && TextUtils.isEmpty(sa.getEditText())) {
						return true;
					} else if (sa.getType() == 0 && sa.getMypoint() < 1) {
						return true;
					}
				}
			}
		}
		// Also reached when both lists are null or empty.
		return false;
	}

	public void setData() {
		// Both lists are read first because slist is the source for any teacher that lacks
		// entries.
		slist = ei.getSatisfaction();
		tlist = ei.getTeachers();
		if (tlist != null && tlist.size() > 0) {
			for (EvalutionItem.Teacher teacher : tlist) {
				if (teacher.getSatisfaction() == null || teacher.getSatisfaction().size() < 1) {
					// Copying through JSON gives each teacher new entry objects, so one teacher's
					// ratings don't show up for another. A teacher that already has entries keeps
					// them.
					String jsonstr = GsonUtil.instance().toJson(slist);
					List<EvalutionItem.Satisfaction> salist = GsonUtil.instance().fromJson(jsonstr,
							new TypeToken<List<EvalutionItem.Satisfaction>>() {
							}.getType());
					teacher.setSatisfaction(salist);
				}
			}
			getTeacherView(tlist);

		} else if (slist != null && slist.size() > 0) {
			getSatifactionView(slist);
		}
	}

	private void getTeacherView(List<EvalutionItem.Teacher> tlist) {
		teacher_ll.setVisibility(View.VISIBLE);
		// A new, empty states map is handed to the adapter on each call.
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		TeacherGridAdapter adapter = new TeacherGridAdapter(_context, tlist, states, ecb);
		gv_evaluation.setAdapter(adapter);
	}

	/*** adapter中内容接口 ***/
	private TeacherGridAdapter.EvaluationCallBack ecb = new TeacherGridAdapter.EvaluationCallBack() {

		@Override
		public void setEvaluationView(List<EvalutionItem.Satisfaction> slist) {
			// The total is the sum of each entry's point; for example, points 5, 5 and 10 show
			// "20分" and "Title（20）分".
			int num = 0;
			for (EvalutionItem.Satisfaction s : slist) {
				num += s.getPoint();
			}
			total_tv.setText(num + "分");
			title_tv.setText(ei.getTitle()+"（" + num + "）分");
			// Each call builds a new list view and adapter and replaces whatever teacher_view
			// held, so only the chosen teacher's entries are shown.
			MyListView teacher_lv = new MyListView(_context);
			sAdapter = new SatisfactionAdapter(_context, slist, R.layout.listview_evalution);
			teacher_lv.setAdapter(sAdapter);
			teacher_view.removeAllViews();
			teacher_view.addView(teacher_lv);
		}

	};

	public void getSatifactionView(List<EvalutionItem.Satisfaction> slist2) {
		int num = 0;
		for (EvalutionItem.Satisfaction s : slist2) {
			num += s.getPoint();
		}
		total_tv.setText(num + "分");
		title_tv.setText(ei.getTitle()+"（" + num + "）分");
		// The first call creates the adapter; later calls swap its list in place.
		if (sAdapter == null) {
			sAdapter = new SatisfactionAdapter(_context, slist2, R.layout.listview_evalution);
			lv_evaluation.setAdapter(sAdapter);
		} else {
			sAdapter.updateList(slist2);
		}
	}

	class SatisfactionAdapter extends LBaseAdapter<EvalutionItem.Satisfaction> {

		public SatisfactionAdapter(Context _context, List<EvalutionItem.Satisfaction> _List, int layoutId) {
			super(_context, _List, layoutId);
		}

		@Override
		public BaseHolder<EvalutionItem.Satisfaction> getBaseHolder() {
			return new SatisfactionHolder();
		}

		class SatisfactionHolder implements BaseHolder<EvalutionItem.Satisfaction> {
			TextView item_title_tv;
			RatingBar evalution_rb;
			EditText evalution_et;

			@Override
			public void initView(View v) {
				item_title_tv = (TextView) v.findViewById(R.id.item_title_tv);
				evalution_rb = (RatingBar) v.findViewById(R.id.evalution_rb);
				evalution_et = (EditText) v.findViewById(R.id.evalution_et);
			}

			@Override
			public void bindComponentEvent(int position) {

			}

			@Override
			public void initData(final EvalutionItem.Satisfaction sa) {
				Log.e("hxl", GsonUtil.instance().toJson(sa));
				item_title_tv.setText(sa.getContent() + "（" + sa.getPoint() + "）分");
				if (sa.getType() == 0) {
					evalution_et.setVisibility(View.GONE);
					evalution_rb.setVisibility(View.VISIBLE);
					// The listener is bound to this entry before setRating runs, so restoring the
					// rating on a reused row writes into this entry and not into the one the row
					// showed before.
					evalution_rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
							sa.setMypoint(rating);
						}
					});
					evalution_rb.setRating(sa.getMypoint());
				} else if (sa.getType() == 1) {
					evalution_et.setVisibility(View.VISIBLE);
					evalution_rb.setVisibility(View.GONE);
					// The watcher of the item this row showed before goes, so typing and the setText
					// below write into this item only.
					evalution_et.removeTextChangedListener((TextWatcher) evalution_et.getTag(R.id.evalution_et));
					// The watcher is kept in the view's tag under this id, so the next bind of a
					// reused row can find and remove it.
					evalution_et.setTag(R.id.evalution_et, new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							sa.setEditText(evalution_et.getText().toString());
						}
					});
					evalution_et.addTextChangedListener((TextWatcher) evalution_et.getTag(R.id.evalution_et));

					// An entry with no text still sets empty text, which clears what a reused row
					// showed for its previous entry.
					if (TextUtils.isEmpty(sa.getEditText())) {
						evalution_et.setText("");
					} else {

						evalution_et.setText(sa.getEditText());
					}
				}
			}

		}

		private void updateList(List<EvalutionItem.Satisfaction> sList) {
			// Points the adapter at the new list and notifies it so the visible rows are bound
			// again.
			_List = sList;
			Log.e("hxl", GsonUtil.instance().toJson(sList));
			this.notifyDataSetChanged();
		}

	}

}
