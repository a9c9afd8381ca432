/*
 * Shows one survey question as a view and records the user's answer into its SurveyQuestionItem.
 * The constructor inflates the layout and wires the save button. setData then fills the title and,
 * by question type, an option list (1 single choice, 2 multiple choice) or a free-text box (5).
 * Option clicks build up the answer string of picked labels. The save button turns that string
 * into the item's comma-separated answer and extra text, then asks the Callback for the next page.
 */
package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.common.HashMapData;
import com.allanor.nettrmp.android.model.SurveyQuestionItem;
import com.allanor.nettrmp.android.model.SurveyQuestionOption;
import com.allanor.nettrmp.android.util.TextUtil;

import java.util.List;

/**
 * 问卷问题页
 * 
 * @className SurveyQuestionLayout
 * 
 */

public class SurveyQuestionLayout extends LinearLayout {

	private TextView question_title;

	private ClickableLinearLayout options_ll;

	private MyListView options_lv;

	private Button sure_bt;

	private OptionsAdapter oAdapter;

	private EditText wenda_et;

	private SurveyQuestionItem qi;

	private int mPosition;

	private Callback mCallback;

	/**
	 * Labels picked so far: one label for single choice, or every picked label joined with no
	 * separator for multiple choice (for example "AC"). Each character is later read as one label.
	 */
	public String answer = "";

	private Context _context;

	/**
	 * Supplies the label-to-image maps for the unselected and selected option icons.
	 */
	private HashMapData hmd = new HashMapData();

	public SurveyQuestionLayout(Context context, int position,
			SurveyQuestionItem questionInfo) {
		super(context);
		this._context = context;
		// One-based number shown before the title, so position 0 displays as "1.".
		mPosition = position + 1;
		this.qi = questionInfo;
		initView();
	}

