/*
 * Builds a form for sending either a complaint or a suggestion and fills one ComplaintInfo from
 * it. Picking a type restyles the two type buttons and reloads the cause list from the server. The
 * contact name, phone and department list come from the stored login data. Photos are picked from
 * the gallery or taken with the camera through a chooser, uploaded one at a time, and the strings
 * the server returns are kept in the photo adapter, up to five. Saving checks the phone and the
 * chosen cause, copies the form into complaintInfo, joins the photo strings with commas and posts
 * it, closing the host activity on success.
 */
package com.android.gfyl.gateway.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.adapter.ComplaintCauseAdapter;
import com.android.gfyl.gateway.adapter.DepAdapter;
import com.android.gfyl.gateway.adapter.PhoneAdapter;
import com.android.gfyl.gateway.api.CompaintModel;
import com.android.gfyl.gateway.api.FileModel;
import com.android.gfyl.gateway.basic.BasicFragment;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.CauseInfo;
import com.android.gfyl.gateway.entity.ComplaintInfo;
import com.android.gfyl.gateway.manage.AutoLineFeedLayoutManager;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the type, photo and save buttons, and as item listener for both the
 * cause list and the photo list, telling them apart by the clicked view's id.
 */
public class ComplaintFragment extends BasicFragment implements View.OnClickListener, RecyclerBaseOnItemClickListener {

    Button complaint_btn;
    Button propose_btn;

    RecyclerView cause_list;
    ComplaintCauseAdapter complaintCauseAdapter;

    EditText content_text;
    LinearLayout add_phone;
    RecyclerView phone_list;
    TextView add_phone_number;
    PhoneAdapter phoneAdapter;

    TextView name;
    Spinner complaint_dep;
    DepAdapter depAdapter;


    EditText phone;
    Button save_btn;

    /**
     * The single request object built up over the screen's life: contact user at start, department
     * on each spinner change, type on each type switch, and reason, content, images and phone only
     * when saving.
     */
    ComplaintInfo complaintInfo;

    public static ComplaintFragment newIns(){
        return new ComplaintFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Created before setType below, which writes the type into it.
        complaintInfo=new ComplaintInfo();
        complaint_btn=view.findViewById(R.id.complaint_btn);
        complaint_btn.setOnClickListener(this);

        propose_btn=view.findViewById(R.id.propose_btn);
        propose_btn.setOnClickListener(this);

        // Runs after both type buttons are found because it restyles them, and it also starts the
        // first cause-list request.
        setType("投诉");

        cause_list=view.findViewById(R.id.cause_list);
        AutoLineFeedLayoutManager layoutManager=new AutoLineFeedLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);

        //设置布局管理器
        cause_list.setLayoutManager(layoutManager);
        cause_list.setNestedScrollingEnabled(false);
        complaintCauseAdapter=new ComplaintCauseAdapter();
        complaintCauseAdapter.setItemClickListener(this);
        cause_list.setAdapter(complaintCauseAdapter);

        content_text=view.findViewById(R.id.content_text);
        add_phone=view.findViewById(R.id.add_phone);
        add_phone.setOnClickListener(this);
        phone_list=view.findViewById(R.id.phone_list);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        phone_list.setLayoutManager(linearLayoutManager);
        phone_list.setNestedScrollingEnabled(false);
        phoneAdapter=new PhoneAdapter();
        phoneAdapter.setItemClickListener(this);
        phone_list.setAdapter(phoneAdapter);
        add_phone_number=view.findViewById(R.id.add_phone_number);

        // The counter label starts at zero uploads; the same format string is later filled with
        // the adapter's path count after each upload or delete.
        String text=String.format(getResources().getString(R.string.string_add_number),"0");
        add_phone_number.setText(text);
        name=view.findViewById(R.id.name);
        name.setText(SpfManager.getSpfManager().getLoginBean().getName());
        // The contact user is the logged-in user's id and is not changed anywhere else on this
        // screen.
        complaintInfo.setContactUser(SpfManager.getSpfManager().getLoginBean().getUserId());

        initDepView(view);

