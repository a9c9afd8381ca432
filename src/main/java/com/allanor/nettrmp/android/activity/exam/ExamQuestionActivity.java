/*
 * Runs a timed exam screen. initData fetches the exam's questions, passes them through DataBean
 * for ordering and initialisation, then starts a once-per-second countdown on the shared handler
 * and shows the first page. Submission can come from the layout's submit callback or the options
 * menu, both through a confirmation dialog, or from the countdown reaching examtime, which posts
 * message 1 and uploads directly. uploadExam sends every question's answer as JSON with the begin
 * and end times; on success it stores the returned check id under the exam id and opens
 * ExamResultActivity. finish stops the countdown and closes the timeout dialog.
 */
package com.allanor.nettrmp.android.activity.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.activity.common.QuestionStudyBasePage;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.ExamData;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.ResponseResult;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.CommonUtil;
import com.allanor.nettrmp.android.util.DataBean;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.SharedPreferencesUtils;
import com.allanor.nettrmp.android.widget.MyAlertDialog;
import com.allanor.nettrmp.android.widget.QuestionLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 测试页面
 */
public class ExamQuestionActivity extends QuestionStudyBasePage {

    /**
     * Created on the first initData call and reused on later calls.
     */
    private OnNetResponseListener onNetResponseListener;

    private String examid;
    /**
     * Set in initView and sent as begintime in uploadExam after formatting by
     * CommonUtil.longToStr.
     */
    private long begintime;// 考试开始的时间--当前初始化页面的时间

    /**
     * Holds the timeout dialog so that finish and the dialog's own button can dismiss it; null
     * until the countdown ends.
     */
    private AlertDialog dialog;

    /**
     * Read from the intent extra with default 0 and compared with elapsedSeconds, so it counts
     * seconds; with 0 the first tick already ends the exam.
     */
    private int examtime;// 考试时长

    @Override
    protected QuestionLayout.QuestionLayoutCallBack getmQuestionLayoutCallBack() {

        // The layout's submit goes through the same confirmation as the menu item; nextPage needs
        // no extra handling here.
        return new QuestionLayout.QuestionLayoutCallBack() {

            @Override
            public void submit() {
                SubmitExam();
            }

            @Override
            public void nextPage(int thispostion) {

            }
        };
    }

    @Override
    protected boolean getIsTest() {
        // Always true for this screen.
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        // Recorded when the view is set up, before questions load, so the reported span includes
        // the loading time.
        begintime = System.currentTimeMillis();
        examid = getIntent().getStringExtra("examid");
        examtime = getIntent().getIntExtra("examtime", 0);
    }

    @Override
    public void finish() {
        // remove 倒计时
        if (runnable != null) {
            // Stops any pending tick; otherwise the runnable keeps re-posting itself and can
            // trigger the timeout upload after the screen has closed.
            handler.removeCallbacks(runnable);
        }
        // remove the time-out dialog
        if (dialog != null) {
            // Dismisses the timeout dialog so it is not left attached to a finishing activity.
            dialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void initData() {
        if (onNetResponseListener == null)
            onNetResponseListener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int requestType, Object result) {
                    if (result != null) {
                        // The TypeToken keeps the nested generic types so Gson can build
                        // ResponseData of CommonList of Question.
                        ResponseData<CommonList<Question>> rd = GsonUtil
                                .instance()
                                .fromJson(
                                        result.toString(),
                                        new TypeToken<ResponseData<CommonList<Question>>>() {
                                        }.getType());
                        if (rd != null) {
                            // 接口正常
                            if (rd.getStatus() == 0) {
                                CommonList<Question> commonList = rd.getData();
                                if (commonList != null) {
                                    // The list is handed to DataBean for ordering and
                                    // initialisation, then mlist is re-read from DataBean so
                                    // paging and upload use the processed list.
                                    mlist = commonList.getList();
                                    DataBean.instance().setQuestionList(mlist);
                                    DataBean.instance().OrderQuestionList();
                                    DataBean.instance().initQuestionList();
                                    mlist = DataBean.instance().getQuestionList();
                                    // The title text includes the size of the processed list.
                                    dealTitle("\u8003\u8bd5(" + mlist.size() + "\u9898)", true, "\u66f4\u591a");
                                    // The countdown starts only once questions have arrived; the
                                    // first tick runs at once and counts as one second, so
                                    // examtime 600 first shows 09:59.
                                    handler.post(runnable);
                                    setPage();
                                }
                            } else if (rd.getStatus() == 2) {
                                // 重新登陆
                                showToast("\u7528\u6237\u5c1a\u672a\u767b\u5f55\uff01", false);
                                startPage(LoginActivity.class, true, 1);
                            } else if (rd.getStatus() == 1) {
                                // 失败
                                showToast(rd.getMsg(), false);
                            }
                        }
                    }
                }

                // Network failures are ignored, so the page stays without questions and the
                // countdown never starts.
                @Override
                public void onFail(int requestType) {

                }
            };

        // Only the token and exam id are needed to fetch the content.
        HashMap<String, String> hm = new HashMap<>();
        hm.put("tokenid", UserSetting.instant(context).getTokenID());
        hm.put("examid", examid);
        requestNet("Exam/GetContent ", hm, onNetResponseListener);
    }

