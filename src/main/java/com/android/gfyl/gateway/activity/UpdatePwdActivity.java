/*
 * Changes the signed-in user's password. initView shows the account passed in the "account" extra,
 * or a fixed label without one, and wires a clear button to each of the three password fields.
 * Submitting checks the inputs in a fixed order and stops at the first failure with a toast. Only
 * after every check passes does it show a progress dialog and call MineModel.changePassword. On
 * success the new password is also saved through SpfManager and the screen closes; on error only
 * the dialog is dismissed, so the user can retry.
 */
package com.android.gfyl.gateway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.api.MineModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.library.view.UIProgressView;

public class UpdatePwdActivity extends BasicActivity implements View.OnClickListener {
    private EditText pwd_old;
    private EditText pwd_new;
    private EditText pwd_new_again;
    private ImageView pwd_old_clear;
    private ImageView pwd_new_clear;
    private ImageView pwd_new_again_clear;
    Button login_btn;
    private TextView pwd_number;

    private UIProgressView uiProgressView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);

        // Fallback label shown when the caller passes no "account" extra.
        String account="工号";
        if(getIntent().hasExtra("account")){
            account=getIntent().getStringExtra("account");
        }

        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("修改密码");

        pwd_number= findViewById(R.id.pwd_number);
        pwd_old= findViewById(R.id.pwd_old);
        pwd_new= findViewById(R.id.pwd_new);
        pwd_new_again= findViewById(R.id.pwd_new_again);
        pwd_old_clear= findViewById(R.id.pwd_old_clear);
        pwd_old_clear.setOnClickListener(this);
        pwd_new_clear= findViewById(R.id.pwd_new_clear);
        pwd_new_clear.setOnClickListener(this);
        pwd_new_again_clear= findViewById(R.id.pwd_new_again_clear);
        pwd_new_again_clear.setOnClickListener(this);

        login_btn= findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        ((TextView) findViewById(R.id.pwd_number)).setText(account);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.pwd_old_clear:
                pwd_old.setText("");
                break;
            case R.id.pwd_new_clear:
                pwd_new.setText("");
                break;
            case R.id.pwd_new_again_clear:
                pwd_new_again.setText("");
                break;

            case R.id.login_btn:
                // Checks run in order and the first failure returns without a request, e.g. old
                // filled, new "a" and confirmation "b" reach the mismatch toast.
                if(CommonUtils.isNull(pwd_old.getText().toString())){
                    Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(CommonUtils.isNull(pwd_new.getText().toString())){
                    Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(CommonUtils.isNull(pwd_new_again.getText().toString())){
                    Toast.makeText(this, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!pwd_new.getText().toString().equals(pwd_new_again.getText().toString())){
                    Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new dialog is made on each submit and kept in the field so both callbacks can
                // dismiss it.
                uiProgressView = new UIProgressView(this, UIProgressView.TYPE_MESSAGE);
                uiProgressView.show();
                // The confirmation is sent too; by this point it equals the new password.
                MineModel.getIns().changePassword(pwd_old.getText().toString(),
                        pwd_new.getText().toString(),pwd_new_again.getText().toString())
                        .subscribe(new DefaultNewSubscriber<Object>() {
                            @Override
                            public void _onNext(Object o) {
                                Toast.makeText(UpdatePwdActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                // The locally stored password is updated only after the server
                                // accepts the change, so it matches the new server-side one.
                                SpfManager.getSpfManager().setPwd(pwd_new.getText().toString());
                                uiProgressView.cancel();
                                finish();
                            }
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                uiProgressView.cancel();
                            }
                        });
                break;
        }
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_updata_pwd;
    }
}
