/*
 * Registration form. On button press it checks that the two passwords match, builds a RegisterInfo
 * from the trimmed fields, lets RegisterInfo.checkParams validate it, and only then calls the
 * SDK's registerUser. Local validation codes and SDK failure codes are both turned into text by
 * ZhErr2EnErr and shown through a Handler-backed toast. A successful registration closes the
 * screen.
 */
package com.dramevik.lawcase.snapo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.snapo.utils.ZhErr2EnErr;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.beans.RegisterInfo;

public class RegisterActivity extends Activity {
    private EditText etUserName, etPsw, etPsw2, etPhoneOrEmail, etAge, etSex;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        View iconBack = findViewById(R.id.left_icon);
        iconBack.setVisibility(View.VISIBLE);

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etUserName = findViewById(R.id.edt_account);
        etPsw = findViewById(R.id.edt_pwd);
        etPsw2 = findViewById(R.id.edt_confirm_pwd);
        etPhoneOrEmail = findViewById(R.id.edt_phone);
        etAge = findViewById(R.id.edt_age);
        etSex = findViewById(R.id.edt_sex);
        btnRegister = findViewById(R.id.btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("RegisterActivity", "register----");
                // Both fields are compared after trimming, so passwords that differ only in
                // surrounding spaces count as equal. A mismatch stops before RegisterInfo is
                // built.
                if (!getEditText(etPsw).equals(getEditText(etPsw2))) {
                    ToastText(getString(R.string.two_password_inconsistent));
                    return;
                }
                RegisterInfo info = new RegisterInfo();
                info.userName = getEditText(etUserName);
                info.password = getEditText(etPsw);
                if (getEditText(etPhoneOrEmail).contains("@")) {
                    info.email = getEditText(etPhoneOrEmail);
                } else {
                    info.phone = getEditText(etPhoneOrEmail);
                }
                // Empty age becomes 0 and non-numeric text becomes -1 (see getInt), so range
                // checks are left to checkParams.
                info.age = getInt(getEditText(etAge));
                // "女" or "female" maps to "2". Anything else, including empty input, maps to "1".
                info.sex = getSexValue(getEditText(etSex));

                // Only 30010 leads to registerUser. 30011 to 30016 are copied to errId and shown
                // as text. Any other value leaves errId at -1, so the press shows nothing.
                int retVal = info.checkParams();
                int errId = -1;
                switch (retVal) {
                    case 30010:
                        EcgOpenApiHelper.getInstance().registerUser(info, mRegisterCallback);
                        break;
                    case 30011:
                        errId = 30011;
                        break;
                    case 30012:
                        errId = 30012;
                        break;
                    case 30013:
                        errId = 30013;
                        break;
                    case 30014:
                        errId = 30014;
                        break;
                    case 30015:
                        errId = 30015;
                        break;
                    case 30016:
                        errId = 30016;
                        break;
                    default:
                        break;
                }
                if (errId != -1) {
                    ToastText(ZhErr2EnErr.internationaInfo(errId));
                }
            }
        });

    }

    EcgOpenApiCallback.RegisterCallback mRegisterCallback = new EcgOpenApiCallback.RegisterCallback() {
        @Override
        public void registerOk() {
            ToastText(getString(R.string.register_success));
            finish();
        }

        @Override
        public void registerFailed(RegisterErr errInfo) {
            ToastText(getString(R.string.register_fail) + ZhErr2EnErr.internationaInfo(errInfo.getCode()));
        }
    };

    /**
     * Exact, case-sensitive match on the trimmed text, so "Female" or "FEMALE" fall through to
     * MALE.
     */
    private String getSexValue(String sex) {
        if (sex.equals("女") || sex.equals("female")) {
            return RegisterInfo.FAMALE;
        } else {
            return RegisterInfo.MALE;
        }
    }

    private String getEditText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Returns 0 for empty text and -1 for anything Integer.parseInt rejects, such as "abc" or
     * "99999999999" (beyond int range). "25" gives 25.
     */
    private int getInt(String intString) {
        if (emptyString(intString)) {
            return 0;
        }
        int result = -1;
        try {
            result = Integer.parseInt(intString);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * True for null or zero-length text; whitespace-only input has already been trimmed to empty
     * by getEditText.
     */
    private boolean emptyString(String string) {
        if (string == null) {
            return true;
        }
        if (string.equals("")) {
            return true;
        }
        return false;
    }

    static final int TOAST_TEXT = 10002;
    /**
     * No Looper is given, so the handler binds to the looper of the constructing thread, the main
     * thread where Android creates activities. Null text is dropped.
     */
    Handler displayMessage = new Handler() {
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
     * Queues the text rather than toasting directly, so the SDK callbacks above can call it.
     */
    public void ToastText(String msg) {
        Message smsg = displayMessage.obtainMessage(TOAST_TEXT, msg);
        smsg.sendToTarget();
    }

}
