package cn.com.peltetix.htapad.imeiPlayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.IOException;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.utils.VV8Utils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks for the NAS password and logs in to the NAS at the "ip" extra the way NASFragment does
 * (time and sign_key = MD5(time + secret)). The secret is the password's hash as ConfigFragment
 * keeps it, MD5(password + its key); a right password's secret is kept under NASUSER_PASSKEY and
 * the activity returns RESULT_OK with the "token"; a wrong one shows the failure and stays.
 */
public class NASLoginActivity extends Activity {

    /** ConfigFragment's key for NAS passwords. */
    private static final String COM = "NAS_SECRET_PLACEHOLDER";

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private String ip;
    private EditText etPass;
    private TextView tvMessage;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_login);
        ip = getIntent().getStringExtra("ip");
        etPass = (EditText) findViewById(R.id.et_nas_pass);
        tvMessage = (TextView) findViewById(R.id.tv_nas_login_msg);
        btnLogin = (Button) findViewById(R.id.btn_nas_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = etPass.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    tvMessage.setText(R.string.nas_login_empty);
                } else {
                    login(pass);
                }
            }
        });
        findViewById(R.id.btn_nas_login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void login(String password) {
        final String pass = VV8Utils.MD5Helper(password + COM);
        btnLogin.setEnabled(false);
        String stime = String.valueOf(System.currentTimeMillis());
        RequestBody body = new FormBody.Builder()
                .add("time", stime)
                .add("sign_key", VV8Utils.MD5Helper(stime + pass))
                .build();
        Request request = new Request.Builder().url("http://" + ip + NASFragment.NAS_LOGIN_URL).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showFailure(getString(R.string.nas_login_network));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int result = json.getInt("result");
                    if (result == 0) {
                        SharedPreferences.Editor edit = MyApplication.getInstance().mPref.edit();
                        edit.putString(NASFragment.NASUSER_PASSKEY, pass);
                        edit.commit();
                        Intent data = new Intent();
                        data.putExtra("token", json.getString("token"));
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (result == 1) {
                        showFailure(getString(R.string.nas_login_time));
                    } else {
                        showFailure(json.optString("message", getString(R.string.nas_login_failed)));
                    }
                } catch (Exception e) {
                    showFailure(getString(R.string.nas_login_failed));
                }
            }
        });
    }

    private void showFailure(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(true);
                tvMessage.setText(message);
            }
        });
    }
}
