/*
 * Displays one system message's title, creation time and content, taken from the serializable
 * "info" extra. When that extra is absent, an empty SystemMessageInfo supplies the values instead.
 * The back view is the only click listener registered, so any click closes the screen.
 */
package com.android.gfyl.gateway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.entity.SystemMessageInfo;

public class SystemMessageDetail extends BasicActivity implements View.OnClickListener {
    @Override
    protected int getLayout() {
        return R.layout.activity_system_detail;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        SystemMessageInfo info=new SystemMessageInfo();
        if(getIntent().getSerializableExtra("info")!=null){
            info=(SystemMessageInfo) getIntent().getSerializableExtra("info");
        }
        ((TextView) findViewById(R.id.title_name)).setText("我的消息");
        findViewById(R.id.title_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.detail_title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.detail_time)).setText(info.getCreateTime());
        ((TextView) findViewById(R.id.detail_content)).setText(info.getContent());
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
