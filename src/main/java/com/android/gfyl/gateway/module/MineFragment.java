/*
 * Personal-centre tab that shows the user's profile, a list of entries whose scope contains
 * MOBILE_MY, and actions to change the password, edit the profile, log out, or see the full
 * department and position text. initView starts three independent requests: getPeronalData fills
 * the profile views, getListData fills listInfos for the adapter, and getModule fills
 * mobileDataList for navigation. A global layout listener sets isEllipsis and the visibility of
 * the "more" link, and onClick reads isEllipsis before it opens the full-text dialog. Tapping an
 * item combines listInfos and mobileDataList through CommonUtils.pathSplicing.
 */
package com.android.gfyl.gateway.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.activity.LoginActivity;
import com.android.gfyl.gateway.activity.UpdatePwdActivity;
import com.android.gfyl.gateway.activity.UpdateUserActivity;
import com.android.gfyl.gateway.adapter.MobileMcAdapter;
import com.android.gfyl.gateway.api.MainModel;
import com.android.gfyl.gateway.api.MineModel;
import com.android.gfyl.gateway.basic.BasicFragment;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.entity.MobileInfo;
import com.android.gfyl.gateway.entity.PersonalInfo;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.library.view.UIProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineFragment extends BasicFragment implements View.OnClickListener, RecyclerBaseOnItemClickListener {

    private ImageView mine_head;
    private TextView mine_name, mine_position, mine_sex, mine_number;
    LinearLayout mine_hospital_layout;
    /**
     * Entries whose scope contains MOBILE_MY. The adapter shows this list and onItemClick indexes
     * it, so adapter positions map directly onto it.
     */
    List<HomeInfo.ListInfo> listInfos = new ArrayList<>();
    /**
     * Starts empty and is replaced by getModule only when the response has mobile data.
     */
    List<MobileInfo.MobileData> mobileDataList = new ArrayList<>();
    private RecyclerView mobilemc_list;
    MobileMcAdapter adapter;

    private TextView mine_out;
    RelativeLayout update_pwd, update_userinfo;
    private TextView more;
    private UIProgressView uiProgressView;

    public static MineFragment newIns() {
        return new MineFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        rootView.findViewById(R.id.title_back).setVisibility(View.GONE);
        TextView title_name = rootView.findViewById(R.id.title_name);
        title_name.setText("个人中心");

        mine_head = rootView.findViewById(R.id.mine_head);
        mine_name = rootView.findViewById(R.id.mine_name);
        mine_position = rootView.findViewById(R.id.mine_position);
        // Registering the listener before `more` is looked up still works, because the callback
        // runs on a later layout pass, after initView has assigned `more`.
        getIsEllipsis();
        more = rootView.findViewById(R.id.more);
        more.setOnClickListener(this);
        mine_sex = rootView.findViewById(R.id.mine_sex);
        mine_number = rootView.findViewById(R.id.mine_number);
        mine_hospital_layout = rootView.findViewById(R.id.mine_hospital_layout);
        mine_out = rootView.findViewById(R.id.mine_out);
        update_pwd = rootView.findViewById(R.id.update_pwd);
        mine_out.setOnClickListener(this);
        update_pwd.setOnClickListener(this);
        update_userinfo = rootView.findViewById(R.id.update_userinfo);
        update_userinfo.setOnClickListener(this);
        mobilemc_list = mContentView.findViewById(R.id.mobilemc_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mobilemc_list.setLayoutManager(linearLayoutManager);
        mobilemc_list.setNestedScrollingEnabled(false);

        adapter = new MobileMcAdapter();
        mobilemc_list.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The three requests complete in no fixed order. An item tapped before getModule returns
        // uses the initially empty mobileDataList.
        getPeronalData();
        getListData();
        getModule();
    }

    /**
     * Written by the layout listener and read by the `more` click handler.
     */
    boolean isEllipsis = false;

    void getIsEllipsis() {
        // The listener is never removed, so it checks again on every layout pass, including the
        // one after setData changes the text.
        mine_position.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = mine_position.getLayout();
                if (layout != null) {
                    //判断最后一行的文字是否被省略
                    int line = layout.getLineCount();
                    if (line > 0) {
                        // A positive ellipsis count on the last line means the text was cut off.
                        // Only the last line is checked.
                        if (layout.getEllipsisCount(line - 1) > 0) {
                            isEllipsis = true;
                            more.setVisibility(View.VISIBLE);

                        } else {
                            isEllipsis = false;
                            // INVISIBLE keeps the link's space in the layout, unlike GONE.
                            more.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {
                    isEllipsis = false;
                    more.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getPeronalData() {

        uiProgressView = new UIProgressView(mContext, UIProgressView.TYPE_MESSAGE);
        uiProgressView.show();
        MineModel.getIns().getPeronal().subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object obj) {

                Gson gson = new Gson();
                String con = gson.toJson(obj);
                PersonalInfo personalInfo = gson.fromJson(con, new TypeToken<PersonalInfo>() {
                }.getType());
                // Skips filling the views when Gson yields null, but still dismisses the progress
                // view below.
                if (personalInfo != null) {
                    setData(personalInfo);
                }
                uiProgressView.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                uiProgressView.dismiss();
            }
        });
    }

    /**
     * Built by setData and reused as the full text in the `more` dialog.
     */
    String position = "";

    private void setData(PersonalInfo personalInfo) {
        if (!CommonUtils.isNull(personalInfo.getAvatar())) {
            Bitmap bitmap = CommonUtils.decodeImg(personalInfo.getAvatar());
            mine_head.setImageBitmap(bitmap);
        }

        mine_name.setText(personalInfo.getName());

        // Reset so that a second call does not append to the text from an earlier call.
        position = "";
        // Joins all values of each department map, with " | " between departments, then appends
        // the title and position each prefixed by " | " when they are not empty. For example,
        // departments [{a:"X"},{b:"Y"}] with title "T" and an empty position give "X | Y | T".
        for (int i = 0; i < personalInfo.getDeptList().size(); i++) {

            for (Map.Entry<String, String> entry : personalInfo.getDeptList().get(i).entrySet()) {
                position += entry.getValue().toString();
            }
            if (i != personalInfo.getDeptList().size() - 1) {
                position += " | ";
            }
        }
        if (!CommonUtils.isNull(personalInfo.getTitle())) {
            position += " | " + personalInfo.getTitle();
        }
        if (!CommonUtils.isNull(personalInfo.getPosition())) {
            position += " | " + personalInfo.getPosition();
        }

        mine_position.setText(position);

        // The value 1 selects the first label and icon, and every other value, including 0,
        // selects the second.
        if (personalInfo.getSex() == 1) {
            mine_sex.setText("女");
            Drawable drawable = getResources().getDrawable(R.drawable.sex_nv);
            mine_sex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        } else {
            mine_sex.setText("男");
            Drawable drawable = getResources().getDrawable(R.drawable.sex_nan);
            mine_sex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        mine_number.setText(personalInfo.getAccount());
        // Uses at most the first 3 organisation maps; for example, 5 maps give 3. Each map entry
        // becomes its own TextView, so a map with several entries adds several views. The views
        // are appended without clearing the layout first.
        int size = personalInfo.getOrgList().size() <= 3 ? personalInfo.getOrgList().size() : 3;
        for (int i = 0; i < size; i++) {
            for (Map.Entry<String, String> entry : personalInfo.getOrgList().get(i).entrySet()) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.WHITE);
                textView.setText(entry.getValue().toString());
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(14);
                mine_hospital_layout.addView(textView);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Declared final so the inner close listener can dismiss it.
        final AlertDialog dialog;
        switch (v.getId()) {

            case R.id.update_pwd:
                Intent intent_pwd = new Intent(mContext, UpdatePwdActivity.class);
                // Takes the account from the displayed text, so it is empty if the profile has not
                // loaded yet.
                intent_pwd.putExtra("account", mine_number.getText());
                startActivity(intent_pwd);
                break;
            case R.id.update_userinfo:
                Intent intent_user = new Intent(mContext, UpdateUserActivity.class);
                startActivity(intent_user);
                break;
            case R.id.mine_out:
                // Asks for confirmation before logging out.
                new AlertDialog.Builder(mContext).setMessage("是否确认操作?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears stored preferences, then removes the JPush alias and stops push.
                        // Finishing the host activity after opening LoginActivity keeps Back from
                        // returning to the logged-in screens.
                        SpfManager.getSpfManager().clearSp();

                        // The sequence number is a random int from 1 to 99999: Math.random() *
                        // 99999 + 1 lies in [1, 100000), and the cast truncates it.
                        JPushInterface.deleteAlias(mContext, (int) (Math.random() * 99999 + 1));
                        JPushInterface.stopPush(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        mContext.finish();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.more:

                // Opens the dialog only when the position text was truncated, and shows the full
                // text in it.
                if (isEllipsis) {
                    dialog = new AlertDialog.Builder(mContext, R.style.loading_dialog)
                            .create();
                    dialog.show();
                    // The custom layout is installed on the dialog window after show(), and its
                    // fields are then looked up from that window.
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.dep_all_layout);
                    TextView textView = window.findViewById(R.id.context);
                    textView.setText(position);
                    TextView tv = window.findViewById(R.id.tv_alert_dialog_yes);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.title_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Passes the tapped entry from listInfos together with the current mobileDataList.
        CommonUtils.pathSplicing(mContext, mobileDataList, listInfos.get(position), null, false);
    }


    /**
     * 用例接口获取数据
     */
    private void getListData() {
        // No onError override, so failures get only the default subscriber handling.
        MainModel.getIns().home().subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object obj) {
                Gson gson = new Gson();

                HomeInfo homeInfo = gson.fromJson(gson.toJson(obj), new TypeToken<HomeInfo>() {
                }.getType());

                for (HomeInfo.ListInfo listInfo : homeInfo.getList()) {

                    // The opposite of MainFragment's filter: only entries whose scope contains
                    // MOBILE_MY are kept.
                    if (listInfo.getScope() != null && listInfo.getScope().indexOf("MOBILE_MY") != -1) {

                        listInfos.add(listInfo);
                    }
                }
                // listInfos is appended to and never cleared, so this relies on being called once,
                // from initView.
                adapter.setMobileDataList(listInfos);
            }
        });
    }

    public void getModule() {
        MainModel.getIns().showModule().subscribe(new DefaultNewSubscriber<Object>() {

            @Override
            public void _onNext(Object obj) {

                Gson gson = new Gson();
                MobileInfo moInfo = gson.fromJson(gson.toJson(obj), new TypeToken<MobileInfo>() {
                }.getType());

                // Keeps the previous list when the response has no mobile data.
                if (moInfo.getMobileData() != null) {

                    mobileDataList = moInfo.getMobileData();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
