/*
 * Withdrawal screen fed by three Intent extras: the bound account, the available amount and the
 * customer name. On submit it checks both fields. It then calls bindAccount, whose success leads
 * into applyCash, or calls applyCash directly when the entered account equals the bound one. Each
 * request shows its own LoadDialog and checks connectivity first. A successful withdrawal closes
 * the screen, and every failure passes the server code to failure, which sends login errors to
 * LoginActivity and maps amount errors to specific toasts.
 */
package com.mirovan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;

/**
 * 申请提现：绑定支付宝账号（未绑定或已修改时），再提交提现金额
 */
public class ApplyCashActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_cust_name;
    private EditText et_ali_account;
    private TextView tv_amount;
    private EditText et_cash_amount;
    private TextView tv_commit;
    private LoadDialog lodingDialog;
    /**
     * Used for both requests; each call supplies its own ResponseHandler.
     */
    MainHttp http = new MainHttp();
    /**
     * The account the server is known to hold. It is compared with the input on submit and updated
     * after a successful bind.
     */
    private String ali_account;
    private String amount;
    private String custName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_cash);
        AppManager.getAppManager().addActivity(this);
        // If this extra is missing or is the text "null", no typed account can equal it, so the
        // first submit always binds before withdrawing.
        ali_account = getIntent().getStringExtra("ali_account");
        amount = getIntent().getStringExtra("amount");
        custName = getIntent().getStringExtra("custName");
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("申请提现");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_cust_name = (TextView) findViewById(R.id.tv_cust_name);
        et_ali_account = (EditText) findViewById(R.id.et_ali_account);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        et_cash_amount = (EditText) findViewById(R.id.et_cash_amount);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

        tv_cust_name.setText(custName);
        // 服务器的 zfbId 为 null 时 optString 给出 "null"，当作未绑定
        et_ali_account.setText("null".equals(ali_account) ? "" : ali_account);
        // An empty or missing amount shows as "0元".
        tv_amount.setText((TextUtils.isEmpty(amount) ? "0" : amount) + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                // Both inputs are trimmed, so an entry of only spaces counts as empty.
                String account = et_ali_account.getText().toString().trim();
                String cash = et_cash_amount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    T.showShort(this, "请输入支付宝账号！");
                } else if (TextUtils.isEmpty(cash)) {
                    T.showShort(this, "请输入提现金额！");
                } else if (!account.equals(ali_account)) {
                    // 未绑定或修改了账号：先绑定，成功后再提现
                    bindAccount(account, cash);
                } else {
                    applyCash(cash);
                }
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        // A new dialog per request. lodingDialog points at the newest one, and the callbacks below
        // stop that one.
        lodingDialog = new LoadDialog(this);
        lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lodingDialog.stopDialog();
            }
        });
        lodingDialog.show();
    }

    public void bindAccount(final String account, final String cash) {
        showLoading();
        // Checked after showLoading, so the offline branch has to stop the dialog it has just
        // opened.
        if (MiroVanApp.getInstance().isNetworkConnected()) {
            // Token and phone come from saved preferences and default to empty strings when not
            // stored.
            http.bindAccount(Preference.getStringPreferences(this, "token", ""), Preference.getStringPreferences(this, "phone", ""),
                    account, new ResponseHandler() {
                        @Override
                        public void onSuccess(String data) {
                            lodingDialog.stopDialog();
                            Log.e("data = ", data);
                            // Recording the new account before applyCash means a later submit with
                            // the same account skips binding, even if this withdrawal fails.
                            ali_account = account;
                            // The bind dialog is stopped first because applyCash opens its own.
                            applyCash(cash);
                        }

                        @Override
                        public void onFailure(String data) {
                            lodingDialog.stopDialog();
                            failure(data, "支付宝账号绑定失败");
                        }
                    });
        } else {
            lodingDialog.stopDialog();
            T.showShort(this, getResources().getString(R.string.connect_net));
        }
    }

    public void applyCash(String cash) {
        showLoading();
        if (MiroVanApp.getInstance().isNetworkConnected()) {
            http.applyCash(Preference.getStringPreferences(this, "token", ""), Preference.getStringPreferences(this, "phone", ""),
                    cash, new ResponseHandler() {
                        @Override
                        public void onSuccess(String data) {
                            lodingDialog.stopDialog();
                            Log.e("data = ", data);
                            T.showShort(ApplyCashActivity.this, "提现申请已提交");
                            // Finishing returns to the previous screen once the request is
                            // accepted.
                            finish();
                        }

                        @Override
                        public void onFailure(String data) {
                            lodingDialog.stopDialog();
                            failure(data, "提现申请失败");
                        }
                    });
        } else {
            lodingDialog.stopDialog();
            T.showShort(this, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * data is the server's result code as a string. The two login codes also finish this screen,
     * while the amount codes leave it open so the user can correct the amount.
     */
    private void failure(String data, String message) {
        // 4001/4002 转到登录页，与其他页面相同
        if (data.equals("4001")) {
            T.showShort(ApplyCashActivity.this, "登录已失效");
            Intent intent = new Intent(ApplyCashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (data.equals("4002")) {
            T.showShort(ApplyCashActivity.this, "请先登录");
            Intent intent = new Intent(ApplyCashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (data.equals("302")) {
            // 服务器只收大于0的整数元
            T.showShort(ApplyCashActivity.this, "提现金额必须为大于0的整数！");
        } else if (data.equals("303")) {
            T.showShort(ApplyCashActivity.this, "提现金额不能大于可提现金额！");
        } else {
            T.showShort(ApplyCashActivity.this, message);
        }
    }
}
