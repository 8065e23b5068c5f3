/*
 * Static helpers for the gateway screens: status bar setup, opening a module's H5 page with the
 * session token, push registration, and handling of files and images. A picked Uri goes through
 * getPath, which falls back to copyToCache and copy when the provider gives no readable path.
 * isUploadPath accepts only paths under shared storage or the cache directory, which includes
 * those copies. Images are sampled down in getBitmapFormUri and then passed to compressImage, and
 * strEncode and decodeImg convert bitmaps to and from Base64.
 */
package com.android.gfyl.gateway.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.gfyl.gateway.activity.WebActivity;
import com.android.gfyl.gateway.api.LoginModel;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.entity.MobileInfo;
import com.android.gfyl.library.utils.SpfManager;

import cn.jpush.android.api.JPushInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import rx.Subscriber;

public class CommonUtils {

    /**
     * 状态栏全透明，内容延伸到状态栏下
     */
    public static void setStatusBarFullTransparent(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor take effect. The LAYOUT flags draw the content under the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 布局根视图是否给状态栏留出位置
     */
    public static void setFitSystemWindow(Activity activity, boolean fitSystemWindow) {
        ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame is changed; if no content view is set yet,
        // nothing happens.
        View parentView = contentFrameLayout.getChildAt(0);
        if (parentView != null) {
            parentView.setFitsSystemWindows(fitSystemWindow);
        }
    }

    public static boolean isNull(Object obj) {
        return com.android.gfyl.library.utils.CommonUtils.isNull(obj);
    }

    /**
     * 打开应用的H5页面：按appId找到模块，带上token，isMessage时打开其消息页
     */
    public static void pathSplicing(Context context, List<MobileInfo.MobileData> mobileDataList, HomeInfo.ListInfo listInfo, String parameter, boolean isMessage) {
        String path = null;
        if (mobileDataList != null) {
            for (MobileInfo.MobileData mobileData : mobileDataList) {
                // The first module whose appId equals the item's appId wins; entries with a null
                // appId are skipped.
                if (mobileData.getAppId() != null && mobileData.getAppId().equals(listInfo.getAppId())) {
                    path = isMessage ? mobileData.getMessagePath() : mobileData.getH5Path();
                    break;
                }
            }
        }
        if (isNull(path)) {
            Toast.makeText(context, "未找到该应用模块！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses '?' or '&' depending on whether the path already has a query; e.g. 'a/b' becomes
        // 'a/b?token=T' and 'a/b?x=1' becomes 'a/b?x=1&token=T'.
        path += (path.indexOf("?") == -1 ? "?" : "&") + "token=" + SpfManager.getSpfManager().getToken();
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("path", path);
        if (parameter != null) {
            intent.putExtra("parameter", parameter);
        }
        context.startActivity(intent);
    }

    /**
     * 推送：以用户id为别名，并把registrationId交给后台
     */
    public static void registerPush(String alias, Context context) {
        JPushInterface.resumePush(context);
        // The sequence argument is a random integer from 1 to 99999.
        JPushInterface.setAlias(context, (int) (Math.random() * 99999 + 1), alias);
        // Read at once and sent to the backend as returned.
        String registrationId = JPushInterface.getRegistrationID(context);
        // 推送注册失败不影响登录，只记录日志
        LoginModel.getIns().register(registrationId).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("推送注册失败", "" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                Log.d("推送注册成功", registrationId);
            }
        });
    }

    /**
     * 选择文件的返回结果转为文件路径
     */
    public static String handleImageOnKitKat(Intent data, Context context) {
        // data must be non-null; the result can be null when copying to the cache fails.
        return getPath(context, data.getData());
    }

    /**
     * Uri转为文件路径；内容提供者不给路径时，把内容复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        // file: Uris already carry the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // If the DATA column is missing (index -1) or there is no row, path stays null.
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index != -1 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        // A null path, or a file this app cannot read, is replaced by a cache copy that the caller
        // can open.
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    /**
     * 页面给的上传路径是否在共享存储（拍照、录音、录像和相册里的文件）或本应用缓存（选取内容的副本）中，应用的私有文件不上传
     */
    public static boolean isUploadPath(Context context, String path) {
        // Canonical paths resolve '..' and links before the prefix check. The added separator
        // keeps a sibling such as '/data/cache2/x' from matching '/data/cache', and the directory
        // itself does not match.
        File[] dirs = {Environment.getExternalStorageDirectory(), context.getCacheDir()};
        try {
            String file = new File(path).getCanonicalPath();
            for (File dir : dirs) {
                if (file.startsWith(dir.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The extension comes from the MIME type the provider reports; with no known extension the
        // file name has none.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // The name is 'select_' plus the current time in milliseconds plus the extension, if any.
        File file = new File(context.getCacheDir(), "select_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try {
            copy(context.getContentResolver().openInputStream(uri), file);
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure during the copy makes the method return null.
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 把输入流写入文件，写完关闭两端
     */
    static void copy(InputStream in, File file) throws IOException {
        // Copies in 8192-byte chunks until read returns -1; an existing file is overwritten.
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * 读取图片：长边缩到800像素以内，再压缩
     */
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size without decoding pixels; the stream is used up, so it
        // is opened again for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        // A width or height of zero or less means the data could not be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片：" + uri);
        }
        int max = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles sampleSize until the long side divided by it is at most 800; e.g. 3000 px gives
        // 3000, 1500, then 750, so sampleSize is 4.
        while (max / sampleSize > 800) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + uri);
        }
        return compressImage(bitmap);
    }

    /**
     * 图片转base64（JPEG）
     */
    public static String strEncode(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Written as JPEG at quality 100, so any alpha channel is lost; NO_WRAP gives one line
        // without line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * base64转图片
     */
    public static Bitmap decodeImg(String base64) {
        if (isNull(base64)) {
            return null;
        }
        // DEFAULT accepts input with or without line breaks; malformed Base64 throws
        // IllegalArgumentException, and bytes that are not an image give null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 质量压缩：逐步降低JPEG质量，直到不超过100KB
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // With integer KB division the loop stops once the data is under 101 KB, or at quality 10
        // whatever the size; e.g. 250 KB at 100, 130 at 90 and 90 at 80 ends at quality 80.
        while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The result is decoded from the compressed bytes, so it has the JPEG quality that was
        // reached.
        return BitmapFactory.decodeStream(isBm, null, null);
    }
}
