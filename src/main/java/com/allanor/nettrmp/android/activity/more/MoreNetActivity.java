/*
 * Lets the user pick which server the app talks to from a list of company addresses and saves the
 * choice as the base URL. initView first renders the list cached in UserSetting and starts a fetch
 * of the current list. When MyHandler receives the fetched JSON, it re-renders through ChangeValue
 * and caches the string if it parsed. Each row is a TextView added in the same order as
 * CompanyList, so a clicked row's child index picks its address; saving writes that address,
 * rechecks the network state and closes the screen.
 */
package com.allanor.nettrmp.android.activity.more;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.CompanyUrl;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.net.NetRequestUtil;
import com.allanor.nettrmp.android.service.NetBroadcastReceiver;
import com.allanor.nettrmp.android.util.DeviceUtils;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;

import org.xutils.view.annotation.ViewInject;

public class MoreNetActivity extends BaseActivity {
    /**
     * Built at field initialization with this activity; it holds the activity only weakly, so a
     * pending request does not keep it alive.
     */
    MyHandler myHandler = new MyHandler(this);
    @ViewInject(R.id.btn_net_save)
    private Button btn_net_save;
    @ViewInject(R.id.tablelayout_select_main)
    private TableLayout tablelayoutSelectMain;
    /**
     * Starts as the saved base URL and changes whenever a row is clicked; saveContect writes it
     * back.
     */
    private String NowSelectUrl = null;//现在选择的URL
    private CompanyUrl[] CompanyList = null;//现在渠道地址列表

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_net_save: {
                saveContect();
                break;
            }
            default:
                //重新给选中的TextView设置颜色
                int num = tablelayoutSelectMain.getChildCount();
                // Child index i matches CompanyList[i] because BindTableView clears the table and
                // adds one row per entry in array order.
                for (int i = 0; i < num; i++) {
                    View vi = tablelayoutSelectMain.getChildAt(i);
                    if (vi == v) {
                        //选中就设置成灰色
                        NowSelectUrl = CompanyList[i].url;
                        vi.setBackgroundColor(0xFFA9A9A9);
                    } else {
                        vi.setBackgroundColor(0xFFFFFFFF);
                    }
                }
                break;
        }
    }

    private void saveContect() {
        // Nothing is saved and the screen stays open when no address is selected or the selection
        // is empty.
        if (NowSelectUrl != null && !NowSelectUrl.equals("")) {
            UserSetting.instant(context).setBaseUrl(NowSelectUrl);
            showToast("保存成功", false);
            NetBroadcastReceiver.checkNetWorkState(this);
            finish();
        }
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.more_net);
    }

    @Override
    public void initView() {
        // Read before the list is drawn so BindTableView can mark the current server with the
        // suffix.
        NowSelectUrl = UserSetting.instant(context).getBaseUrl();
        GetCompanyList();
        // Draws the cached list at once, or the fallback entry when none is cached; the fetch
        // started on the line above replaces it when it arrives.
        ChangeValue(UserSetting.instant(context).getCompanyList());
        dealTitle(getResources().getString(R.string.change_net),
                (NowSelectUrl != null && !NowSelectUrl.equals("")), "");
    }

    private void BindTableView() {
        tablelayoutSelectMain.removeAllViews();//清除所有的子View
        for (CompanyUrl aCompanyList : CompanyList) {
            // Compared ignoring case; entries already carry the "/Api/" suffix from ChangeValue,
            // matching the form in which the saved URL was stored.
            Boolean equel = aCompanyList.url.equalsIgnoreCase(NowSelectUrl);
            TextView text = new TextView(this);
            text.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setHeight((int) DeviceUtils.dp2px(this, 50));
            text.setBackgroundColor(0xFFFFFFFF);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(18);
            String value = aCompanyList.name + (equel ? "(当前)" : "");
            text.setText(value);
            text.setOnClickListener(this);
            tablelayoutSelectMain.addView(text);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindOnClick() {
        btn_net_save.setOnClickListener(this);
    }

    @Override
    public void rightAction() {

    }

    //用来获得渠道商的相关记录的
    public void GetCompanyList() {
        String url = "";
        switch (UserSetting.instant(this).getApptype()) {
            case CNPC: {
                url = "http://mi.vendor.example/NetTrmp/PhoneStudy/cnpc/companyurl.json";
                break;
            }
            default: {
                url = "http://mi.vendor.example/NetTrmp/PhoneStudy/companyurl.json";
                break;
            }
        }
        NetRequestUtil.instance(this).requestString(Request.Method.GET, url, null, myHandler);
    }

    private boolean ChangeValue(String value) {
        try {
            if (value != null && !value.equalsIgnoreCase("")) {
                CompanyUrl[] rd = GsonUtil.instance()
                        .fromJson(value, new TypeToken<CompanyUrl[]>() {
                        }.getType());
                if (rd != null && rd.length > 0) {
                    CompanyList = rd;
                    //此处修改目的是在解析数据的时候  给每个CompanyUrl的后面加上接口的后缀名
                    for (CompanyUrl aCompanyList : CompanyList) {
                        // Each address gets the API suffix at parse time, so an entry U becomes U
                        // + "/Api/", the form stored as the base URL and compared in
                        // BindTableView.
                        aCompanyList.url = (aCompanyList.url + "/Api/");
                    }
                }
            }
        } catch (Exception e) {
            // The finally block still runs before this return, so the fallback and the rebind
            // happen even when parsing throws, and any earlier list is kept.
            return false;
        } finally {
            // 没有可用的地址时使用默认演示地址
            if (CompanyList == null || CompanyList.length == 0) {
                CompanyList = new CompanyUrl[1];
                CompanyList[0] = new CompanyUrl("示例公司演示网站", "http://203.0.113.10:8074/Api/");
            }
            // The table is rebuilt on every call, whether the input parsed, was empty or threw.
            BindTableView();
        }
        // Returns true whenever no exception was thrown, including for a null or empty input.
        return true;
    }

    static class MyHandler extends Handler {
        WeakReference<MoreNetActivity> mActivity;

        MyHandler(MoreNetActivity activity) {
            mActivity = new WeakReference<MoreNetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with arg1 0 are processed; others pass straight to the base handler.
            if (msg.arg1 == 0) {
                MoreNetActivity theActivity = mActivity.get();
                if (theActivity == null) {
                    return;
                }
                String SaveCompanyList = (String) msg.obj;
                if (SaveCompanyList.isEmpty()) {
                    return;
                }
                if (theActivity.ChangeValue(SaveCompanyList)) {
                    // Only a string that parsed without an exception is cached, so the next visit
                    // can draw it before the fetch returns.
                    UserSetting.instant(theActivity).setCompanyList(SaveCompanyList);//返回转换成功之后存入到本地
                }
            }
            super.handleMessage(msg);
        }
    }
}
