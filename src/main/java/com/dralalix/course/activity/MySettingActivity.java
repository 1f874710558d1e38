/*
 * Builds the settings screen: a column of rows that each open something when tapped. initView
 * looks up the eight rows, sends all their clicks to onClick and prepares the clear-cache popup.
 * onClick dispatches by view id. Most rows start WebViewActivity with a page TYPE and CODE,
 * feedback opens FeekbackActivity, check-new asks the Pgyer update manager, and clear-cache shows
 * a popup that leads to a confirm dialog. The cache and update dialogs share the dialog field, and
 * their buttons dismiss whatever that field holds at click time.
 */
package com.dralalix.course.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.dralalix.course.R;
import com.dralalix.course.util.DialogUtil;
import com.dralalix.course.util.PopWindowUtil;
import com.galnelix.base.ZwyActivity;
import com.galnelix.util.ZwyDataManager;

public class MySettingActivity extends ZwyActivity implements View.OnClickListener {
    /**
     * Holds the confirm dialog shown most recently. The button listeners read this field when
     * clicked rather than a local variable, so storing showMessageDialog's return value here is
     * what lets them close their own dialog.
     */
    private AlertDialog dialog;
    RelativeLayout mysetting_checknew;
    RelativeLayout mysetting_clearcache;
    RelativeLayout mysetting_guanyuwomen;
    RelativeLayout mysetting_gongneng;
    RelativeLayout mysetting_protocol;
    RelativeLayout mysetting_help;
    RelativeLayout mysetting_feekback;
    RelativeLayout mysetting_red;
    /**
     * Created once in initPopView and reused on every clear-cache tap, together with showView.
     */
    private PopWindowUtil popWindowUtil;
    private View showView;
    @Override
    public void setContentView() {
        setContentView(R.layout.mysetting);
    }

    @Override
    public void initView() {
        setTitle("设置");
        goback(true);
        mysetting_checknew = (RelativeLayout) findViewById(R.id.mysetting_checknew);
        mysetting_clearcache = (RelativeLayout) findViewById(R.id.mysetting_clearcache);
        mysetting_guanyuwomen = (RelativeLayout) findViewById(R.id.mysetting_guanyuwomen);
        mysetting_gongneng = (RelativeLayout) findViewById(R.id.mysetting_gongneng);
        mysetting_protocol = (RelativeLayout) findViewById(R.id.mysetting_protocol);
        mysetting_help = (RelativeLayout) findViewById(R.id.mysetting_help);
        mysetting_feekback = (RelativeLayout) findViewById(R.id.mysetting_feekback);
        mysetting_red = (RelativeLayout) findViewById(R.id.mysetting_red);
        mysetting_checknew.setOnClickListener(this);
        mysetting_clearcache.setOnClickListener(this);
        mysetting_guanyuwomen.setOnClickListener(this);
        mysetting_gongneng.setOnClickListener(this);
        mysetting_protocol.setOnClickListener(this);
        mysetting_help.setOnClickListener(this);
        mysetting_feekback.setOnClickListener(this);
        mysetting_red.setOnClickListener(this);
        // Must run before any click on the clear-cache row, because onClick passes popWindowUtil
        // and showView, both built here; without this call that tap would use null fields.
        initPopView();

    }

    @Override
    public void onClick(View v) {
        // Any id not matched below falls to default and does nothing.
        switch (v.getId()) {
            case R.id.mysetting_checknew:
                checkNew();
                break;
            case R.id.mysetting_clearcache:
                popWindowUtil.getPopupWindow(v, showView);
                break;
            case R.id.mysetting_guanyuwomen:
                aboutus();
                break;
            case R.id.mysetting_gongneng:
                function();
                break;
            case R.id.mysetting_protocol:
                protocol();
                break;

            case R.id.mysetting_red:
                red();
                break;
            case R.id.mysetting_help:
                help();
                break;
            case R.id.mysetting_feekback:
                feekback();
                break;


            default:
                break;
        }
    }

    private void initPopView() {
        popWindowUtil = new PopWindowUtil();
        // The popup content is inflated once with no parent, then handed to
        // PopWindowUtil.getPopupWindow along with the tapped row each time the popup opens.
        showView = LayoutInflater.from(this).inflate(R.layout.pop_clearcache, null);
        TextView mysetting_clear = (TextView) showView.findViewById(R.id.mysetting_clear);
        TextView mysetting_cancle = (TextView) showView.findViewById(R.id.mysetting_cancle);
        mysetting_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the confirm dialog appears, so only the dialog
                // remains on screen.
                popWindowUtil.dissmiss();
                dialog = DialogUtil.showMessageDialog(MySettingActivity.this, "您是否清除缓存？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming cleans both the external and the internal cache through
                        // ZwyDataManager, then closes the dialog; the second listener only closes
                        // it.
                        ZwyDataManager.cleanExternalCache(MySettingActivity.this);
                        ZwyDataManager.cleanInternalCache(MySettingActivity.this);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });
        mysetting_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowUtil.dissmiss();
            }
        });
    }

    //检查新版
    public void checkNew() {
        // The listener has two outcomes. onUpdateAvailable receives a result string, parses it
        // into an AppBean and asks the user, starting a download of its URL on acceptance.
        // onNoUpdateAvailable shows a short toast.
        PgyUpdateManager.register(this, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(String result) {
                // Declared final so the confirm listener below can read its download URL.
                final AppBean appBean = getAppBeanFromString(result);
                dialog = DialogUtil.showMessageDialog(MySettingActivity.this, "检测到新版本,是否更新?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadTask(MySettingActivity.this, appBean.getDownloadURL());
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onNoUpdateAvailable() {
                Toast.makeText(MySettingActivity.this, "当前没有最新版本", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Each web page action passes WebViewActivity a TYPE string and a CODE number. The pairs used
     * here are aboutus 2, protocol 3, function 4, help 5 and red 7.
     */
    public void aboutus() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TYPE", "aboutus");
        intent.putExtra("CODE", 2);
        startActivity(intent);
    }
    private void red() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TYPE", "red");
        intent.putExtra("CODE", 7);
        startActivity(intent);
    }

    public void function() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TYPE", "function");
        intent.putExtra("CODE", 4);
        startActivity(intent);
    }

    public void protocol() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TYPE", "protocol");
        intent.putExtra("CODE", 3);
        startActivity(intent);
    }

    public void help() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TYPE", "help");
        intent.putExtra("CODE", 5);
        startActivity(intent);
    }

    /**
     * Feedback opens its own activity and passes no extras.
     */
    public void feekback() {
        Intent intent = new Intent(this, FeekbackActivity.class);
        startActivity(intent);
    }
}
