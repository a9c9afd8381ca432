/*
 * Login screen built on BaseActivity's hooks: setLayout, initView, initData and bindOnClick. It
 * prefills the saved credentials, checks that both fields are filled, and posts them to
 * "Login/login" through requestNet using the shared params map. On a status 0 reply it stores the
 * token, the names, the avatar URL and the credentials in UserSetting. A nonzero "login" intent
 * extra means this screen was opened to log in again: it then logs in at once and returns that
 * value as its result instead of opening the menu. When the extra is 0, Back must be pressed twice
 * within 2 s to exit.
 */
package com.allanor.nettrmp.android.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.menu.MenuActivity;
import com.allanor.nettrmp.android.activity.more.MoreNetActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.model.Login;
import com.allanor.nettrmp.android.net.NetRequestUtil;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.widget.ClearEditText;
import com.allanor.nettrmp.android.widget.RoundImageView;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_user)
    private ClearEditText et_user;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.iv_pwd)
    private ImageView iv_pwd;
    @ViewInject(R.id.head_riv)
    private RoundImageView head_riv;

    /**
     * Created lazily on the first login() call and reused for every later request.
     */
    private OnNetResponseListener loginListener;
    private String account,pwd;
    /**
     * Value of the "login" extra; 0 means a normal start that should lead to the menu.
     */
    private int getlogin;
    /**
     * Set by the first Back press and cleared again by a timer 2 s later.
     */
    private boolean isExit = false;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initView() {

        dealTitle("登录",false,"内网配置");
        // The avatar is loaded from the head URL saved by the last successful login.
        NetRequestUtil.instance(context).loadImage(UserSetting.instant(context).getHeadUrl(),head_riv);
        //检测密码输入框
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // pwd is refreshed on every keystroke; togglePwdVisibility relies on it for the
                // cursor position.
                pwd = et_pwd.getText().toString();
                if (pwd.equals("")) {
                    iv_pwd.setVisibility(View.GONE);
                }else {
                    iv_pwd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //密码是否可见
        iv_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePwdVisibility();
                updatePwdIcon();
            }
        });
    }

    @Override
    public void initData() {
        // Defaults to 0 when the screen was started without the extra.
        getlogin = getIntent().getIntExtra("login", 0);

        et_user.setText(UserSetting.instant(context).getUsername());
        // Both fields are prefilled with what the last successful login saved.
        et_pwd.setText(UserSetting.instant(context).getPassword());

        // With no server address configured, the network setup screen is opened on top of this
        // one.
        if (UserSetting.instant(context).getBaseUrl().equals("")) {
            Intent intent = new Intent(this, MoreNetActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void bindOnClick() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        // The automatic login runs here, after initData has filled in the stored username and
        // password.
        if (getlogin!=0) {
            login();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void login() {

        if (loginListener==null) {
            loginListener = new OnNetResponseListener() {

                @Override
                public void onSucceed(int status, Object data) {

                    if (data!=null) {

                        // The reply string is parsed through a TypeToken so that Gson keeps the
                        // Login type argument of ResponseData.
                        ResponseData<Login> responseData_l = GsonUtil.instance().fromJson((String) data, new TypeToken<ResponseData<Login>>(){}.getType());

                        if (responseData_l!=null) {

                            // Status 0 means success; any other status shows the server's message.
                            if (responseData_l.getStatus()==0) {//成功
                                Login m = responseData_l.getData();

                                UserSetting.instant(context).setTokenID(m.getTokenid());
                                UserSetting.instant(context).setRealname(m.getRealname());
                                UserSetting.instant(context).setCompany(m.getCompanyname());
                                // account and pwd hold the values read in login() just before the
                                // request was sent.
                                UserSetting.instant(context).setUsername(account);
                                UserSetting.instant(context).setPassword(pwd);
                                UserSetting.instant(context).setHeadUrl(m.getHeadurl());

                                // A caller that passed a nonzero extra gets that same value back
                                // as the result code.
                                if(getlogin!=0){
                                    setResult(getlogin);
                                    finish();
                                }
                                else {
                                    startPage(MenuActivity.class);
                                }

                            }else {//错误
                                showToast(responseData_l.getMsg(), false);
                            }

                        }
                    }
                }

                @Override
                public void onFail(int status) {

                }
            };
        }

        // The fields are read again on every call, so edits made after a failed attempt are used.
        account = et_user.getText().toString();
        pwd = et_pwd.getText().toString();

        if (TextUtils.isEmpty(account)) {
            showToast("用户名不能为空", false);
        }else if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空", false);
        }else {

            // params is the inherited map; the username and password are written into it only
            // after the network check passes.
            if (UserSetting.instant(context).haveNetWork()) {
                params.put("username", account);
                params.put("password", pwd);

                requestNet("Login/login", params, loginListener);
            }else {
                showToast("不能连接服务器", false);
            }
        }
    }

    @Override
    public void rightAction() {
        Intent i = new Intent(context, MoreNetActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a normal start uses the double-press exit; a re-login screen passes the key to
            // the default handling.
            if (getlogin==0) {
                exitBy2Click();
            }else {
                super.onKeyDown(keyCode, event);
            }
        }

        // Returns true for every Back press, so the key is always reported as handled.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void exitBy2Click() {

        // The first press only arms the exit; a second press within the 2 s window exits.
        if (!isExit) {    //是否曾经点击过一次
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();//显示提示消息
            Timer tExit = new Timer();//定义一个实时计时器
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;    // 将isExit设置为fasle
                }
            }, 2000); // 2秒            在2秒后进行一个异步操作，将isExit设置为false
        } else {
            // 退出系统
            finish();
            // After this screen finishes, ActivityManager.exit closes the remaining registered
            // activities.
            ActivityManager.exit();// 释放所有注册的Activity和Task

        }
    }

    // 根据密码框的输入类型切换图标
    public void updatePwdIcon() {
        // Masked means exactly TEXT | VARIATION_PASSWORD; called after the toggle, so the icon
        // shows the new state.
        if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == et_pwd
                .getInputType()) {
            iv_pwd.setImageResource(R.mipmap.view_pwd);
        }
        if (InputType.TYPE_CLASS_TEXT == et_pwd.getInputType()) {
            iv_pwd.setImageResource(R.mipmap.unview_pwd);
        }
    }

    // 改变edittext的属性
    public void togglePwdVisibility() {
        // Any input type other than the exact masked combination is switched back to masked.
        if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == et_pwd
                .getInputType()) {
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            // The cursor is put back at the end of the password after the input type changes.
            et_pwd.setSelection(pwd.length());
        } else {
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_pwd.setSelection(pwd.length());
        }
    }

    @Override
    protected void onDestroy() {
        if(pd!=null)pd.dismiss();
        super.onDestroy();
    }
}
