/*
 * Lets the user set up a practice test on one question bank and then runs it. initData loads the
 * bank's questions from the database. createData drops sub-questions and unsupported types, then
 * fills three grids: answer range with counts, question type with counts, and how many questions
 * to draw. selectIndex keeps the three choices, and changing the range or the type refreshes the
 * other grid's counts. startQuestion filters by the choices, shuffles, trims and hands the list to
 * TkQuestionTestActivity through DataBean; when that page returns OK, the bank's study record is
 * updated and the grids are rebuilt.
 */
package com.allanor.nettrmp.android.activity.tk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.adapter.TKTestAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.GuigeData;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.model.TestData;
import com.allanor.nettrmp.android.util.CommonUtil;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ViewInject;

public class TKTestActivity extends BaseActivity {
	@ViewInject(R.id.mgv1)
	private MyGridView mgv1;
	@ViewInject(R.id.mgv2)
	private MyGridView mgv2;
	@ViewInject(R.id.mgv3)
	private MyGridView mgv3;
	@ViewInject(R.id.tkceshi)
	private Button tkceshi;

	/**
	 * Chosen position for each grid: [0] range, [1] type, [2] count. All start at 0, which means
	 * all questions, all types and 20 questions.
	 */
	private int[] selectIndex;
	private String tkid = null;
	private List<Question> questionItems;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tkceshi:
			startQuestion();
			break;
		}
	}

	/**
	 * 选择变更
	 * 
	 * @param state
	 *            0:考试范围 1:考试类别 2:考试题目
	 */
	public void ChangeSelect(int state, int positon) {
		// Changing the range recounts the type grid and changing the type recounts the range grid,
		// so each grid's numbers reflect the other's filter; a count change only records the
		// index.
		selectIndex[state] = positon;
		switch (state) {
		case 0:
			creatQuestionType();
			break;
		case 1:
			creatTestType();
			break;
		}
	}

	/**
	 * 获取选择
	 * 
	 * @param state
	 *            0:考试范围 1:考试类别 2:考试题目
	 * @return
	 */
	public int GetSelect(int state) {
		return selectIndex[state];
	}

	/**
	 * 开始考试
	 */
	private void startQuestion() {
		// The dialog is created on first use and then reused.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("数据加载中...");
		}
		pd.show();
		List<Question> newlist = new ArrayList<Question>();
		for (Question questionItem : questionItems) {
			// 类别不符合
			String parentid = questionItem.getParentid();
			// Questions with a positive numeric parent id are sub-questions and are never drawn;
			// isDigitsOnly keeps parseInt away from non-numeric ids.
			if (!TextUtils.isEmpty(parentid) && TextUtils.isDigitsOnly(parentid) && Integer.parseInt(parentid) > 0)
				continue;
			// Type index 0 accepts every type from 0 to 3. Any other index must equal the
			// question's type, so grid positions 1 to 3 map to types 1 to 3.
			if (selectIndex[1] == 0) {
				if (questionItem.getType() < 0 || questionItem.getType() > 3)
					continue;
			} else if (questionItem.getType() != selectIndex[1])
				continue;
			// 范围不符合
			switch (selectIndex[0]) {
			// Range 1 keeps unanswered questions (isRight 0), range 2 keeps any answered one, and
			// range 3 keeps only wrong ones (isRight 2); range 0 keeps all.
			case 1:
				if (questionItem.getIsRight() != 0)
					continue;
				break;
			case 2:
				if (questionItem.getIsRight() == 0)
					continue;
				break;
			case 3:
				if (questionItem.getIsRight() != 2)
					continue;
				break;
			}

			newlist.add(questionItem);
		}
		Random random = new Random();
		// 随机打乱题目顺序
		int size = newlist.size();
		if (size > 0) {
			// Swaps each position with a randomly chosen position in the same list.
			for (int i = 0; i < size; i++) {
				int num = random.nextInt(size);
				Question item = newlist.get(num);
				newlist.set(num, newlist.get(i));
				newlist.set(i, item);
			}
			// Counts follow the order of the third grid, and -1 keeps every question. With 45
			// matches and 20 chosen, indices 44 down to 20 are removed, leaving 20; with fewer
			// matches than the count, nothing is removed.
			int[] count = new int[] { 20, 30, 50, -1 };
			int num = count[selectIndex[2]];
			if (num != -1)
				for (int i = size - 1; i > num - 1; i--) {
					newlist.remove(i);
				}
		}

		pd.dismiss();
		if (newlist.size() == 0) {
			showToast("没有符合要求的题目", false);
		} else {
			// The chosen list reaches the test page through DataBean rather than through the
			// Intent.
			DataBean.instance().setQuestionList(newlist);
			DataBean.instance().OrderQuestionList();
			DataBean.instance().initQuestionList();
			// Start time of the test, passed to UpdateQuestionStudy when the result comes back.
			begintime = System.currentTimeMillis();

			Intent i = new Intent(context, TkQuestionTestActivity.class);
			// Request code 10 is the one matched in onActivityResult.
			startActivityForResult(i, 10);

		}
	}

	private long begintime;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_tktest);
	}

	@Override
	public void initView() {
		dealTitle("题库测试", true, "取消测试");
		selectIndex = new int[] { 0, 0, 0 };
	}

	@Override
	public void initData() {
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("数据加载中...");
		}
		pd.show();
		tkid = getIntent().getStringExtra("data");
		questionItems = DBDaoQuestionItem.instant(context).getByLinkId(tkid);
		createData();
	}

	private void creatTestType() {// 考试范围
		// Counts answer states among questions that pass the type filter. A wrong answer counts as
		// both done and wrong, so the total is done plus undone: 5 undone, 3 right and 2 wrong
		// give total 10, undone 5, done 5, wrong 2.
		int yizuoNumber = 0, weizuoNumber = 0, cuowuNumber = 0;
		for (Question questionItem : questionItems) {
			// 类别不符合
			String parentid = questionItem.getParentid();
			if (!TextUtils.isEmpty(parentid) && TextUtils.isDigitsOnly(parentid) && Integer.parseInt(parentid) > 0)
				continue;
			if (selectIndex[1] == 0) {
				if (questionItem.getType() < 0 || questionItem.getType() > 3)
					continue;
			} else if (questionItem.getType() != selectIndex[1])
				continue;
			if (questionItem.getIsRight() == 0)
				weizuoNumber++;
			else if (questionItem.getIsRight() == 1)
				yizuoNumber++;
			else if (questionItem.getIsRight() == 2) {
				yizuoNumber++;
				cuowuNumber++;
			}
		}
		int zongNumber = yizuoNumber + weizuoNumber;
		List<TestData> rangeList = new ArrayList<TestData>();
		rangeList.add(new TestData(0, zongNumber));
		rangeList.add(new TestData(1, weizuoNumber));
		rangeList.add(new TestData(2, yizuoNumber));
		rangeList.add(new TestData(3, cuowuNumber));
		// Entries are ordered to match the range codes that startQuestion uses.
		mgv1.setAdapter(new TKTestAdapter(context, new GuigeData(0, rangeList), 0));
	}

	private void creatQuestionType() { // 考试类别
		int danxuanNumber = 0, duoxuanNumber = 0, panduanNumber = 0;// 单选1 多选2
																	// 判断3
		for (Question questionItem : questionItems) {
			String parentid = questionItem.getParentid();
			if (!TextUtils.isEmpty(parentid) && TextUtils.isDigitsOnly(parentid) && Integer.parseInt(parentid) > 0)
				continue;
			// 范围不符合
			switch (selectIndex[0]) {
			case 1:
				if (questionItem.getIsRight() != 0)
					continue;
				break;
			case 2:
				if (questionItem.getIsRight() == 0)
					continue;
				break;
			case 3:
				if (questionItem.getIsRight() != 2)
					continue;
				break;
			}
			// Counts types 1, 2 and 3 among questions in the selected range; other types are left
			// out of the total.
			if (questionItem.getType() == 1)
				danxuanNumber++;
			if (questionItem.getType() == 2)
				duoxuanNumber++;
			if (questionItem.getType() == 3)
				panduanNumber++;

		}
		int zongNumber = danxuanNumber + duoxuanNumber + panduanNumber;
		List<TestData> typeList = new ArrayList<TestData>(); // 题目类别
		typeList.add(new TestData(0, zongNumber));
		typeList.add(new TestData(1, danxuanNumber));
		typeList.add(new TestData(2, duoxuanNumber));
		typeList.add(new TestData(3, panduanNumber));
		mgv2.setAdapter(new TKTestAdapter(context, new GuigeData(1, typeList), 1));
	}

	public void createData() {
		if (CommonUtil.isNullCollect(questionItems)) {
			pd.dismiss();
		} else {
			// Walks backwards so that removing an item does not shift the items not yet visited.
			// Items with a type outside 1 to 3 are removed, as are items whose parent id parses to
			// a positive number; a parent id that fails to parse leaves the item in place.
			for (int i = questionItems.size() - 1; i > -1; i--) {
				Question item = questionItems.get(i);
				if (item.getType() >= 1 && item.getType() <= 3) {
					if (!TextUtils.isEmpty(item.getParentid())) {
						try {
							if (Integer.parseInt(item.getParentid()) > 0)
								questionItems.remove(i);
						} catch (Exception e) {

						}
					}
				} else
					questionItems.remove(i);
			}
			// Range counts are built first, then type counts, and both use the current selections.
			creatTestType();
			creatQuestionType();
			List<TestData> countList = new ArrayList<TestData>();// 题目数量
			countList.add(new TestData(0, 20));
			countList.add(new TestData(1, 30));
			countList.add(new TestData(2, 50));
			// -1 stands for all questions, matching the count table in startQuestion.
			countList.add(new TestData(3, -1));
			mgv3.setAdapter(new TKTestAdapter(context, new GuigeData(2, countList),
					2));
			pd.dismiss();
		}
	}

	@Override
	public void bindOnClick() {
		tkceshi.setOnClickListener(this);
	}

	/**
	 * The title's right action cancels the test setup by closing the page.
	 */
	@Override
	public void rightAction() {
		finish();
	}

	@Override
	public void back() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the test page is handled. The graded list is read back from
		// DataBean and merged into the bank's record, and the questions that call returns replace
		// the current list before the grids are rebuilt.
		if (requestCode == 10 && Activity.RESULT_OK == resultCode) {
			List<Question> testlist = DataBean.instance().getQuestionList();
			TKDetail tkd = DBDaoTKDetail.instant(context).getByID(tkid);
			questionItems = tkd.UpdateQuestionStudy(context, testlist,
					begintime);
			createData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