    @Override
    public void bindOnClick() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exam_question, menu);
        return true;
    }

    /**
     * @Description 更多事件处理，见onCreateOptionsMenu方法
     */
    @Override
    public void rightAction() {
        // Opens the menu inflated in onCreateOptionsMenu, which holds the submit and change-page
        // items.
        this.openOptionsMenu();
    }

    // 提交考试
    private void SubmitExam() {
        // Counts questions whose answer is null or empty, for the confirmation message.
        int undo = 0;
        for (int i = 0; i < mlist.size(); i++) {
            if (TextUtils.isEmpty(mlist.get(i).getMyanswer())) {
                undo++;
            }
        }
        final MyAlertDialog mad = new MyAlertDialog(context);
        mad.setMessage("\u5171" + mlist.size() + "\u9053\u9898,\u5176\u4e2d" + undo + "\u9053\u9898\u6ca1\u6709\u505a\uff0c\u786e\u5b9a\u8981\u63d0\u4ea4\u672c\u6b21\u8003\u8bd5\u7ed3\u679c\u5417\uff1f");
        mad.setPositiveButton("\u662f", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the positive button uploads; the negative button closes the dialog and the
                // exam continues.
                uploadExam();
                mad.dismiss();
            }
        });
        mad.setNegativeButton("\u5426", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mad.dismiss();
            }
        });
    }

    /**
     * @Description 更多事件处理，见onCreateOptionsMenu方法
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The submit item goes through the same confirmation as the layout's submit callback.
            case R.id.action_TJ:
                SubmitExam();
                break;
            case R.id.action_ChangePage:
                super.showChangePageAlert();
                break;
            default:
                // Items not handled here fall back to the base class.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * @Description 返回事件处理
     */
    @Override
    public void back() {
        onBackPressed();
    }

    /**
     * @Description 点击返回按钮跳转事件
     */
    @Override
    public void onBackPressed() {
        // Back never leaves directly; the positive button calls finish, which also stops the
        // countdown and closes the timeout dialog.
        final MyAlertDialog mad = new MyAlertDialog(context);
        mad.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u672c\u6b21\u8003\u8bd5\u5417\uff1f");
        mad.setPositiveButton("\u662f", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamQuestionActivity.this.finish();
                mad.dismiss();
            }
        });
        mad.setNegativeButton("\u5426", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mad.dismiss();
            }
        });
        //如果需要自定义返回事件处理，则不调用父类onBackPressed方法
    }


    /**
     * Starts at 0 and grows by one per tick; nothing in this class resets it.
     */
    private int elapsedSeconds=0;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Remaining seconds, e.g. examtime 125 after 5 ticks gives 120, shown as 02:00.
            int time = examtime-elapsedSeconds;
            String minutes = String.valueOf(time / 60);
            String seconds = String.valueOf(time % 60);
            // Pads single digits, so 9 minutes 5 seconds reads 09:05; minutes above 99 keep all
            // their digits.
            if (minutes.length() < 2) {
                minutes = "0" + minutes;
            }
            if (seconds.length() < 2) {
                seconds = "0" + seconds;
            }

            title_tv.setText(mlist.size() + "\u9053-" + minutes + ":" + seconds); // 显示
            // 倒计时结束时发送消息，弹出对话框并提交试卷
            if (elapsedSeconds >= examtime) {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
                handler.removeCallbacks(runnable);
            } else {
                // handler自带方法实现定时器
                handler.postDelayed(this, 1000);
            }
        }
    };

    // handler 处理
    private Handler handler = new Handler() {

        // Only message 1 is handled, sent by the runnable when time runs out.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("\u63d0\u793a").setMessage("\u8003\u8bd5\u65f6\u95f4\u5230\uff0c\u6b63\u5728\u63d0\u4ea4\u8bd5\u5377\u3002\u3002\u3002");

                    builder.setPositiveButton("\u786e\u5b9a",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dia, int which) {
                                    // Uses the dialog field assigned from builder.show() below,
                                    // which is set before the button can be clicked.
                                    dialog.dismiss();
                                }
                            });
                    // Not cancelable, so the user can close it only with its button.
                    builder.setCancelable(false);
                    dialog = builder.show();
                    // Uploads at once, without the confirmation used by SubmitExam.
                    uploadExam();
                    break;

                default:
                    break;
            }
        }
    };

    private void uploadExam(){
        // Does nothing when mlist is null or empty.
        if(mlist!=null&&mlist.size()>=1){
            List<ExamData> edlist = new ArrayList<ExamData>();
            for (Question qi : mlist) {
                // Unanswered questions are sent with an empty string, so each question gets one
                // entry; three questions with one unanswered give three entries.
                if(TextUtils.isEmpty(qi.getMyanswer())){
                    edlist.add(new ExamData(qi.getQuestionid(),""));
                }else{
                    edlist.add(new ExamData(qi.getQuestionid(),qi.getMyanswer()));
                }
            }
            HashMap<String, String> hm = new HashMap<>();
            hm.put("tokenid", UserSetting.instant(context).getTokenID());
            hm.put("username", UserSetting.instant(context).getUsername());
            hm.put("password", UserSetting.instant(context).getPassword());
            hm.put("examid", examid);
            hm.put("begintime", CommonUtil.longToStr(begintime));
            hm.put("endtime", CommonUtil.longToStr(System.currentTimeMillis()));
            // The whole answer list travels as one JSON string field.
            hm.put("answer", GsonUtil.instance().toJson(edlist));
            requestNetNoLoading("Exam/SubmitExam", hm, new OnNetResponseListener() {
                @Override
                public void onSucceed(int requestType, Object result) {
                    if (result != null) {
                        Log.e("hxl",result.toString());
                        ResponseData<ResponseResult> rd = GsonUtil
                                .instance()
                                .fromJson(
                                        (String)result,
                                        new TypeToken<ResponseData<ResponseResult>>() {
                                        }.getType());
                        if (rd != null) {
                            // 接口正常，返回成功
                            if (rd.getStatus() == 0) {
                                ResponseResult responseResult = rd.getData();
                                if (responseResult != null) {
                                   Log.e("hxl",responseResult.getCheckid());
                                    // The check id is stored with the exam id as key;
                                    // ExamResultActivity reads it back with that key to query
                                    // grading.
                                    SharedPreferencesUtils.saveString(context,examid,responseResult.getCheckid());
                                    String content="";
                                    //状态：0等待评分1正在评分2评分结束3评分完结但不公布结果
                                    switch (responseResult.getResult()){
                                        case 0:
                                            content = "\u7b49\u5f85\u8bc4\u5206\u4e2d";
                                            break;
                                        case 1:
                                            content = "\u6b63\u5728\u8bc4\u5206";
                                            break;
                                        case 2:
                                            content = "\u8bc4\u5206\u7ed3\u675f";
                                            break;
                                        case 3:
                                            content = "\u8bc4\u5206\u7ed3\u675f\uff0c\u4f46\u6210\u7ee9\u4fdd\u5bc6";
                                            break;
                                    }
                                    showToast(content, true);
                                    Intent i= new Intent(context,ExamResultActivity.class);
                                    i.putExtra("examid",examid);
                                    // Opens the result page with request code 10, then finishes
                                    // this screen, which also stops the countdown.
                                    startActivityForResult(i, 10);
                                    finish();
                                }
                            } else if (rd.getStatus() == 2) {
                                // 重新登陆
                                showToast("\u7528\u6237\u5c1a\u672a\u767b\u5f55\uff01", false);
                                startPage(LoginActivity.class, true, 2);
                            } else if (rd.getStatus() == 1) {
                                // 失败
                                showToast(rd.getMsg(), false);
                            }else{
                                // Any status other than 0, 1 or 2 shows the generic failure toast,
                                // as does a response that parses to null.
                                showToast("\u63d0\u4ea4\u5931\u8d25",false);
                            }
                        }else{
                            showToast("\u63d0\u4ea4\u5931\u8d25",false);
                        }
                    }
                }

                @Override
                public void onFail(int requestType) {
                    // A network failure only shows a toast; the exam stays open, so the menu can
                    // still submit again.
                    showToast("\u63d0\u4ea4\u5931\u8d25",false);
                }
            });
        }
    }
}
