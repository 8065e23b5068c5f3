/*
 * Edits the user's profile. initView starts getUserInfo, whose reply fills a read-only name and
 * editable phone and address fields, and a failed load shows a toast and closes the screen.
 * Submitting copies the two edited fields into the loaded userInfo and sends the whole object with
 * changeUserInfo behind a progress dialog. Success closes the screen, while failure only dismisses
 * the dialog.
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
import com.android.gfyl.gateway.entity.UserInfo;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.view.UIProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class UpdateUserActivity extends BasicActivity implements View.OnClickListener {
    private TextView name;
    private EditText phone;
    private EditText address;
    private ImageView phone_clear;
    private ImageView address_clear;
    Button login_btn;

    private UIProgressView uiProgressView;
    /**
     * Starts as an empty object so a submit made before the load finishes still has something to
     * send; the loaded profile replaces it.
     */
    UserInfo userInfo = new UserInfo();

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);

        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("修改个人信息");

        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        phone_clear = findViewById(R.id.phone_clear);
        phone_clear.setOnClickListener(this);
        address_clear = findViewById(R.id.address_clear);
        address_clear.setOnClickListener(this);

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        getInfo();
    }

    public void getInfo() {
        MineModel.getIns()
                .getUserInfo()
                .subscribe(new DefaultNewSubscriber<Object>() {
                    @Override
                    public void _onNext(Object o) {
                        Gson gson = new Gson();
                        // The untyped reply is converted to JSON and back to get a UserInfo.
                        userInfo = gson.fromJson(gson.toJson(o), new TypeToken<UserInfo>(){}.getType());

                        name.setText(userInfo.getName());
                        phone.setText(userInfo.getPhone());
                        address.setText(userInfo.getAddress());
                    }

                    @Override
                    public void _onError(Throwable e) {
                        super._onError(e);
                        Toast.makeText(UpdateUserActivity.this, "数据请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.phone_clear:
                phone.setText("");
                break;
            case R.id.address_clear:
                address.setText("");
                break;
            case R.id.login_btn:
                // Gson returns null when the reply is JSON null, so a fresh object is substituted
                // before setting fields.
                if(userInfo==null){
                    userInfo=new UserInfo();
                }
                // Only phone and address come from the form; name and any other loaded fields are
                // sent back as they were loaded.
                userInfo.setPhone(phone.getText().toString());
                userInfo.setAddress(address.getText().toString());
                // The dialog is kept in a field so the success and error callbacks can dismiss it.
                uiProgressView = new UIProgressView(this, UIProgressView.TYPE_MESSAGE);
                uiProgressView.show();
                MineModel.getIns().changeUserInfo(userInfo)
                        .subscribe(new DefaultNewSubscriber<Object>() {
                            @Override
                            public void _onNext(Object o) {
                                Toast.makeText(UpdateUserActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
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
        return R.layout.activity_updata_user;
    }
}
