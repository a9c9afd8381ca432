/*
 * Builds the "more" settings screen. It shows the user's avatar, name and company, fixed entries
 * for switching server, tasks, courses, links, password, version check and logout, and one row per
 * extra module that UserSetting reports. initView inserts the module rows, initData fills the
 * profile, and bindOnClick plus addMoreSetting route every entry to the single onClick switch.
 * Module rows are identified by a string tag holding their index, which onClick parses back to
 * look up the target screen. getVersionInfo is static so other activities can run the same update
 * check, either with dialogs for every outcome or silently unless an update exists.
 */
package com.allanor.nettrmp.android.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.manage.ActivityManager;
import com.allanor.nettrmp.android.model.VersionInfo;
import com.allanor.nettrmp.android.net.BaseNetAgent;
import com.allanor.nettrmp.android.net.NetRequestUtil;
import com.allanor.nettrmp.android.net.OnNetRequestingListener;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.DeviceUtils;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.allanor.nettrmp.android.util.IntentUtil;
import com.allanor.nettrmp.android.util.VersionUtil;
import com.allanor.nettrmp.android.widget.MyAlertDialog;
import com.allanor.nettrmp.android.widget.RoundImageView;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;

public class MoreActivity extends BaseActivity {
    // 头像设置为圆型的类
    @ViewInject(R.id.more_head)
    private RoundImageView more_head;
    @ViewInject(R.id.more_name)
    private TextView more_name;
    @ViewInject(R.id.more_danwei)
    private TextView more_danwei;
    @ViewInject(R.id.more_net)
    private TextView more_net;
    @ViewInject(R.id.more_tk)
    private TextView more_tk;
    @ViewInject(R.id.more_course)
    private TextView more_course;
    @ViewInject(R.id.more_verson)
    private TextView more_verson;
    @ViewInject(R.id.more_task)
    private TextView more_task;
    @ViewInject(R.id.more_settinglist)//这个用来列表添加的
    private LinearLayout more_settinglist;
    @ViewInject(R.id.more_pwd)
    private TextView more_pwd;
    @ViewInject(R.id.btn_cancel)
    private Button btn_cancel;

