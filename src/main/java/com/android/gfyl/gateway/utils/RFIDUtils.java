/*
 * Wraps a UART UHF reader in one shared instance that reports to a WebView bridge page. initRFID
 * must come first: it obtains the reader, then InitTask frees and initialises it in the background
 * behind a progress dialog. When that finishes, the handler answers the stored callback with a
 * JSON state. readTag starts continuous inventory and a TagThread that moves tags from the
 * reader's buffer to the handler, which sends each EPC to the page as JS_REPORT. stopTag and
 * destroy end that loop through the shared loopFlag.
 */
package com.android.gfyl.gateway.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RFIDUtils {
    /**
     * This field is static and overwritten by every getInstance call, so Toasts, the progress
     * dialog and JS reports use the most recent caller's context and WebView.
     */
    static Context mContext;
    private static BridgeWebView webView;

    /**
     * The handler reads these codes from arg1, not from what. READER_DATA carries a UHFTAGInfo,
     * and CLIENT_STATE carries a Boolean init result.
     */
    public final int READER_DATA = 0x110;
    public final int CLIENT_STATE = 0x111;

    public RFIDWithUHFUART mReader;
    /**
     * The flag is written by the calling thread in readTag, stopTag and destroy, and read in a
     * loop by TagThread. Being volatile lets that loop see the change and exit.
     */
    private volatile boolean loopFlag = false;

    static RFIDUtils rfidUtils;

    /**
     * The singleton is created lazily without locking. It is built only once, but its context and
     * webView are replaced on each call.
     */
    public static RFIDUtils getInstance(Context context, BridgeWebView view) {
        if (rfidUtils == null) {
            rfidUtils = new RFIDUtils();
        }
        webView = view;
        mContext = context;
        return rfidUtils;
    }

    CallBackFunction callBackFunction;

    /**
     * The callback is stored first because InitTask answers through it later. If the reader cannot
     * be obtained, it is answered at once with state false, as a failed init.
     */
    public void initRFID(CallBackFunction function) {
        callBackFunction = function;

        /*
         * 初始化模块
         * */
        try {
            mReader = RFIDWithUHFUART.getInstance();
        } catch (Exception ex) {
            // obtainMessage(what, arg1, arg2, obj) puts CLIENT_STATE in arg1, where the handler
            // looks for it, with obj false, so the callback receives state false.
            handler.obtainMessage(0, CLIENT_STATE, 0, false).sendToTarget();
            return;
        }
        if (mReader == null) {
            handler.obtainMessage(0, CLIENT_STATE, 0, false).sendToTarget();
            return;
        }
        new InitTask().execute();
    }

    /*
     * 设置功率
     * */
    public void setPower(int power) {
        if (mReader != null) {
            if (mReader.setPower(power)) {
                Toast.makeText(mContext, "功率设置成功，当前功率：" + power, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "功率设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Nothing happens when there is no reader, when it is already working, or when
     * startInventoryTag fails. Only after the reader starts is loopFlag set and a TagThread
     * launched to drain the buffer.
     */
    public void readTag() {
        if (mReader != null) {
            if (mReader.isWorking())
                return;
            if (mReader.startInventoryTag()) {
                loopFlag = true;
                new TagThread().start();
            }
        }
    }

    public void stopTag() {
        if (loopFlag) {
            /*停止*/
            if (mReader != null) {
                // The flag is cleared before stopInventory, so TagThread leaves its loop even if
                // stopping fails.
                loopFlag = false;
                boolean result = mReader.stopInventory();
                if (!result) {
                    Toast.makeText(mContext, "停止识别标签失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean getLoopFlagState() {
        return loopFlag;
    }

    public void destroy() {
        loopFlag = false;
        if (mReader != null) {
            mReader.free();
        }
    }

    /*
     * 上报数据
     * */
    private void upload(String epc) {
        JSONObject object = new JSONObject();
        try {
            object.put("err", "");
            object.put("epc", epc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("JS_REPORT", object.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e("回传数据", "来自web的回传数据：" + data);
            }
        });
    }

    /**
     * 初始化
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            // The reader is freed before init, so an instance left open by an earlier init is
            // released first.
            mReader.free();
            return mReader.init();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread after doInBackground, so the dialog opened in
            // onPreExecute is closed here, followed by the state message and a power of 30.
            mypDialog.cancel();
            Message message = handler.obtainMessage();
            message.arg1 = CLIENT_STATE;
            message.obj = result;
            handler.sendMessage(message);

            if (!result) {
                Toast.makeText(mContext, "链接失败！", Toast.LENGTH_SHORT).show();
            }
            //设置功率
            setPower(30);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(mContext);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("init...");
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance; tag
     * uploads and the init reply both run there. A CLIENT_STATE message answers the callback
     * stored by initRFID.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case READER_DATA:
                    UHFTAGInfo tempInfo = (UHFTAGInfo) msg.obj;
                    Log.d(">>标签读取>", tempInfo.getEPC());
                    upload(tempInfo.getEPC());
                    break;
                case CLIENT_STATE:
                    //客户端模块链接状态
                    JSONObject object = new JSONObject();
                    try {
                        object.put("err", "");
                        object.put("state", msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackFunction.onCallBack(object.toString());
                    break;
            }
        }
    };

    class TagThread extends Thread {
        @Override
        public void run() {
            // readTagFromBuffer returns null when no tag is waiting, and the loop then tries again
            // at once. It keeps going until stopTag or destroy clears loopFlag.
            while (loopFlag) {
                UHFTAGInfo info = mReader.readTagFromBuffer();
                if (info != null) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = READER_DATA;
                    msg.obj = info;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
