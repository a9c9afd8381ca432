/*
 * Shows the grading state of a submitted exam. It reads the check id saved under the exam id from
 * the intent, asks the server for that check and puts a status text or the score into content_tv.
 * Leaving with back sets result code 30 before finishing.
 */
package com.allanor.nettrmp.android.activity.exam;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.ResponseResult;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.SharedPreferencesUtils;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;

public class ExamResultActivity extends BaseActivity {

    /**
     * @param v
     * @dec View点击事件
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * @dec 设置布局文件
     */
    @Override
    public void setLayout() {
        setContentView(R.layout.activity_exam_result);
    }

    private String examid;

    /**
     * Injected by xUtils from the layout set in setLayout.
     */
    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    /**
     * @dec 初始化view
     */
    @Override
    public void initView() {
        dealTitle("\u8003\u8bd5\u7ed3\u679c",true,"");
        // The exam id is the key under which ExamQuestionActivity saved the check id.
        examid=getIntent().getStringExtra("examid");
    }

    /**
     * @dec 初始化数据
     */
    @Override
    public void initData() {
        // params is inherited and filled with the token and check id for the query.
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        // Falls back to an empty check id when none was stored for this exam.
        params.put("checkid", SharedPreferencesUtils.getString(context,examid,""));
        requestNet("Exam/GetExamCheck", params, new OnNetResponseListener() {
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
                                // Saves the returned check id again under the same exam id key.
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
                                        content = "\u6211\u7684\u6210\u7ee9\uff1a"+responseResult.getScore()+"\u5206";
                                        break;
                                    case 3:
                                        content = "\u8bc4\u5206\u7ed3\u675f\uff0c\u4f46\u6210\u7ee9\u4fdd\u5bc6";
                                        break;
                                }
                                content_tv.setText(content);
                            }
                        }
                    }
                }
            }

            // Failures leave content_tv unchanged.
            @Override
            public void onFail(int requestType) {

            }
        });
    }

    /**
     * @dec 绑定点击事件
     */
    @Override
    public void bindOnClick() {

    }

    /**
     * @dec 标题栏右部按钮事件处理
     */
    @Override
    public void rightAction() {

    }

    @Override
    public void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Result code 30 goes back to whatever started this activity for a result.
        setResult(30);
        finish();
    }
}
