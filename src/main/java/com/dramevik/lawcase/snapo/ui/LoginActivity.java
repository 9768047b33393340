/*
 * Login screen for the EcgOpenApiHelper account. The auto-login box shows and writes the SDK's
 * auto-login flag. The login button sends the trimmed account and password to the SDK with
 * loginCallback, and the register button opens RegisterActivity. On success a XindianActivity is
 * started only if XindianActivity.instance is null, then this screen closes; on failure the SDK
 * error code is turned into text by ZhErr2EnErr. Toasts go through a main-looper Handler, so the
 * callbacks can post them from any thread.
 */
package com.dramevik.lawcase.snapo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.dramevik.lawcase.snapo.utils.ZhErr2EnErr;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.beans.LoginErr;

public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText mAccountEdt, mPwdEdt;
    private CheckBox mAutoLoginCB;
    private Button mLoginBtn, mRegisterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAccountEdt = findViewById(R.id.edt_account);
        mPwdEdt = findViewById(R.id.edt_pwd);
        mAutoLoginCB = findViewById(R.id.cb_auto_login);
        mLoginBtn = findViewById(R.id.btn_login);
        mRegisterBtn = findViewById(R.id.btn_register);

        // The box is set before its listener is attached, so showing the stored flag does not call
        // setAutoLogin.
        mAutoLoginCB.setChecked(EcgOpenApiHelper.getInstance().isAutoLogin());

        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        mAutoLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EcgOpenApiHelper.getInstance().setAutoLogin(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String account = getEditText(mAccountEdt);
                String pwd = getEditText(mPwdEdt);
                // No local empty-field check: the SDK gets the strings with surrounding spaces
                // removed, and the answer comes back through loginCallback.
                EcgOpenApiHelper.getInstance().login(account, pwd, loginCallback);
                break;
            case R.id.btn_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private String getEditText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /********************* 登录回调 ******************************************************/

    EcgOpenApiCallback.LoginCallback loginCallback = new EcgOpenApiCallback.LoginCallback() {
        @Override
        public void loginOk() {
            ToastText(getString(R.string.login_success));
            // instance is null after a logout from SettingFragment. If a main screen is still
            // recorded, finishing this one returns to it instead of starting a second one.
            if (XindianActivity.instance == null) {
                startActivity(new Intent(LoginActivity.this, XindianActivity.class));
            }
            finish();
        }

        @Override
        public void loginFailed(LoginErr errInfo) {
            ToastText(getString(R.string.login_fail) + ZhErr2EnErr.internationaInfo(errInfo.getCode()));
        }
    };

    /********************* Default ******************************************************/

    static final int TOAST_TEXT = 10002;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sent the
     * message; null text is dropped.
     */
    Handler displayMessage = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TOAST_TEXT) {
                String msgs = (String) msg.obj;
                if (msgs != null) {
                    Toast.makeText(getBaseContext(), msgs, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Queues the text as a TOAST_TEXT message instead of calling Toast directly, so the SDK
     * callbacks can use it.
     */
    public void ToastText(String msg) {
        Message smsg = displayMessage.obtainMessage(TOAST_TEXT, msg);
        smsg.sendToTarget();
    }
}