    /**
     * Module identifiers from UserSetting; the same array builds the rows and, in onClick,
     * resolves a row's index to its activity class, so the two uses must see the same order.
     */
    private String[] Otherlist;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                MyAlertDialog mad = new MyAlertDialog(this);
                String ShowInfo = "确认注销<br />" + "注销将清空所有已经下载的内容";
                mad.setMessage(ShowInfo);
                mad.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout clears the stored user first, then opens the login page, then
                        // calls ActivityManager.exit, so the login screen is started before the
                        // stack is closed.
                        UserSetting.instant(context).userLoginOut();
                        startPage(LoginActivity.class);
                        ActivityManager.exit();
                        mad.dismiss();
                    }
                });
                mad.setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mad.dismiss();
                    }
                });
                break;
            }
            case R.id.more_net: {
                //更换单位
                startActivity(new Intent(MoreActivity.this, MoreNetActivity.class));
                break;
            }
            case R.id.more_task: {
                //任务管理
                IntentUtil.startActivity(MoreActivity.this, 2);
                break;
            }
            case R.id.more_tk: {
                //同开链接
                Intent i = new Intent(MoreActivity.this, MoreTKActivity.class);
                startActivity(i);
                break;
            }
            case R.id.more_course: {
                //课程管理
                IntentUtil.startActivity(MoreActivity.this, 1);
                break;
            }
            case R.id.more_pwd: {
                //修改密码
                startActivity(new Intent(MoreActivity.this, MorePwdActivity.class));
                break;
            }
            case R.id.more_verson: {
                //检测更新
                getVersionInfo(this, false);
                break;
            }
            default: {
                //来添加其他的TextView用来显示的
                Object obj = v.getTag();
                if (obj != null) {
                    // The tag is the row index stored as a string by addMoreSetting, so the third
                    // generated row carries "2" and parses to 2.
                    int tag = Integer.parseInt((String) obj);
                    Class<?> cla = UserSetting.instant(this).getClassForMoudle(Otherlist, tag);
                    Intent i = new Intent(context, cla);
                    startActivity(i);
                }
                break;
            }
        }
    }

    //检测更新的方式
    public static void getVersionInfo(final Activity activity, final boolean onlyshowupdate) {
        // The local version code is read once up front; the anonymous listener compares it with
        // the server value when the reply arrives.
        final int versioncode = VersionUtil.getVersionCode(activity);
        OnNetResponseListener response = new OnNetResponseListener() {

            @Override
            public void onSucceed(int flag, Object result) {
                //获取网络中配置文件的版本号
                final VersionInfo vi = GsonUtil.instance().fromJson((String) result, new TypeToken<VersionInfo>() {
                }.getType());
                // 拿新版本号和现有的版本号比较，大于就提示更新，否则提示无最新版本
                if (versioncode < vi.getNewversion()) {
                    // Reached only when the server version is strictly greater: a local code of 12
                    // against a server value of 13 prompts, while 13 against 13 goes to the else
                    // branch.
                    final MyAlertDialog mad = new MyAlertDialog(activity);
                    String ShowInfo = "发现新版本：" + vi.getShowversion() + "<br />" + "确定要更新吗，将使用当前网络连接进行下载？";
                    mad.setMessage(ShowInfo);
                    mad.setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The download is handed to whichever app handles ACTION_VIEW for the
                            // server-supplied appurl, rather than being fetched here.
                            intent.setData(Uri.parse(vi.getAppurl()));
                            activity.startActivity(intent);
                            mad.dismiss();
                        }
                    });
                    mad.setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mad.dismiss();
                        }
                    });
                } else {
                    // With onlyshowupdate true, an up-to-date result produces no dialog at all.
                    if (!onlyshowupdate) {
                        final MyAlertDialog mad = new MyAlertDialog(activity);
                        mad.setMessage("当前已是最新版本了");
                        mad.setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mad.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(int flag) {
                // Failures are likewise silent when onlyshowupdate is true.
                if (!onlyshowupdate) {
                    final MyAlertDialog mad = new MyAlertDialog(activity);
                    mad.setMessage("获取更新信息失败");
                    mad.setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mad.dismiss();
                        }
                    });
                }
            }
        };
        //执行请求
        OnNetRequestingListener request = null;
        //onlyshowupdata来决定有无提示框框显示
        if (!onlyshowupdate) {
            // The progress listener is taken only for a visible check from a BaseActivity;
            // otherwise request stays null and the GET runs without the default requesting
            // callback.
            if (activity instanceof BaseActivity) {
                request = ((BaseActivity) activity).defaultRequestingListener;
            }
        }
        String url = "";
        // The app type selects which version file is fetched; CNPC builds use their own path and
        // every other type shares the default one.
        switch (UserSetting.instant(activity).getApptype()) {
            case CNPC: {
                url = "http://mi.vendor.example/NetTrmp/PhoneStudy/cnpc/appinfo.json";
                break;
            }
            default: {
                url = "http://mi.vendor.example/NetTrmp/PhoneStudy/appinfo.json";
                break;
            }
        }
        // The GET sends no parameters; the response listener receives the raw JSON string that
        // onSucceed parses into VersionInfo.
        BaseNetAgent.instance(activity).requestNet(Request.Method.GET, url, null, response, request);
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.more_new);
    }

    @Override
    public void initView() {
        dealTitle("更多", true, "");
        addMoreSetting();
    }

    private void addMoreSetting() {
        //获取其他模块信息，用来动态添加TextView
        Otherlist = UserSetting.instant(this).getOtherModuleList();
        // Used only for its minimum size, which sets the bounds of every module icon, so all rows
        // get icons of one size whatever each image's own size is.
        Drawable more = getResources().getDrawable(R.drawable.aboutus);
        // 动态添加View的方式
        for (int i = 0; i < Otherlist.length; i++) {
            TextView nv = new TextView(this);
            nv.setGravity(Gravity.CENTER_VERTICAL);
            nv.setTextSize(18);
            // dp2px converts density-independent sizes to pixels, so paddings and margins keep
            // their physical size across screen densities.
            nv.setCompoundDrawablePadding((int) DeviceUtils.dp2px(this, 20));
            nv.setClickable(true);
            nv.setFocusable(true);
            nv.setPadding((int) DeviceUtils.dp2px(this, 15), (int) DeviceUtils.dp2px(this, 10), (int) DeviceUtils.dp2px(this, 15), (int) DeviceUtils.dp2px(this, 10));
            //item图片处理
            Drawable left = getResources().getDrawable(UserSetting.instant(this).getImageForMoudle(Otherlist, i));
            left.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
            //右侧的图片
            Drawable right = getResources().getDrawable(R.drawable.next_more);
            // The right arrow keeps its own intrinsic size, unlike the left icon.
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            //最终图效果
            nv.setCompoundDrawables(left, null, right, null);
            nv.setBackgroundColor(getResources().getColor(R.color.white));
            // 2.获取布局管理器的参数
            LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 3.设置参数
            la.setMargins(0, (int) DeviceUtils.dp2px(this, 1), 0, 0);
            // 4.设置给TextView设置参数
            nv.setLayoutParams(la);
            nv.setText(UserSetting.instant(this).getStringForMoudle(Otherlist, i));
            // Stores the index as text; the default branch of onClick parses it back with
            // Integer.parseInt.
            nv.setTag(i + "");
            nv.setOnClickListener(this);
            // int position该View在容器出现的位置
            more_settinglist.addView(nv, 5 + i);
        }
    }

    @Override
    public void initData() {
        // Profile values are read from UserSetting each time initData runs, so the screen shows
        // the locally stored user rather than a fresh server fetch.
        NetRequestUtil.instance(context).loadImage(UserSetting.instant(context).getHeadUrl(), more_head);
        more_name.setText(UserSetting.instant(context).getRealname());
        more_danwei.setText(UserSetting.instant(context).getCompany());
    }

    @Override
    public void bindOnClick() {
        // Generated module rows get this activity as their listener in addMoreSetting, so only the
        // fixed entries are registered here.
        more_net.setOnClickListener(this);
        more_tk.setOnClickListener(this);
        more_course.setOnClickListener(this);
        more_verson.setOnClickListener(this);
        more_task.setOnClickListener(this);
        more_pwd.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void rightAction() {
    }
}
