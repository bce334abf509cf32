/*
 * Runs the home screen: a task list with an advertising gallery in its header, a sliding side menu
 * that opens account screens, a one-shot app-update prompt, and a call-support flow guarded by the
 * phone-call runtime permission. onCreate wires the views, and initView immediately requests the
 * task list. A successful, non-empty task response attaches the header and adapter, then requests
 * the ad list, whose gallery is placed inside that header. Most menu entries require a stored
 * phone and token that are both non-empty, and otherwise open the login screen. The support entry
 * goes through checkPermissions and onRequestPermissionsResult before the contact dialog can place
 * a call.
 */
package com.mirovan.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.app.View.AdGalleryHelper;
import com.mirovan.app.View.Advertising;
import com.mirovan.app.View.MySlidingMenu;
import com.mirovan.app.activity.CarCheck;
import com.mirovan.app.activity.EditDataActivity;
import com.mirovan.app.activity.LoginActivity;
import com.mirovan.app.activity.MyTaskActivity;
import com.mirovan.app.activity.MyWalletActivity;
import com.mirovan.app.activity.SetActivity;
import com.mirovan.app.activity.TaskDetailActivity;
import com.mirovan.app.adapter.TaksListAdapter;
import com.mirovan.app.dialog.ContactDialog;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.dialog.UpdateDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.model.TaskListBean;
import com.mirovan.app.model.UpdateInfo;
import com.mirovan.app.update.UpdateChecker;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, task-row taps and permission results, so every
 * callback lands in one of the methods below.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private MySlidingMenu id_menu;
    private RelativeLayout rela_my_money, rela_car_auth, rela_my_task, rela_set, rela_customer;
    private ImageView iv_slide, iv_flag;
    private RoundedImageView iv_head;
    /**
     * Task beans behind the list adapter; each successful task response clears and refills it. Row
     * positions are offset by one because of the list header.
     */
    List<TaskListBean> list = new ArrayList<TaskListBean>();
    /**
     * Ads for the header gallery, cleared and refilled on each successful ad response before a new
     * gallery helper is built from them.
     */
    List<Advertising> list_ad = new ArrayList<Advertising>();
    private ListView list_task;
    TaksListAdapter taksListAdapter;
    private TextView tv_edit;
    private TextView tv_user_name;
    private LoadDialog lodingDialog;
    private UpdateDialog updateDialog;
    PermissionDialog permissionDialog;
    private ContactDialog contactDialog;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as more than two seconds ago.
     */
    private long exitTime;
    /**
     * One shared request helper serves the update check, the task list and the ad list.
     */
    MainHttp http = new MainHttp();
    AdGalleryHelper mGalleryHelper;
    TaskListBean data_bean;
    Advertising data_ad;
    /**
     * Header row inflated against list_task without being attached. It is added to the list only
     * after tasks arrive, and the ad gallery is later placed in its inner rela_head_view.
     */
    RelativeLayout list_head_view;
    RelativeLayout rela_head_view;
    /**
     * Tracks whether the side menu is open, and each menu action flips it. Every entry passes
     * the current value to toggleMenu and then flips it.
     */
    private boolean flag_menu = false;
    /**
     * Download address from the last update response, kept in a field so the dialog's confirm
     * button can read it later.
     */
    private String mUrl;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Permissions that must be granted before the contact dialog may place a call.
     */
    protected String[] needPermissions = new String[]{
            Manifest.permission.CALL_PHONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        // initView must run first: it assigns list_task, which is the inflate parent on the next
        // line, and it already starts the task request. That request's callback uses
        // list_head_view, rela_head_view and taksListAdapter, which are only assigned after
        // initView returns.
        initView();
        list_head_view = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.list_head_item, list_task, false);
        rela_head_view = (RelativeLayout) list_head_view.findViewById(R.id.rela_list_head);
        taksListAdapter = new TaksListAdapter(this);
        //自动检查更新
        if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "update", "")) && Preference.getStringPreferences(this, "update", "").equals("true")) {
            // Resetting the flag to "false" before checking makes the update prompt one-shot. It
            // runs again only after something stores "true" under "update".
            Preference.saveStringPreferences(this, "update", "false");
            initEvent();
        }
    }

    /**
     * Finds the views, registers this activity as the click listener for the menu entries, the
     * slide button and the flag icon, and starts loading the task list.
     */
    private void initView() {
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        list_task = (ListView) findViewById(R.id.list_task);
        list_task.setOnItemClickListener(this);
        id_menu = (MySlidingMenu) findViewById(R.id.id_menu);
        iv_slide = (ImageView) findViewById(R.id.iv_slide);
        iv_slide.setOnClickListener(this);
        iv_head = (RoundedImageView) findViewById(R.id.iv_head);
        rela_my_money = (RelativeLayout) findViewById(R.id.rela_my_money);
        rela_my_money.setOnClickListener(this);
        rela_car_auth = (RelativeLayout) findViewById(R.id.rela_car_auth);
        rela_car_auth.setOnClickListener(this);
        rela_my_task = (RelativeLayout) findViewById(R.id.rela_my_task);
        rela_my_task.setOnClickListener(this);
        rela_set = (RelativeLayout) findViewById(R.id.rela_set);
        rela_set.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        rela_customer = (RelativeLayout) findViewById(R.id.rela_customer);
        rela_customer.setOnClickListener(this);
        TaskList();
        iv_flag = (ImageView) findViewById(R.id.iv_flag);
        iv_flag.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored value of exactly "0" selects the bundled head icon. A missing value is
        // null here, so it is passed on to the image loader as the image address.
        if (!"0".equals(Preference.getStringPreferences(this, "userImg", null))) {
            ImageLoader.getInstance().displayImage(Preference.getStringPreferences(this, "userImg", null), iv_head, MiroVanApp.options_head);
        } else {
            iv_head.setImageResource(R.mipmap.head_icon);
        }
        // Runs in onResume so a name or picture changed on another screen shows when the user
        // returns. An empty or missing name falls back to a fixed placeholder text.
        if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "userName", null))) {
            tv_user_name.setText(Preference.getStringPreferences(this, "userName", null));
        } else {
            tv_user_name.setText("未命名");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rela_my_money:
                // Logged-in check used by most entries: phone and token must both be non-empty.
                // When it fails, the login screen opens without toggling the menu, so flag_menu
                // keeps its value.
                if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "phone", "")) && !TextUtils.isEmpty(Preference.getStringPreferences(this, "token", ""))) {
                    id_menu.toggleMenu(flag_menu);
                    flag_menu = !flag_menu;
                    Intent walletIntent = new Intent(this, MyWalletActivity.class);
                    startActivity(walletIntent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rela_car_auth:
                if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "phone", "")) && !TextUtils.isEmpty(Preference.getStringPreferences(this, "token", ""))) {
                    id_menu.toggleMenu(flag_menu);
                    flag_menu = !flag_menu;
                    Intent carCheckIntent = new Intent(this, CarCheck.class);
                    startActivity(carCheckIntent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rela_my_task:
                if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "phone", "")) && !TextUtils.isEmpty(Preference.getStringPreferences(this, "token", ""))) {
                    id_menu.toggleMenu(flag_menu);
                    flag_menu = !flag_menu;
                    Intent myTaskIntent = new Intent(this, MyTaskActivity.class);
                    startActivity(myTaskIntent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rela_set:
                if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "phone", "")) && !TextUtils.isEmpty(Preference.getStringPreferences(this, "token", ""))) {
                    id_menu.toggleMenu(flag_menu);
                    flag_menu = !flag_menu;
                    Intent setIntent = new Intent(this, SetActivity.class);
                    startActivity(setIntent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rela_customer:
                // Contact support needs no login. The menu is closed first, and then the
                // permission check decides between the system prompt and the contact dialog.
                id_menu.toggleMenu(flag_menu);
                flag_menu = !flag_menu;
                checkPermissions(needPermissions);
                break;
            case R.id.tv_edit:
                if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "phone", "")) && !TextUtils.isEmpty(Preference.getStringPreferences(this, "token", ""))) {
                    id_menu.toggleMenu(flag_menu);
                    flag_menu = !flag_menu;
                    intent = new Intent(this, EditDataActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_slide:
                // The slide button and the flag icon only toggle the menu; the slide button also
                // logs the stored time and phone.
                L.e("time", "" + Preference.getStringPreferences(this, "time", ""));
                L.e("phone", "" + Preference.getStringPreferences(this, "phone", ""));
                id_menu.toggleMenu(flag_menu);
                flag_menu = !flag_menu;
                break;
            case R.id.iv_flag:
                id_menu.toggleMenu(flag_menu);
                flag_menu = !flag_menu;
                break;
        }
    }

    private void checkUpdate(final String url) {
        // Builds an UpdateInfo from the download address and hands its log text and URL to
        // UpdateChecker.showDialog on a new background thread. Any exception is printed and the
        // update is dropped.
        new Thread() {
            public void run() {
                UpdateInfo updateInfo = new UpdateInfo(url, 2, "测试更新");
                try {
                    UpdateChecker updateChecker = new UpdateChecker();
                    updateChecker.showDialog(MainActivity.this, updateInfo.getUpdateLog(), updateInfo.getDownloadUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    //*************BEGIN>>>>>>>>>>>>版本更新
    private void initEvent() {
        // Without a network connection only a toast is shown and no request is made.
        if (MiroVanApp.getInstance().isNetworkConnected()) {
            http.checkVersionUpdate(MiroVanApp.getInstance().getVersionCode(), new ResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    try {
                        int result = new JSONObject(data).optInt("code");
                        // The "data" object is read before the code is checked. A response with no
                        // object under "data" throws here, the catch prints it, and no dialog
                        // appears.
                        JSONObject object = new JSONObject(data).getJSONObject("data");
                        if (result == 200) {
                            mUrl = object.optString("apkUrl");
                            // An empty apkUrl, or the literal text "null", means there is no
                            // update, so no dialog is shown.
                            if (!TextUtils.isEmpty(mUrl) && !mUrl.equals("null")) {
                                updateDialog = new UpdateDialog(MainActivity.this);
                                updateDialog.setButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button toasts that the download is running,
                                        // starts checkUpdate with the stored URL, and closes the
                                        // dialog. The other button only closes it.
                                        T.showShort(MainActivity.this, "正在后台下载...");
                                        checkUpdate(mUrl);
                                        updateDialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateDialog.dismiss();
                                    }
                                });
                                updateDialog.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        } else {
            T.showShort(this, getResources().getString(R.string.connect_net));
        }
    }
    //*************END>>>>>>>>>>>>版本更新

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!TextUtils.isEmpty(Preference.getStringPreferences(MainActivity.this, "phone", "")) && !TextUtils.isEmpty(Preference.getStringPreferences(MainActivity.this, "token", ""))) {
            // position 0 is the list header
            if (position > 0 && !list.get(position - 1).getStatus().equals("1")) {
                Intent intent = new Intent(this, TaskDetailActivity.class);
                // TaskDetailActivity receives the task id and the material name as extras.
                intent.putExtra("task_id", list.get(position - 1).getTask_id());
                intent.putExtra("wuliao_name", list.get(position - 1).getWuliao_name());
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows the loading dialog, whose close icon can dismiss it early, then fetches tasks. The
     * dialog is stopped on success, on failure and when there is no network.
     */
    public void TaskList() {
        lodingDialog = new LoadDialog(MainActivity.this);
        lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lodingDialog.stopDialog();
            }
        });
        lodingDialog.show();
        if (MiroVanApp.getInstance().isNetworkConnected()) {
            http.taskList(new ResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    Log.e("data = ", data);
                    lodingDialog.stopDialog();
                    try {
                        int code = new JSONObject(data).optInt("code");
                        if (code == 200) {
                            JSONArray array = new JSONObject(data).getJSONArray("data");
                            // Refilling replaces the previous contents, so a second successful
                            // load never duplicates rows.
                            if (list != null && list.size() > 0) {
                                list.clear();
                            }
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    Log.e("data个数", "" + array.length());
                                    // Only items at level "0" become rows, and level "1" items are
                                    // skipped. For example, an array with levels 0, 1, 0 gives two
                                    // rows, at list positions 1 and 2 under the header.
                                    if (array.getJSONObject(i).optString("level").equals("0")) {
                                        data_bean = new TaskListBean(array.getJSONObject(i).optString("wuliaoImg"), array.getJSONObject(i).optString("wuliaoName"),
                                                array.getJSONObject(i).optString("timeUnitFee"), array.getJSONObject(i).optString("taskId"),
                                                array.getJSONObject(i).optString("wuliaoName"), array.getJSONObject(i).optString("status"), array.getJSONObject(i).optString("amountall"));
                                        list.add(data_bean);
                                    } else if (array.getJSONObject(i).optString("level").equals("1")) {
                                    }
                                }
                                // Header, adapter and ad loading happen only when the array is
                                // non-empty. An empty task response leaves the list without a
                                // header and never requests ads.
                                list_task.addHeaderView(list_head_view);
                                taksListAdapter.setList(list);
                                list_task.setAdapter(taksListAdapter);
                                AdTaskList();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    lodingDialog.stopDialog();
                }
            });
        } else {
            lodingDialog.stopDialog();
            T.showShort(this, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Fetches the ads and builds a gallery from them inside the list header. It is called only
     * from a non-empty task response, so rela_head_view is already inflated.
     */
    public void AdTaskList() {
        if (MiroVanApp.getInstance().isNetworkConnected()) {
            http.adTaskList(new ResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    Log.e("data = ", data);
                    try {
                        int code = new JSONObject(data).optInt("code");
                        if (code == 200) {
                            JSONArray array = new JSONObject(data).getJSONArray("data");
                            if (list_ad != null && list_ad.size() > 0) {
                                list_ad.clear();
                            }
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    Log.e("data个数", "" + array.length());
                                    // Every item becomes an ad, with no level filter; missing
                                    // fields come back from optString as empty strings.
                                    data_ad = new Advertising(array.getJSONObject(i).optString("imgSrc"), array.getJSONObject(i).optString("link"),
                                            array.getJSONObject(i).optString("title"));
                                    list_ad.add(data_ad);
                                }
                                mGalleryHelper = new AdGalleryHelper(MainActivity.this, list_ad, 3000);  //内容，自动翻页时间间隔
                                // Each successful response builds a new gallery helper and adds
                                // its layout to rela_head_view.
                                rela_head_view.addView(mGalleryHelper.getLayout());
                                //启动自动切换
                                if (list_ad.size() > 1) {
                                    mGalleryHelper.startAutoSwitch();     //始自动切换
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        } else {
            T.showShort(this, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Entry point of the support-call flow: it either asks the system for the permissions still
     * missing, or shows the contact dialog directly.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        L.e("needRequestPermissonList", "" + needRequestPermissonList.size());
        // When any permission still needs requesting, the system prompt is shown, and the contact
        // dialog follows once it is granted.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        } else {
            //如果有权限
            contactDialog = new ContactDialog(MainActivity.this);
            contactDialog.setButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runtime permissions exist from API 23 (M). On those versions the permission
                    // is checked again at click time, and no call is made if it is not granted.
                    // Older versions place the call directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
                        if (hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:4000000000"));
                            startActivity(callIntent);
                        }
                    } else {    //系统低于6.0直接执行
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:4000000000"));
                        startActivity(callIntent);
                    }
                    // The dialog is dismissed after the confirm button whether or not a call was
                    // started.
                    contactDialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    contactDialog.dismiss();
                }
            });
            contactDialog.show();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed when it is not granted, or when the system says a rationale
        // should be shown for it. For example, with CALL_PHONE granted and no rationale pending,
        // the list is empty and the contact dialog opens.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            L.e("checkSelfPermission", "" + ContextCompat.checkSelfPermission(this, perm));
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            L.e("results =", "" + grantResults[i]);
        }
        // Returns false on the first result that is not PERMISSION_GRANTED. An empty results array
        // counts as all granted.
        for (int result : grantResults) {
            L.e("result", "" + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                L.e("return", "" + result);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.e("requestCode = ", "" + requestCode);
        if (requestCode == PERMISSON_REQUESTCODE) {
            // A denial opens the explanation dialog that leads to the app settings screen. On
            // success the same check runs again, which shows the contact dialog once nothing is
            // left to request.
            if (!verifyPermissions(grantResults)) {
                L.e("授权：", "失败");
                showMissingPermissionDialog();
            } else {
                checkPermissions(permissions);
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The explanation dialog's confirm button opens the system settings for this app, and its
        // other button only closes the dialog.
        permissionDialog = new PermissionDialog(MainActivity.this);
        permissionDialog.tv_title2.setText("是否允许拨打电话？");
        permissionDialog.setButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
                permissionDialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionDialog.dismiss();
            }
        });
        permissionDialog.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        // Opens the app-details screen for this package, where the user can grant the permission
        // by hand after denying the system prompt.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Two-step exit: the first back press shows a toast and records the time. A second press
     * within 2000 ms closes all tracked activities and ends the process. For example, presses at
     * 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only show the toast again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(MainActivity.this);
                System.exit(0);
            }
        }
        // The back key returns true for both its down and up events, so the default back handling
        // never closes this screen.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
