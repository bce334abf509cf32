/*
 * Edits the user's shipping contact, which is made of a name, a phone number, a region picked from
 * a dialog and a free-text detail line. The form is filled first from cached preferences;
 * getAddress then fetches the server copy, overwrites fields that differ and refreshes the cache.
 * The region and the detail are stored as one string joined by a single space, and both loading
 * paths split it at the first space. Submitting validates the form and sends it through
 * adjustAddress, which closes the screen on code 200; both requests send the user to LoginActivity
 * on the failure codes 401, 4001 and 4002.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.city.AdressDialog;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.http.MainHttp;
import com.mirovan.app.http.ResponseHandler;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.Preference;
import com.mirovan.app.utils.T;
import com.mirovan.app.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */

public class ReceiveAddress extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_contact;
    private RelativeLayout rela_contact;
    private EditText et_phone;
    private RelativeLayout rela_phone;
    private TextView tv_city;
    private RelativeLayout rela_city;
    private EditText et_detail_address;
    private RelativeLayout rela_detail_address;
    private TextView tv_commit;
    /**
     * Shared by both requests; each request also replaces lodingDialog with a new LoadDialog.
     */
    MainHttp http = new MainHttp();
    private LoadDialog lodingDialog;
    /**
     * Held in a field so the confirm listener can read the picked province, city and town.
     */
    private AdressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_address);
        AppManager.getAppManager().addActivity(this);
        initView();
        // Runs after initView so server values can overwrite the cached ones already shown.
        getAddress(Preference.getStringPreferences(this, "phone", ""), Preference.getStringPreferences(this, "token", ""));
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收货地址");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_contact = (EditText) findViewById(R.id.et_contact);
        rela_contact = (RelativeLayout) findViewById(R.id.rela_receive_address);
        et_phone = (EditText) findViewById(R.id.et_phone);
        rela_phone = (RelativeLayout) findViewById(R.id.rela_phone);
        tv_city = (TextView) findViewById(R.id.tv_city);
        rela_city = (RelativeLayout) findViewById(R.id.rela_city);
        et_detail_address = (EditText) findViewById(R.id.et_detail_address);
        rela_detail_address = (RelativeLayout) findViewById(R.id.rela_detail_address);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        rela_city.setOnClickListener(this);

        // Values cached by getAddress; empty ones are skipped so the layout's own text stays in
        // place.
        if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "userNames", ""))) {
            et_contact.setText(Preference.getStringPreferences(this, "userNames", ""));
        }
        if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "userPhone", ""))) {
            et_phone.setText(Preference.getStringPreferences(this, "userPhone", ""));
        }
        if (!TextUtils.isEmpty(Preference.getStringPreferences(this, "address", ""))) {
            // Splits at the first space: "A B C" puts "A" in tv_city and "B C" in the detail
            // field. Without a space, the whole value goes to tv_city and the detail field is left
            // untouched.
            if (Preference.getStringPreferences(this, "address", "").contains(" ")) {
                tv_city.setText(Preference.getStringPreferences(this, "address", "").substring(0, Preference.getStringPreferences(this, "address", "").indexOf(" ")));
                et_detail_address.setText(Preference.getStringPreferences(this, "address", "").substring(Preference.getStringPreferences(this, "address", "").indexOf(" ") + 1));
            } else {
                tv_city.setText(Preference.getStringPreferences(this, "address", ""));
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rela_city:
                // The dialog always opens on this fixed initial city, not on the current tv_city
                // value.
                showAdressDialog("上海市");
                break;
            case R.id.tv_commit:
                // Checks run in this order and stop at the first failure, so the phone format
                // check runs only once every field is filled.
                if (TextUtils.isEmpty(et_contact.getText().toString())) {
                    T.showShort(this, "请输入联系人！");
                } else if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    T.showShort(this, "请输入手机号码！");
                } else if (TextUtils.isEmpty(tv_city.getText().toString())) {
                    T.showShort(this, "请输入地址！");
                } else if (TextUtils.isEmpty(et_detail_address.getText().toString())) {
                    T.showShort(this, "请输入详细地址！");
                } else if (!Util.judgePhoneNums(et_phone.getText().toString())) {
                    T.showShort(this, "您输入的手机号码不正确！");
                } else {
                    // The stored phone is sent as userId. City and detail are joined with one
                    // space, matching the split used when the address is read back.
                    adjustAddress(Preference.getStringPreferences(this, "token", ""), Preference.getStringPreferences(this, "phone", ""),
                            et_phone.getText().toString(), et_contact.getText().toString(), tv_city.getText().toString() + " " + et_detail_address.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public void showAdressDialog(String city) {
        L.e("城市", city);
        dialog = new AdressDialog(ReceiveAddress.this, city)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        dialog.setConfim(new AdressDialog.confirmListener() {
            @Override
            public void onClick() {
                // When the province and city names are equal, the name is written once. The parts
                // are joined without separators, so as long as they hold no spaces, the first
                // space in the saved address still marks the end of the city part.
                if (dialog.getprovince().equals(dialog.getAdress())) {
                    tv_city.setText(dialog.getprovince() + dialog.gettown());
                } else {
                    tv_city.setText(dialog.getprovince() + dialog.getAdress() + dialog.gettown());
                }

            }
        });
        dialog.show();
    }

    public void getAddress(String phone, String token) {
        lodingDialog = new LoadDialog(this);
        // The close icon dismisses the dialog without cancelling the request; the response
        // handlers also call stopDialog.
        lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lodingDialog.stopDialog();
            }
        });
        lodingDialog.show();

        // When offline, the dialog closes at once and a toast is shown; no request is made.
        if (MiroVanApp.getInstance().isNetworkConnected()) {
            http.getAddress(phone, token, new ResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    lodingDialog.stopDialog();
                    Log.e("data = ", data);
                    try {
                        // Any code other than 200 leaves the form and the cache unchanged, with no
                        // message to the user.
                        if (new JSONObject(data).optInt("code") == 200) {
                            JSONObject jb = new JSONObject(data).getJSONObject("data");
                            // A field is overwritten only if the server value is non-empty and
                            // differs from the cached one, which initView has already shown.
                            if (!TextUtils.isEmpty(jb.optString("userName")) && !jb.optString("userName").equals(Preference.getStringPreferences(ReceiveAddress.this, "userNames", ""))) {
                                et_contact.setText(jb.optString("userName"));
                            }
                            if (!TextUtils.isEmpty(jb.optString("userPhone")) && !jb.optString("userPhone").equals(Preference.getStringPreferences(ReceiveAddress.this, "userPhone", ""))) {
                                et_phone.setText(jb.optString("userPhone"));
                            }
                            if (!TextUtils.isEmpty(jb.optString("address")) && !jb.optString("address").equals(Preference.getStringPreferences(ReceiveAddress.this, "address", ""))) {
                                if (jb.optString("address").contains(" ")) {
                                    tv_city.setText(jb.optString("address").substring(0, jb.optString("address").indexOf(" ")));
                                    // Uses the same first-space split as initView, but here a
                                    // value without a space also clears the detail field.
                                    et_detail_address.setText(jb.optString("address").substring(jb.optString("address").indexOf(" ") + 1));
                                } else {
                                    tv_city.setText(jb.optString("address"));
                                    et_detail_address.setText("");
                                }

                            }
                            // The cache is written even for empty values; optString gives "" for a
                            // missing key, so a missing field clears its cached copy.
                            Preference.saveStringPreferences(ReceiveAddress.this, "userNames", jb.optString("userName"));
                            Preference.saveStringPreferences(ReceiveAddress.this, "userPhone", jb.optString("userPhone"));
                            Preference.saveStringPreferences(ReceiveAddress.this, "address", jb.optString("address"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String data) {
                    lodingDialog.stopDialog();
                    // 401 opens the login screen without a toast. The chain below is separate, but
                    // one string can match only one code, so at most one branch runs. Any other
                    // failure string only closes the dialog.
                    if (data.equals("401")) {
                        Intent intent = new Intent(ReceiveAddress.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    if (data.equals("4001")) {
                        T.showShort(ReceiveAddress.this, "登录已失效");
                        Intent intent = new Intent(ReceiveAddress.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (data.equals("4002")) {
                        T.showShort(ReceiveAddress.this, "请先登录");
                        Intent intent = new Intent(ReceiveAddress.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            lodingDialog.stopDialog();
            T.showShort(this, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Sends the edited contact; the token comes first here, unlike getAddress. On code 200 the
     * screen closes without updating the cached preferences, so the next getAddress call refreshes
     * them from the server.
     */
    public void adjustAddress(String token, String userId, String receivingPhone, String receivingUserName, String receivingAddress) {
        lodingDialog = new LoadDialog(this);
        lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lodingDialog.stopDialog();
            }
        });
        lodingDialog.show();

        if (MiroVanApp.getInstance().isNetworkConnected()) {
            http.adjustAddress(token, userId, receivingPhone, receivingUserName, receivingAddress, new ResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    lodingDialog.stopDialog();
                    Log.e("data = ", data);
                    try {
                        // Any other code keeps the screen open with the user's edits and shows no
                        // message.
                        if (new JSONObject(data).optInt("code") == 200) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String data) {
                    lodingDialog.stopDialog();
                    // Same failure handling as getAddress: each listed code opens LoginActivity
                    // and finishes this screen, and 4001 and 4002 also show a toast.
                    if (data.equals("401")) {
                        Intent intent = new Intent(ReceiveAddress.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (data.equals("4001")) {
                        T.showShort(ReceiveAddress.this, "登录已失效");
                        Intent intent = new Intent(ReceiveAddress.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (data.equals("4002")) {
                        T.showShort(ReceiveAddress.this, "请先登录");
                        Intent intent = new Intent(ReceiveAddress.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            // When offline, no request is sent; the dialog closes and the shared no-network string
            // from resources is shown.
            lodingDialog.stopDialog();
            T.showShort(this, getResources().getString(R.string.connect_net));
        }

    }
}