        phone=view.findViewById(R.id.phone);
        save_btn=view.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);

        String phoneNum=SpfManager.getSpfManager().getLoginBean().getPhone();
        phone.setText(phoneNum);
    }

    private void initDepView(View view){
        complaint_dep=view.findViewById(R.id.complaint_dep);

        // Each map in this list is one spinner row; the listener below reads the same list by
        // position, so the adapter and the listener must share it.
        List<Map<String,String>> list=SpfManager.getSpfManager().getLoginBean().getDeptList();
        depAdapter=new DepAdapter(mContext,list);
        complaint_dep.setAdapter(depAdapter);

        complaint_dep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String,String> map=list.get(i);
                //使用entrySet遍历
                Iterator<Map.Entry<String,String>> iter = map.entrySet().iterator();
                // Concatenates every key of the selected map in iteration order, with no
                // separator, and ignores the values: a map with the single key "A" gives "A", one
                // with keys "A" and "B" gives "AB".
                String dep="";
                while (iter.hasNext()){
                    Map.Entry<String,String> entry = iter.next();
                    String key = entry.getKey();
                    dep=dep+key;
                }

                complaintInfo.setContactDept(dep);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        complaint_dep.setVisibility(View.VISIBLE);
    }


    /**
     * Stores the type, then highlights the matching button and greys the other; any string other
     * than "投诉" highlights the propose button.
     */
    private void setType(String type){
        complaintInfo.setType(type);
        if (type.equals("投诉")){
            complaint_btn.setTextColor(mContext.getResources().getColor(R.color.btn_select_text));
            complaint_btn.setBackground(mContext.getResources().getDrawable(R.drawable.button_solid_select));

            propose_btn.setTextColor(mContext.getResources().getColor(R.color.btn_text));
            propose_btn.setBackground(mContext.getResources().getDrawable(R.drawable.button_solid));
        }else {
            propose_btn.setTextColor(mContext.getResources().getColor(R.color.btn_select_text));
            propose_btn.setBackground(mContext.getResources().getDrawable(R.drawable.button_solid_select));

            complaint_btn.setTextColor(mContext.getResources().getColor(R.color.btn_text));
            complaint_btn.setBackground(mContext.getResources().getDrawable(R.drawable.button_solid));
        }

        // The reply arrives asynchronously: it is turned back into JSON with Gson, its "list"
        // field is parsed into CauseInfo objects that replace the adapter's causes, and a
        // JSONException is only printed, leaving the old causes shown.
        CompaintModel.getIns().getSuggestDic(type).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object o) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(o);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    List<CauseInfo> causeInfos=JSON.parseArray(jsonObject.getString("list"), CauseInfo.class);
                    complaintCauseAdapter.setCauseInfos(causeInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.complaint_btn:
                setType("投诉");
                // The selection is cleared after each type switch so that a cause from the other
                // type's list is not submitted.
                complaintCauseAdapter.setSelectCause("");
                break;
            case R.id.propose_btn:
                setType("建议");
                complaintCauseAdapter.setSelectCause("");
                break;
            case R.id.add_phone:
                // Opens the image chooser; the picked or captured image comes back through
                // onActivityResult.
                takePhoto();
                break;
            case R.id.save_btn:
                // The phone must be non-empty and a cause selected; if either check fails a toast
                // is shown and nothing is sent.
                final String phoneNum=phone.getText().toString();
                if (phoneNum==null||phoneNum.equals("")){
                    Toast.makeText(mContext,"请输入联系电话",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CommonUtils.isNull(complaintCauseAdapter.getSelectCause())){
                    Toast.makeText(mContext,"请选择原因",Toast.LENGTH_SHORT).show();
                    return;
                }
                complaintInfo.setReason(complaintCauseAdapter.getSelectCause());
                complaintInfo.setContent(content_text.getText().toString());
                List<String> paths=phoneAdapter.getPaths();
                // Uploaded image strings are joined with commas, e.g. two paths "p1" and "p2"
                // become "p1,p2"; with no photos the field is an empty string.
                complaintInfo.setImgUrl(listToString(paths));
                complaintInfo.setContactPhone(phoneNum);
                // The form closes only from _onNext, after the post has succeeded.
                CompaintModel.getIns().addSuggestAdvice(complaintInfo).subscribe(new DefaultNewSubscriber<Object>() {
                    @Override
                    public void _onNext(Object o) {
                        Toast.makeText(mContext,"已提交",Toast.LENGTH_SHORT).show();
                        mContext.finish();
                    }
                });
                break;
        }
    }

    //List<String>转换成String类型
    public static String listToString(List<String> stringList){
        // Appends a comma after every element except the last, so ["a","b","c"] gives "a,b,c"; a
        // null or empty list gives "".
        StringBuilder result=new StringBuilder();
        if (stringList!=null&&stringList.size()>0) {
            for (int i = 0; i < stringList.size(); i++) {
                if (i<stringList.size()-1) {
                    result.append(stringList.get(i)+",");
                }else {
                    result.append(stringList.get(i));
                }
            }
        }
        return result.toString();
    }



    /**
     * Kept as a field because a camera capture comes back with no URI in its data, and this saved file
     * URI is then the only way to find the photo.
     */
    Uri imageUri;
    /**
     * Builds a target file in the shared Pictures directory, named from the current time, and puts
     * its URI in a camera intent; that camera intent is then offered as an extra option inside a
     * chooser whose main action is a gallery pick.
     */
    private void takePhoto(){
        String picName = Environment.getExternalStorageDirectory()+ File.separator+
                Environment.DIRECTORY_PICTURES+File.separator;
        // "HH" is a 24-hour clock, so only names taken within the same second can collide.
        String fileName = "IMG_"+ DateFormat.format("yyyyMMdd_HHmmss",
                Calendar.getInstance(Locale.CHINA))+".jpg";

        imageUri = Uri.fromFile(new File(picName+fileName));
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        /**
         *源码得知EXTRA_INITIAL_INTENTS 属性的含义为：A Parcelable[] of Intent or
         * LabeledIntent objects as set with putExtra(String, Parcelable[]) to be
         * included in the face of the chooser.
         * 大概意思就是：Intent或者LabeledIntent的可打包的[],可以设置Intent.putExtra（String，Parcelable []）以包含在chooser中
         */
        Intent chooserIntent = Intent.createChooser(new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]
                {takePhotoIntent});
        // Request code 99 is the value onActivityResult checks to recognise this chooser's result.
        startActivityForResult(chooserIntent,99);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, and cancelled results, are ignored.
        if (requestCode == 99 && Activity.RESULT_OK == resultCode) {
            // A gallery pick returns its URI in the data intent; a null intent, or one without a
            // URI, means the camera wrote to imageUri.
            if (data !=null && data.getData() != null) {
                Uri uri = data.getData();
                Log.e("android", "chooseAbove系统返回URI：" + uri.getPath());
                onImageChosen(uri);
            } else {
                Log.e("android", "自定义结果：" + imageUri.getPath());
                onImageChosen(imageUri);
            }
        }
    }

    /**
     * Resolves the chosen URI to a file path, uploads that file, and adds the server's reply, as a
     * string, to the adapter as one more photo path. The counter label is then refreshed, and the
     * add button is hidden once five or more paths are held, so the fifth upload hides it.
     */
    private void onImageChosen(Uri imageUri){
        String path= CommonUtils.getPath(mContext,imageUri);
        File file=new File(path);
        FileModel.getIns().uploadImageFile(file).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object o) {
                Log.d(">>>>",o.toString());
                phoneAdapter.setPath(o.toString());
                String text=String.format(getResources().getString(R.string.string_add_number),""+phoneAdapter.getPaths().size());
                add_phone_number.setText(text);

                if (phoneAdapter.getPaths().size()>=5){
                    add_phone.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_complaint;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()){
            case R.id.cause_layout:
                // Stores the tapped cause's reason text as the selection; that string, not the
                // position, is what saving later sends.
                complaintCauseAdapter.setSelectCause(complaintCauseAdapter.getCauseInfos().get(position).getReason());
                break;
            case R.id.delect_phone:
                // Shows the add button again when fewer than five paths are held and refreshes the
                // counter; this listener only reads the adapter's path count as it stands when it
                // runs.
                if (phoneAdapter.getPaths().size()<5){
                    add_phone.setVisibility(View.VISIBLE);
                }
                String text=String.format(getResources().getString(R.string.string_add_number),""+phoneAdapter.getPaths().size());
                add_phone_number.setText(text);
                break;
        }
    }
}