	public interface Callback {
		void nextPage();
	}

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sq_layout, this);
		question_title = (TextView) view.findViewById(R.id.question_title);
		options_ll = (ClickableLinearLayout) view
				.findViewById(R.id.options_ll);
		options_lv = (MyListView) view.findViewById(R.id.options_lv);
		sure_bt = (Button) view.findViewById(R.id.sure_bt);
		// Only the last question shows the button from the start, with submit text. For choice
		// questions, setData hides it again until an option is picked.
		if (qi.isIslastone()) {
			sure_bt.setText("提交");
			sure_bt.setVisibility(View.VISIBLE);
		} else {
			sure_bt.setText("保存答案");
		}
		sure_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (qi.getType()) {
				case 1:
					// For single choice, if the picked option takes extra text, that text must be
					// non-empty. Otherwise a toast is shown and the handler returns without saving
					// or moving on.
					for (SurveyQuestionOption op : qi.getOptions()) {
						if (op.getLabel().equals(answer)
								&& op.getIsedit() == 1) {
							String content = op.getEdittext();
							if (content != null && !content.equals("")) {
								qi.setMyanswer(answer);
								qi.setEditcontent(content);
							} else {
								Toast.makeText(_context, "请填写内容", Toast.LENGTH_LONG)
										.show();
								return;
							}
						}
					}
					// fall through: single choice is saved the same way as multiple choice
				case 2:
					sure_bt.setVisibility(View.GONE);
					String editText = "";
					String myans = "";
					// Builds the stored answer from each character of answer, which also
					// overwrites the single-choice values set above. Example: answer "AC", with
					// option A having no text and C having text "x", gives myans "A,C," and
					// editText ",x,". These are saved as "A,C" and ",x".
					for (int i = 0; i < answer.length(); i++) {
						String ans = String.valueOf(answer.charAt(i));
						for (SurveyQuestionOption sq : qi.getOptions()) {
							if (sq.getLabel().equalsIgnoreCase(ans)) {
								if(sq.getEdittext() != null){
									editText = editText + sq.getEdittext();
								}
								editText = editText + ",";
							}
						}
						myans = myans + ans + ",";
					}
					qi.setMyanswer(myans.substring(0, myans.length() - 1));
					// When one label with no option text yields just ",", this stores an empty
					// string instead.
					if (editText.length() > 1 ) {
						qi.setEditcontent(editText.substring(0, editText.length() - 1));
					}else{
						qi.setEditcontent("");
					}
					break;
				case 5:
					// Free-text answers are read from the edit box at save time, with no empty
					// check.
					qi.setMyanswer(wenda_et.getText().toString());
					break;
				}
				// Redraws the rows so they show the saved state before paging on. oAdapter stays
				// null for free-text questions.
				if(oAdapter != null){
					oAdapter.notifyDataSetChanged();
				}
				// setCallback must have been called before the button is pressed, since the
				// callback is used here without a check.
				mCallback.nextPage();
			}
		});
	}

	/**
	 * Must run after construction to fill the view. It clears options_ll first, so calling it
	 * again does not stack views.
	 */
	public void setData() {
		question_title.setText(Html.fromHtml(TextUtil
				.getQuestionTitle(qi.getType(),
						(mPosition + "." + qi.getContent()))));
		options_ll.removeAllViews();
		switch (qi.getType()) {
		case 1:// 单选
			sure_bt.setVisibility(View.GONE);
			getSingleOptionView(qi.getOptions());
			break;
		case 2:// 多选
			sure_bt.setVisibility(View.GONE);
			getOptionView(qi.getOptions());
			break;
		case 5:// 问答
			options_ll.addView(getSingleEditView());
			break;
		}
	}

	private void getSingleOptionView(final List<SurveyQuestionOption> mlist) {
		oAdapter = new OptionsAdapter(_context, mlist, R.layout.sq_option_l);
		options_lv.setAdapter(oAdapter);
		options_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row's index into mlist.
				SurveyQuestionOption op = mlist.get(arg2);
				if (op.getIsedit() == 1) {
					op.setIseditvisible(1);
				}

				// Once an answer exists, every other option's open text box is closed, so only the
				// picked option shows one.
				if (qi.getMyanswer() != null) {
					for (SurveyQuestionOption option : mlist) {
						if (!option.getLabel().equals(op.getLabel())) {
							if (option.getIsedit() == 1 && option.getIseditvisible() == 1) {
								option.setIseditvisible(0);
							}
						}
					}
				}

				oAdapter.notifyDataSetChanged();
				// Replaces rather than appends, so answer holds exactly one label for single
				// choice.
				answer = op.getLabel();
				qi.setMyanswer(answer);
				sure_bt.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Multiple choice sets no list click listener. Selection is toggled instead by each row's own
	 * click handler in OptionHolder.
	 */
	private void getOptionView(final List<SurveyQuestionOption> mlist) {
		oAdapter = new OptionsAdapter(_context, mlist, R.layout.sq_option_l);
		options_lv.setAdapter(oAdapter);
	}

	private View getSingleEditView() {
		wenda_et = new EditText(_context);
		wenda_et.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		wenda_et.setPadding(20, 20, 20, 20);
		LayoutParams params = (LayoutParams) wenda_et.getLayoutParams();
		params.setMargins(10, 10, 10, 10);
		wenda_et.setLayoutParams(params);
		wenda_et.setTextSize(16);
		wenda_et.setBackgroundResource(R.drawable.sq_option_ll_bg);
		wenda_et.setLines(4);
		// Restores an earlier answer when the question is shown again.
		if (qi.getMyanswer() != null) {
			wenda_et.setText(qi.getMyanswer());
		}
		return wenda_et;
	}

	class OptionsAdapter extends LBaseAdapter<SurveyQuestionOption> {
		public OptionsAdapter(Context _context, List<SurveyQuestionOption> list,
				int resId) {
			super(_context, list, resId);
		}

		@Override
		public BaseHolder<SurveyQuestionOption> getBaseHolder() {
			return new OptionHolder();
		}

		class OptionHolder implements BaseHolder<SurveyQuestionOption> {
			LinearLayout qv_ll;
			ImageView label_iv;
			TextView content_tv;
			ImageView content_iv;
			EditText content_et_qita;

			@Override
			public void initView(View view) {
				qv_ll = (LinearLayout) view.findViewById(R.id.qv_ll);
				label_iv = (ImageView) view.findViewById(R.id.label_iv);
				content_tv = (TextView) view.findViewById(R.id.content_tv);
				content_iv = (ImageView) view.findViewById(R.id.content_iv);
				content_et_qita = (EditText) view.findViewById(R.id.content_et_qita);
				// The tag records the row's selection state, 0 for unselected and 1 for selected.
				// It starts at 0 for each new row view.
				qv_ll.setTag(R.id.qv_ll, 0);
			}

			@Override
			public void bindComponentEvent(int position) {
			}

			@Override
			public void initData(final SurveyQuestionOption op) {
				// Selection is tested by substring, so a row counts as picked when its label
				// appears anywhere in answer.
				if (answer.contains(op.getLabel())) {
					label_iv.setImageResource(hmd.getHm_right().get(
							op.getLabel() + "_right"));
					content_tv.setTextColor(_context.getResources().getColor(
							R.color.question_title));
				} else {
					label_iv.setImageResource(hmd.getHm().get(op.getLabel()));
					content_tv.setTextColor(_context.getResources().getColor(
							R.color.sq_coption_name));
					// Only multiple-choice rows that are not yet picked get a toggle handler;
					// single choice uses the list's item click instead.
					if (qi.getType() == 2) {
						qv_ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if ((Integer) qv_ll.getTag(R.id.qv_ll) == 0) {
									label_iv.setImageResource(hmd.getHm_right()
											.get(op.getLabel() + "_right"));
									content_tv
											.setTextColor(_context
													.getResources()
													.getColor(
															R.color.question_title));
									// Appending adds the label to the selection. The removal
									// branch below deletes every occurrence of the label from
									// answer.
									answer += op.getLabel();
									qv_ll.setTag(R.id.qv_ll, 1);
									sure_bt.setVisibility(View.VISIBLE);
									if(op.getIsedit() == 1){
										op.setIseditvisible(1);
									}
								} else if ((Integer) qv_ll.getTag(R.id.qv_ll) == 1) {
									label_iv.setImageResource(hmd.getHm().get(
											op.getLabel()));
									qv_ll.setBackgroundColor(_context
											.getResources().getColor(
													R.color.white));
									answer = answer.replace(op.getLabel(), "");
									// The button hides once no label remains selected.
									if (TextUtils.isEmpty(answer)) {
										sure_bt.setVisibility(View.GONE);
									}
									qv_ll.setTag(R.id.qv_ll, 0);
									content_tv
											.setTextColor(_context
													.getResources()
													.getColor(
															R.color.sq_coption_name));
								}
								notifyDataSetChanged();
							}
						});
					}
				}
				
				content_tv.setText(op.getContent());
				// The extra text box shows only for options that accept text and have been opened
				// by a click.
				if (op.getIsedit() == 1 && op.getIseditvisible() == 1) {
					content_et_qita.setVisibility(View.VISIBLE);
				} else {
					content_et_qita.setVisibility(View.GONE);
				}
				
				// Typed text is written straight into the option, and the save handler reads it
				// from there. The watcher of the option this row showed before goes.
				content_et_qita.removeTextChangedListener((TextWatcher) content_et_qita.getTag(R.id.content_et_qita));
				content_et_qita.setTag(R.id.content_et_qita, new TextWatcher() { 
				    @Override   
				    public void afterTextChanged(Editable s) {   
				    	op.setEdittext(content_et_qita.getText().toString());
				    }   
				    @Override   
				    public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
				    }   
				    @Override   
				    public void onTextChanged(CharSequence s, int start, int before, int count) {   
				    }   
				});
				content_et_qita.addTextChangedListener((TextWatcher) content_et_qita.getTag(R.id.content_et_qita));
			}// end initData
		}
	}
}
