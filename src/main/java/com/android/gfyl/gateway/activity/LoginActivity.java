/*
 * Checks the two fields and sends the login through LoginModel. On success it saves the token,
 * user id, the whole login answer, a logged-in flag and the typed name and password in SpfManager,
 * then registers push and opens MainActivity. The saved name and password are put back into the
 * fields the next time this screen opens.
 */
package com.android.gfyl.gateway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.api.LoginModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.entity.LoginBean;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.library.view.UIProgressView;
import com.google.gson.Gson;

/**
 * Login with user name and password; a successful answer is kept in SpfManager and opens the main
 * screen.
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener {
    private EditText login_name;
    private EditText login_pwd;
    private UIProgressView uiProgressView;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        // There is no screen to go back to from login, so the back arrow is hidden.
        findViewById(R.id.title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_name)).setText("登录");

        login_name = findViewById(R.id.login_name);
        login_pwd = findViewById(R.id.login_pwd);
        // Prefilled from what the last successful login saved.
        login_name.setText(SpfManager.getSpfManager().getUserName());
        login_pwd.setText(SpfManager.getSpfManager().getPwd());
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.login_btn) {
            return;
        }
        // The name is trimmed, but the password is used exactly as typed, spaces included.
        final String name = login_name.getText().toString().trim();
        final String pwd = login_pwd.getText().toString();
        // Checks stop at the first empty field, so only one toast shows.
        if (CommonUtils.isNull(name)) {
            Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isNull(pwd)) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        uiProgressView = new UIProgressView(this, UIProgressView.TYPE_MESSAGE);
        uiProgressView.show();
        LoginModel.getIns().login(name, pwd).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object o) {
                uiProgressView.dismiss();
                Gson gson = new Gson();
                // A Gson round trip turns the untyped answer into a LoginBean.
                LoginBean loginBean = gson.fromJson(gson.toJson(o), LoginBean.class);
                SpfManager spfManager = SpfManager.getSpfManager();
                spfManager.setToken(loginBean.getToken());
                spfManager.setUserId(loginBean.getUserId());
                spfManager.setLoginBean(loginBean);
                // MainActivity.initView tests this flag. It is set only after the token and user
                // data are stored.
                spfManager.setState(true);
                // The values saved are the ones that were sent, captured as final locals before
                // the request, not whatever the fields hold now.
                spfManager.setUserName(name);
                spfManager.setPwd(pwd);
                CommonUtils.registerPush(loginBean.getUserId(), LoginActivity.this);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes login from the back stack, so pressing back on the main screen
                // does not return here.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                uiProgressView.dismiss();
            }
        });
    }
}
