/*
 * Fetches one exam's details from "Exam/GetDetail" using the "examid" extra and the user's token.
 * It shows the name, description, company and duration, and labels the start button by the exam's
 * state. The button opens ExamQuestionActivity with request code 10 for states 0 and 1, and shows
 * a toast for state 2. Any return from request 10, or result 1 under request 40, reloads the
 * details, so the label follows the new state.
 */
package com.allanor.nettrmp.android.activity.exam;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.ExamDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;

/**
 * 考试详情界面
 */
public class ExamDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_examdetail)
	private TextView tv_examdetail;
	@ViewInject(R.id.tv_examdesc)
	private TextView tv_examdesc;
	@ViewInject(R.id.tv_danwei)
	private TextView tv_danwei;
	@ViewInject(R.id.tv_examtime)
	private TextView tv_examtime;

	@ViewInject(R.id.btn_startexam)
	private Button btn_startexam;

	private String examid;

	/**
	 * Stays null until a successful response; startExam refuses to start without it.
	 */
	private ExamDetail examd;

	private OnNetResponseListener detailListener;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_startexam:// 开始考试
			startExam();
			break;

		default:
			break;
		}
	}

	private void startExam() {
		// 进入考试
		if (examd != null) {
			// States 0 (start) and 1 (retake) both enter the exam, 2 is refused with a toast, and
			// any other value does nothing.
			switch (examd.getState()) {
			case 0:
			case 1:
				Intent i = new Intent(context, ExamQuestionActivity.class);
				i.putExtra("examid", examid);
				// The exam time is passed on as received; the detail view divides it by 60 to show
				// minutes.
				i.putExtra("examtime", examd.getExamtime());
				startActivityForResult(i, 10);
				break;
			case 2:
				showToast("考试已结束，无法进入", true);
				break;
			default:
				break;
			}
		} else {
			showToast("未获取到考试详情，无法进行考试", true);
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_exam_detail);
	}

	@Override
	public void initView() {
		dealTitle("开始考试", true, "");
		examid = getIntent().getStringExtra("examid");
	}

	@Override
	public void initData() {
		// The listener is built once and reused for every reload.
		if (detailListener == null) {
			detailListener = new OnNetResponseListener() {

				@Override
				public void onSucceed(int status, Object data) {
					if (data != null) {
						ResponseData<ExamDetail> rd = GsonUtil.instance().fromJson((String) data, new TypeToken<ResponseData<ExamDetail>>() {
						}.getType());
						if (rd != null) {
							if (rd.getStatus() == 0) {
								examd = rd.getData();
								if (examd != null) {
									tv_examdetail.setText(examd.getExamname());
									tv_examdesc.setText("考卷描述：" + examd.getIntroduction());
									tv_danwei.setText(examd.getCompanyname());
									// The raw time is divided by 60 with integer division, e.g.
									// 5400 shows "90分钟" and 100 shows "1分钟".
									tv_examtime.setText(examd.getExamtime() / 60 + "分钟");
									// A state outside 0 to 2 leaves the button's label as it was.
									switch (examd.getState()) {
									case 0:
										btn_startexam.setText("开始考试");
										break;
									case 1:
										btn_startexam.setText("再考一次");
										break;
									case 2:
										btn_startexam.setText("考试已结束");
										break;
									default:
										break;
									}
								}
							} else if (rd.getStatus() == 2) {
								showToast("用户尚未登录！", false);
								startPage(LoginActivity.class, true, 1);
							} else if (rd.getStatus() == 1) {
								showToast(rd.getMsg(), false);
							}
						}
					}
				}

				@Override
				public void onFail(int status) {
				}
			};
		}

		// A fresh map per request carries the token and the exam id.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("tokenid", UserSetting.instant(context).getTokenID());
		hm.put("examid", examid);

		requestNet("Exam/GetDetail", hm, detailListener);

	}

	@Override
	public void bindOnClick() {
		btn_startexam.setOnClickListener(this);
	}

	@Override
	public void rightAction() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from request 10, even a cancel, reloads the details.
		if (requestCode == 10) {
			initData();
		} else if (requestCode == 40) {
			switch (resultCode) {
			case 1:
				initData();
				break;
			default:
				break;
			}
		}
	}

}
