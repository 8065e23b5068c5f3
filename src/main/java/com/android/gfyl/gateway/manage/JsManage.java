/*
 * Dispatches named requests from a JavaScript bridge to native device features and answers most of
 * them through the bridge callback. handle switches on the handler name; most branches check the
 * runtime permissions they need and, if any is missing, request them through RxPermissions and run
 * the same action only when all are granted, otherwise showing a toast. Replies are mostly JSON
 * strings with an err field, sent at once or later from the recorder or upload code. Scanning,
 * picking and capturing instead start activities for result on the host activity. The image-choice
 * flow stores sourceType, shows a reusable bottom dialog, and records the chosen media type and
 * capture Uri.
 */
package com.android.gfyl.gateway.manage;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.activity.CaptureZbarActivity;
import com.android.gfyl.gateway.api.FileModel;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.gateway.utils.FileDownTask;
import com.android.gfyl.gateway.utils.LocationUtils;
import com.android.gfyl.gateway.view.AudioRecorderButton;
import com.android.gfyl.library.utils.SpfManager;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.marno.easyutilcode.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the option views of the media dialog send their taps to
 * onClick.
 */
public class JsManage implements View.OnClickListener {

    /**
     * Host activity, used as the Context, for permission requests, and as the target of
     * startActivityForResult, so results arrive at that activity.
     */
    FragmentActivity mContext;

    public JsManage(FragmentActivity context) {
        this.mContext = context;
    }

