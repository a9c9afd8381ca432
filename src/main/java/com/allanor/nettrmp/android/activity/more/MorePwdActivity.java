/*
 * Lets a signed-in user change their password. Clicking the button reads the old, new and repeated
 * passwords and checks them on the device. It then posts the token, the old password and the new
 * password to "Login/ModifyPassword" through the inherited requestNet and params. The JSON reply
 * is parsed with Gson into ResponseData<StringResult>. Its outer status decides between reading
 * the inner result code, reopening LoginActivity, or showing the server's message.
 */
package com.allanor.nettrmp.android.activity.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.StringResult;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;

public class MorePwdActivity extends BaseActivity {

    @ViewInject(R.id.old_et)
    EditText old_et;

    @ViewInject(R.id.new_et)
    EditText new_et;

    @ViewInject(R.id.renew_et)
    EditText renew_et;

    @ViewInject(R.id.btn_pwd)
    Button btn_pwd;

    /**
     * Only btn_pwd is registered with this listener in bindOnClick, so this switch only ever sees
     * that id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pwd:
                modifyPassword();
                break;
        }
    }

    /**
     * Checks run in a fixed order: empty fields first, then the match. For example, old "a", new
     * "" and repeat "" stop at the first toast and never reach the comparison. The repeated
     * password is used only for the match and is never sent.
     */
    private void modifyPassword() {
        String oldpwd = old_et.getText().toString();
        String newpwd = new_et.getText().toString();
        String renewpwd = renew_et.getText().toString();
        if(TextUtils.isEmpty(oldpwd)||TextUtils.isEmpty(newpwd)||TextUtils.isEmpty(renewpwd)){
            showToast("请将新旧密码填写完整",false);
            return;
        }
        if(!newpwd.equals(renewpwd)){
            showToast("新密码不一致",false);
            return;
        }
        // params is the map inherited from BaseActivity. The token from UserSetting ties the
        // request to the current session.
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        params.put("oldpassword", oldpwd);
        params.put("newpassword", newpwd);
        requestNet("Login/ModifyPassword", params,
                new OnNetResponseListener() {

                    @Override
                    public void onSucceed(int flag, Object result) {
                        // The listener receives the raw reply as an Object that is cast to String.
                        // The TypeToken keeps the generic ResponseData<StringResult> type so Gson
                        // can fill in the nested data.
                        ResponseData<StringResult> rd = GsonUtil
                                .instance().fromJson(
                                        (String) result,
                                        new TypeToken<ResponseData<StringResult>>() {
                                        }.getType());
                        if (rd != null) {
                            // A status of 0 means the server handled the request, and the inner
                            // result code carries the outcome. 0 means the password changed and
                            // the login page opens. 1 means the change failed. 2 means the old
                            // password was wrong. Any other code, or null data, shows nothing.
                            if (rd.getStatus() == 0 ) {
                                if(rd.getData() != null ){
                                    switch (rd.getData().getResult()) {
                                        case 0:
                                            showToast("修改成功,请重新登录", false);
                                            startPage(LoginActivity.class);
                                            break;
                                        case 1:
                                            showToast("修改失败", false);
                                            break;
                                        case 2:
                                            showToast("原始密码错误", false);
                                            break;
                                    }
                                }
                            }else if (rd.getStatus() == 2) {
                                showToast("用户尚未登录！", false);
                                startPage(LoginActivity.class, true, 1);

                            } else if (rd.getStatus() == 1) {
                                // A status of 1 carries its own text, which is shown as is.
                                showToast(rd.getMsg() , false);

                            }
                        }
                    }

                    @Override
                    public void onFail(int flag) {

                    }
                });
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_more_pwd);

    }

    @Override
    public void initView() {
        dealTitle(getResources().getString(R.string.str_updatePwd), true, "");

    }

    @Override
    public void initData() {

    }

    @Override
    public void bindOnClick() {
        btn_pwd.setOnClickListener(this);
    }

    @Override
    public void rightAction() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 40 with result code 1 shows the resubmit toast. Every result is still
        // passed on to super.
        if (requestCode == 40) {
            switch (resultCode) {
                case 1:
                    showToast("请重新提交" , false);

                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