    /**
     * A handler name with no matching case does nothing and sends no reply. When permissions are
     * refused, function is not called either. The permission request is asynchronous, so the
     * action may run after handle has returned.
     */
    public void handle(String handlerName, String data, CallBackFunction function) {

        switch (handlerName) {

            case "GETGEOINFO":
                // Both location permissions must already be granted to skip the request; the
                // RxPermissions request emits true only when every requested permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    getGeoInfo(function);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) throws Exception {
                                    if (success) {

                                        getGeoInfo(function);
                                    } else {
                                        Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                }
                break;
            case "CHOOSEIMAGE":
                // The chooser needs the camera and both storage permissions up front because any
                // dialog option may be picked.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    chooseImage(data);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) throws Exception {
                                    if (success) {
                                        chooseImage(data);
                                    } else {
                                        Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                }
                break;
            case "SCANCODE":
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    scancode();
                } else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            if (success) {
                                scancode();
                            } else {
                                Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case "STARTRECORD":
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startRecord(function);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) throws Exception {
                                    if (success) {
                                        startRecord(function);
                                    } else {
                                        Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                break;
            // Needs no permission check because it only acts on a recorder started earlier by
            // STARTRECORD on this same instance.
            case "STOPRECORD":
                stopRecord(function);
                break;

            case "UPLOADFILE":
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    upLoadFile(data, function);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) throws Exception {
                                    if (success) {
                                        upLoadFile(data, function);
                                    } else {
                                        Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                break;
            // Both names share one branch, so a save request runs the same download as an open
            // request.
            case "OPENFILE":
            case "SAVEFILE":
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openFile(data, function);
                } else {
                    RxPermissions rxPermissions = new RxPermissions(mContext);
                    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean success) throws Exception {
                                    if (success) {
                                        openFile(data, function);
                                    } else {
                                        Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                break;
            case "GETIMEI":
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Service.TELEPHONY_SERVICE);
                String imei = null;
                // 未授予读取手机状态权限或Android 10及以上时系统拒绝读取，页面得到null
                try {
                    if (telephonyManager != null) {
                        // getImei exists only from API 26 (O), so older devices use getDeviceId.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            imei = telephonyManager.getImei();
                        } else {
                            imei = telephonyManager.getDeviceId();
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // Sent as a bare string, which may be null, and not wrapped in the err/data JSON
                // that the other handlers use.
                function.onCallBack(imei);
                break;
        }
    }

    /**
     * Splits the location text on commas: the first part becomes latitude and the second becomes
     * longitude, both as strings. For example, "30.5,114.3" gives latitude "30.5" and longitude
     * "114.3". err is always empty.
     */
    public void getGeoInfo(CallBackFunction function) {
        String locations = LocationUtils.getInstance().getLocations(mContext);
        String[] sp = locations.split(",");
        JSONObject j = new JSONObject();
        try {
            j.put("err", "");
            j.put("latitude", sp[0]);
            j.put("longitude", sp[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("地理位置:", locations);
        function.onCallBack(j.toString());
    }

    /**
     * Source types from the latest CHOOSEIMAGE call. dialogViewChange reads this field, so it must
     * be set before showDialog runs.
     */
    JSONArray sourceType = new JSONArray();

    /**
     * If the type key is missing, getString throws; the exception is caught and logged, and no
     * dialog appears. Nothing is returned to the page from this path, whatever the outcome.
     */
    public void chooseImage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            String type = "";

            type = jsonObject.getString("type");

            // Reset on every call so that options from an earlier request do not carry over; an
            // absent sourceType leaves it empty, which later shows only the album and camera
            // options.
            sourceType = new JSONArray();
            if (jsonObject.has("sourceType")) {
                sourceType = jsonObject.getJSONArray("sourceType");
                Log.d("sourceType==", sourceType.toString());
            }

            if (!CommonUtils.isNull(type)) {
                showDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void scancode() {
        Intent intent = new Intent(mContext, CaptureZbarActivity.class);
        // Request code 20 marks the scan result in the host activity's onActivityResult.
        mContext.startActivityForResult(intent, 20);
    }

    /**
     * Created on the first STARTRECORD and kept for the life of this object, so a later stopRecord
     * can find it.
     */
    private AudioHelp audioHelp;

    public void startRecord(CallBackFunction function) {
        if (audioHelp == null) {
            audioHelp = new AudioHelp();
        }
        // The reply of data 1 is sent right after start is called and does not wait for any
        // recording output.
        audioHelp.start(mContext);
        JSONObject j = new JSONObject();
        try {
            j.put("err", "");
            j.put("data", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(j.toString());
    }

    /**
     * With no recorder yet, a toast is shown and function is never called. Otherwise the finish
     * listener is set before stop() so that it is in place when stop runs, and it sends the file
     * path back as the data field.
     */
    public void stopRecord(CallBackFunction function) {
        if (audioHelp == null) {
            ToastUtil.show("您还未开始录音！");
            return;
        }

        audioHelp.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(int seconds, String filePath) {
                JSONObject j = new JSONObject();
                try {
                    j.put("err", "");
                    j.put("data", filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(j.toString());
            }
        });
        audioHelp.stop();

    }

    /**
     * Reads fileKey (default "file"), url, path, the Authorization entry of headers and the
     * fileType entry of params. headers and params are read as text and parsed again. There are
     * three outcomes: with no path the system picker opens, a rejected path fails at once, and
     * otherwise the file, optionally recompressed, is handed to FileModel together with function.
     */
    public void upLoadFile(String data, CallBackFunction function) {

        try {

            JSONObject json = new JSONObject(data);
            String fileKey = json.has("fileKey") ? json.getString("fileKey") : "file";
            String path;
            String url = "";
            String headers = "";
            String apiType = "";

            url = json.has("url") ? json.getString("url") : "";

            path = json.has("path") ? json.getString("path") : "";

            if (json.has("headers")) {
                JSONObject object = new JSONObject(json.getString("headers"));

                if (object.has("Authorization")) {
                    headers = object.getString("Authorization");
                }
            }

            if (json.has("params")) {
                JSONObject object = new JSONObject(json.getString("params"));

                if (object.has("fileType")) {

                    apiType = object.getString("fileType");

                }

            }

            // The picker starts with request code 100 and function is not used on this path; the
            // picked image comes back through the host activity's result handling.
            if (CommonUtils.isNull(path)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                mContext.startActivityForResult(intent, 100);
            } else if (!CommonUtils.isUploadPath(mContext, path)) {
                uploadFailed(function, "只能上传共享存储或本应用缓存中的文件");
            } else {

                // Only the presence of compressFile matters and its value is never read, so even
                // false triggers compression.
                if (json.has("compressFile")) {
                    Log.d(">>>>>>>>>>>>>>>", "进入压缩》》》》");

                    // decodeFile returns null for a file it cannot decode as an image, which
                    // produces the failure reply and ends the method.
                    Bitmap originalBitmap = BitmapFactory.decodeFile(path);
                    if (originalBitmap == null) {
                        uploadFailed(function, "图片无法读取");
                        return;
                    }
                    Bitmap compressedBitmap = CommonUtils.compressImage(originalBitmap);


                    // Always written under the same name in the internal files directory, so each
                    // compressed upload overwrites the file of the one before.
                    File compressedFile = bitmapToFile(compressedBitmap);

                    FileModel.getIns().uploadFileT(fileKey, compressedFile, url, headers, apiType, function);
                } else {
                    File f = new File(path);
                    FileModel.getIns().uploadFileT(fileKey, f, url, headers, apiType, function);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            uploadFailed(function, "上传参数有误");
        }
    }

    /**
     * 上传失败时的回调，与FileModel上传失败的格式相同
     */
    private void uploadFailed(CallBackFunction function, String err) {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("err", err);
            resultObject.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        function.onCallBack(resultObject.toString());
    }

    /**
     * Encodes at JPEG quality 100, so any reduction in size comes only from
     * CommonUtils.compressImage. An IOException is logged and the same File object is returned
     * either way.
     */
    public File bitmapToFile(Bitmap bitmap) {
        // 获取内部存储的files目录
        File filesDir = mContext.getFilesDir();
        // 创建一个新文件，用于保存压缩后的图片
        File file = new File(filesDir, "compressed_image.jpg");

        try {
            // 创建文件输出流
            FileOutputStream outStream = new FileOutputStream(file);
            // 将Bitmap压缩为100%质量的JPEG格式
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            // 刷新输出流
            outStream.flush();
            // 关闭输出流
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Removes every double quote from data, appends the result to the stored image base path, and
     * uses the text after the last slash as the local file name. For example, data "docs/a.pdf" in
     * quotes gives base + "/docs/a.pdf" and the file name "a.pdf". The original data is echoed
     * back right after the download task starts, not when it ends. Empty data gets no reply.
     */
    public void openFile(String data, CallBackFunction function) {

        if (!CommonUtils.isNull(data)) {
            String fileUrl = SpfManager.getSpfManager().getImgPathApp() + "/" + data.replaceAll("\"", "");

            String filename = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            FileDownTask task = new FileDownTask(mContext, true);
            task.execute(fileUrl, "file", filename);
            function.onCallBack(data);
        }
    }


    /**
     * Built once and then reused; which options it shows is worked out again on every show.
     */
    Dialog mShareDialog;

    private void showDialog() throws JSONException {
        if (mShareDialog == null) {
            initShareDialog();
        }

        dialogViewChange();

        mShareDialog.show();

    }

    /**
     * Hides all four options, then shows each one named in sourceType; an empty array shows album
     * and camera. Names it does not know are ignored, so ["video","x"] shows only the video
     * option.
     */
    private void dialogViewChange() throws JSONException {

        mShareDialog.getWindow().getDecorView().findViewById(R.id.album_text).setVisibility(View.GONE);
        mShareDialog.getWindow().getDecorView().findViewById(R.id.take_text).setVisibility(View.GONE);
        mShareDialog.getWindow().getDecorView().findViewById(R.id.transcribe_text).setVisibility(View.GONE);
        mShareDialog.getWindow().getDecorView().findViewById(R.id.video_text).setVisibility(View.GONE);

        if (sourceType.length() == 0) {
            mShareDialog.getWindow().getDecorView().findViewById(R.id.album_text).setVisibility(View.VISIBLE);
            mShareDialog.getWindow().getDecorView().findViewById(R.id.take_text).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < sourceType.length(); i++) {
            String s = sourceType.getString(i);
            if (s.equals("album"))
                mShareDialog.getWindow().getDecorView().findViewById(R.id.album_text).setVisibility(View.VISIBLE);
            if (s.equals("camera"))
                mShareDialog.getWindow().getDecorView().findViewById(R.id.take_text).setVisibility(View.VISIBLE);
            if (s.equals("transcribe"))
                mShareDialog.getWindow().getDecorView().findViewById(R.id.transcribe_text).setVisibility(View.VISIBLE);
            if (s.equals("video"))
                mShareDialog.getWindow().getDecorView().findViewById(R.id.video_text).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Every option view and the cancel view send their taps to this class's onClick. The window
     * sits at the bottom, spans the full width and is as tall as its content.
     */
    private void initShareDialog() {
        mShareDialog = new Dialog(mContext, R.style.dialog_bottom_full);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.share_animation);

        View dialogView = View.inflate(mContext, R.layout.dialog_photo_select, null);
        dialogView.findViewById(R.id.album_text).setOnClickListener(this);
        dialogView.findViewById(R.id.take_text).setOnClickListener(this);
        dialogView.findViewById(R.id.transcribe_text).setOnClickListener(this);
        dialogView.findViewById(R.id.video_text).setOnClickListener(this);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this);
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Output Uri of the latest photo or video capture. Picking from the gallery leaves it
     * unchanged, because takePhoto sets it only when a file name is given.
     */
    private Uri imageUri;
    /**
     * Media kind of the most recent dialog choice, either "img" or "video"; it starts as "img".
     */
    String selectType = "img";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_text:
                // 从相册中选择
                Intent picture = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                );
                selectType = "img";
                takePhoto("", picture);
                break;
            case R.id.take_text:

                // 拍照
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                String IMG = "IMG_";
                // The name is IMG_ followed by a timestamp down to the second and then .jpg.
                String timeStamp = (String) DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
                String imgFileName = IMG + timeStamp + ".jpg";
                selectType = "img";
                takePhoto(imgFileName, cameraIntent);

                break;
            case R.id.transcribe_text:
                Intent getVideo;
                getVideo = new Intent(
                        MediaStore.ACTION_VIDEO_CAPTURE);
                String video = "video_";
                String timeStamp1 = (String) DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
                String videoFileName = video + timeStamp1 + ".mp4";
                // A video capture is tagged "video" even though it is stored through the same
                // Pictures-folder path as photos.
                selectType = "video";
                takePhoto(videoFileName, getVideo);

                break;
            case R.id.video_text:
                // 视频
                picture = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                );
                selectType = "video";
                takePhoto("", picture);
                break;
            case R.id.cancel:
                if (mShareDialog != null && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
                break;
        }
    }


    /**
     * An empty name means a picker intent with no output target. A non-empty name points
     * EXTRA_OUTPUT at that file in the public Pictures folder and stores the Uri in imageUri. All
     * four options share request code 99, and selectType and imageUri record which one ran.
     */
    private void takePhoto(String imageName, Intent cameraIntent) {

        if (!CommonUtils.isNull(imageName)) {
            String imagePath = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES
                    + File.separator;
            imageUri = Uri.fromFile(new File(imagePath + imageName));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        mContext.startActivityForResult(cameraIntent, 99);//调用onActivityResult回到进行处理

        // The dialog is dismissed only after the intent has been launched.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    /**
     * Null until the first camera or video capture has been started.
     */
    public Uri getImageUri() {
        return imageUri;
    }

    public String getSelectType() {
        return selectType;
    }
}
