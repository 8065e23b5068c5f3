/*
 * Drives a serial UHF RFID reader from a WebView bridge page through static helpers that share one
 * GClient passed in by the caller. connect powers the reader, opens the port, subscribes the
 * reader's event handlers with subHandler and reports the link state. Read then starts a single
 * inventory of 6C, 6B or GB tags on a pool thread. Each tag the reader reports is sent to the page
 * as a JS_REPORT call carrying its EPC or TID, and each end of inventory as a JS_OVER call, both
 * posted on the UI thread. Outcomes also go to the caller's Handler as READER_STATE or
 * CLIENT_STATE messages.
 */
package com.android.gfyl.gateway.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Toast;

import com.gg.reader.api.dal.GClient;
import com.gg.reader.api.dal.HandlerGpiOver;
import com.gg.reader.api.dal.HandlerGpiStart;
import com.gg.reader.api.dal.HandlerTag6bLog;
import com.gg.reader.api.dal.HandlerTag6bOver;
import com.gg.reader.api.dal.HandlerTagEpcLog;
import com.gg.reader.api.dal.HandlerTagEpcOver;
import com.gg.reader.api.dal.HandlerTagGbLog;
import com.gg.reader.api.dal.HandlerTagGbOver;
import com.gg.reader.api.protocol.gx.LogAppGpiOver;
import com.gg.reader.api.protocol.gx.LogAppGpiStart;
import com.gg.reader.api.protocol.gx.LogBase6bInfo;
import com.gg.reader.api.protocol.gx.LogBase6bOver;
import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;
import com.gg.reader.api.protocol.gx.LogBaseEpcOver;
import com.gg.reader.api.protocol.gx.LogBaseGbInfo;
import com.gg.reader.api.protocol.gx.LogBaseGbOver;
import com.gg.reader.api.protocol.gx.MsgBaseInventory6b;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryEpc;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryGb;
import com.gg.reader.api.protocol.gx.MsgBaseSetPower;
import com.gg.reader.api.protocol.gx.ParamEpcReadTid;
import com.gg.reader.api.utils.HksPower;
import com.gg.reader.api.utils.ThreadPoolUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PdaUtils {

    /**
     * These are message what codes posted to the caller's Handler. READER_STATE carries whether an
     * inventory command was accepted, and CLIENT_STATE carries whether the serial link opened; in
     * both cases obj is a Boolean.
     */
    public static final int READER_STATE = 0x110;
    public static final int CLIENT_STATE = 0x111;

    /**
     * The tag handlers are subscribed only when the port opens. The outcome is then reported
     * twice: as a CLIENT_STATE message with a Boolean to mHandler, and as a JSON string such as
     * {"err":"","state":true} to the JS callback. Toasts are shown directly, so this must run on a
     * thread with a Looper, normally the UI thread.
     */
    public static void connect(CallBackFunction function, Activity activity, GClient client, BridgeWebView webView, Handler mHandler) {
        boolean flag = true;
        //打开串口电源
        HksPower.uhf_power(1);
        // The device string gives the port, with its speed after the colon. When
        // openCusAndroidSerial returns false, flag becomes false and both replies carry that
        // value.
        if (client.openCusAndroidSerial("/dev/ttysWK0:115200", 64, 100)) {
            Toast.makeText(activity, "链接成功！", Toast.LENGTH_SHORT).show();
            subHandler(activity, client, webView);
        } else {
            flag = false;
            Toast.makeText(activity, "链接失败！", Toast.LENGTH_SHORT).show();
        }
        msgBaseSetPower(client);

        JSONObject object = new JSONObject();
        try {
            object.put("err", "");
            object.put("state", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Handler receives the same Boolean as the JSON state field, so the native side and
        // the web page see one result.
        Message message = new Message();
        message.what = CLIENT_STATE;
        message.obj = flag;
        mHandler.sendMessage(message);
        function.onCallBack(object.toString());
    }

    /**
     * Blocks in sendSynMsg until the reader answers, with the table mapping key 1 to value 33. A
     * return code of 0 means the reader accepted it. The outcome is only printed and nothing is
     * returned to the caller.
     */
    public static void msgBaseSetPower(GClient client) {

        MsgBaseSetPower msg = new MsgBaseSetPower();

        Hashtable<Integer, Integer> dicPower = new Hashtable<Integer, Integer>();
        dicPower.put(1, 33);
        msg.setDicPower(dicPower);

        client.sendSynMsg(msg);
        if (0 == msg.getRtCode()) {
            System.out.println("Power configuration succ essful.功率：" + msg);
        } else {
            System.out.println("Power configuration error.");
        }
    }

    /**
     * Replaces any handlers already set on this client, so calling it again only rebinds them to
     * the new activity and webView. Reader callbacks arrive off the UI thread, so every tag report
     * and end of inventory is posted to the UI thread before touching the WebView.
     */
    public static void subHandler(Activity activity, GClient client, BridgeWebView webView) {

        //注册 6c epc日志订阅
        client.onTagEpcLog = new HandlerTagEpcLog() {
            @Override
            public void log(String readName, LogBaseEpcInfo info) {
                // Reports with a non-zero result are dropped here, before any work is queued on
                // the UI thread.
                if (info == null ||
                        info.getResult() != 0
                ) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info == null || info.getResult() != 0) {
                            return;
                        }
                        Log.d("ISO18000-6c上报数据：", info.toString());
                        // The EPC goes to the page as a JS_REPORT event built by upload.
                        upload(info.getEpc(), webView);
                    }
                });
            }
        };

        //注册 盘点结束
        client.onTagEpcOver = new HandlerTagEpcOver() {
            @Override
            public void log(String readName, LogBaseEpcOver logBaseEpcOver) {
                // Every inventory type ends the same way: the page gets one JS_OVER call with no
                // payload.
                Log.d("ISO18000-6C上报结束：", "");
                //停止读卡处理
                activity.runOnUiThread(() -> end(webView));
            }
        };

        //注册 6b 日志订阅
        client.onTag6bLog = new HandlerTag6bLog() {
            @Override
            public void log(String readerName, LogBase6bInfo info) {
                // Unlike the 6C and GB handlers, 6B reports are filtered only on null, not on
                // their result code.
                if (info == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //处理标签数据事件
                        Log.d("ISO18000-6B上报数据：", info.toString());
                        // 6B reports carry the TID rather than an EPC, yet upload sends it under
                        // the same epc key in the JSON.
                        upload(info.getTid(), webView);
                    }
                });
            }
        };
        //注册 6b 读完成事件
        client.onTag6bOver = new HandlerTag6bOver() {
            @Override
            public void log(String s, LogBase6bOver logBase6bOver) {
                //处理标签结束事件
                Log.d("ISO18000-6b上报结束：", "");
                //停止读卡处理
                activity.runOnUiThread(() -> end(webView));
            }
        };


        //注册 国标 日志订阅
        client.onTagGbLog = new HandlerTagGbLog() {
            @Override
            public void log(String readName, LogBaseGbInfo info) {
                if (info == null ||
                        info.getResult() != 0
                ) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //处理标签数据事件
                        Log.d("国标标签上报事件：", info.toString());
                        upload(info.getEpc(), webView);
                    }
                });
            }
        };

        //注册 国标 读完成事件
        client.onTagGbOver = new HandlerTagGbOver() {
            @Override
            public void log(String s, LogBaseGbOver logBaseGbOver) {
                //处理标签结束事件
                Log.d("国标标签上报结束：", "");
                //停止读卡处理
                activity.runOnUiThread(() -> end(webView));
            }
        };

        // GPI start and end events are only printed to standard output and never reach the page.
        client.onGpiOver = new HandlerGpiOver() {
            @Override
            public void log(String s, LogAppGpiOver logAppGpiOver) {
                //GPI参数变化事件
                System.out.println(logAppGpiOver);
            }
        };
        client.onGpiStart = new HandlerGpiStart() {
            @Override
            public void log(String s, LogAppGpiStart logAppGpiStart) {
                //GPI参数变化事件
                System.out.println(logAppGpiStart);
            }
        };
    }

    /*
     * 上报结束
     * */
    private static void end(BridgeWebView webView) {
        // The data argument is null, so the page's JS_OVER handler receives no payload; the page's
        // reply is only logged.
        webView.callHandler("JS_OVER", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e("回传数据", "来自web的回传数据：" + data);
            }
        });
    }

    /*
     * 上报数据
     * */
    private static void upload(String epc, BridgeWebView webView) {
        // Builds {"err":"","epc":...}. If epc is null, org.json's put removes the key, so the page
        // gets only err.
        JSONObject object = new JSONObject();
        try {
            object.put("err", "");
            object.put("epc", epc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(">>>>>", object.toString());
        // callHandler works through the WebView, which is why every caller reaches this point from
        // runOnUiThread.
        webView.callHandler("JS_REPORT", object.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e("回传数据", "来自web的回传数据：" + data);
            }
        });
    }

    /**
     * 获取选中的通道
     */
    private static long getAnt() {
        LinkedHashMap<String, CheckBox> idToChkBox = new LinkedHashMap<String, CheckBox>();

        StringBuffer sb = new StringBuffer();
        for (CheckBox chk : idToChkBox.values()) {
            if (chk.isChecked()) {
                sb.append(1);
            } else {
                sb.append(0);
            }
        }
        // Reversing makes the first checkbox the lowest bit. For example, checked, unchecked,
        // unchecked builds "100", which reverses to "001" and parses in base 2 as 1.
        sb = sb.reverse();
        return Long.valueOf(sb.toString(), 2);
    }

    /**
     * isOpened and isOpen are the caller's own connection and reading flags; the reader itself is
     * not queried. tagType picks the inventory message: "6c", "6b" or "gb". Any other value does
     * nothing and sends no READER_STATE message.
     */
    public static void Read(Activity activity, String tagType, boolean isOpened, boolean isOpen, GClient client, Handler mHandler) {
        /*
         *是否打开了链接
         * */
        if (!isOpened) {
            Toast.makeText(activity, "未连接", Toast.LENGTH_SHORT).show();
            return;
        }

        /*
         * 正在读卡
         * */
        if (isOpen) {
            Toast.makeText(activity, "请先停止读卡", Toast.LENGTH_SHORT).show();
            return;
        }

        /*
         * 6c
         * */
        if ("6c".equals(tagType)) {
            MsgBaseInventoryEpc msg = new MsgBaseInventoryEpc();
            msg.setAntennaEnable(1L);
            msg.setInventoryMode(0);//单步

            // The 6C and GB inventories also request TID data with mode 0 and length 6; the 6B
            // branch sets an area instead.
            ParamEpcReadTid tid = new ParamEpcReadTid();
            tid.setMode(0);
            tid.setLen(6);
            msg.setReadTid(tid);
            // sendSynMsg blocks until the reader replies, so it runs on a pool thread.
            // Handler.sendMessage may be called from any thread and delivers on the Handler's own
            // thread.
            ThreadPoolUtils.run(new Runnable() {
                @Override
                public void run() {
                    //在线程中执行rfid的操作，避免界面卡住
                    client.sendSynMsg(msg);
                    // A return code of 0 only means the reader accepted the inventory command.
                    // Tags then arrive through the handlers set in subHandler, and the inventory
                    // finishes with an Over event.
                    if (0 == msg.getRtCode()) {
                        // A Toast needs a Looper, which the pool thread lacks, so it is shown on
                        // the UI thread and the pool thread is free again.
                        //成功
                        Message message = new Message();
                        message.what = READER_STATE;
                        message.obj = true;
                        mHandler.sendMessage(message);
                        activity.runOnUiThread(() -> Toast.makeText(activity, "开始读卡", Toast.LENGTH_SHORT).show());
                    } else {
                        //失败
                        Message message = new Message();
                        message.what = READER_STATE;
                        message.obj = false;
                        mHandler.sendMessage(message);
                        // On failure, the 6C branch shows fixed text, while the 6B and GB branches
                        // show the reader's own message from getRtMsg.
                        activity.runOnUiThread(() -> Toast.makeText(activity, "读卡失败", Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } else if ("6b".equals(tagType)) {
            MsgBaseInventory6b msg = new MsgBaseInventory6b();
            msg.setAntennaEnable(1L);
            msg.setInventoryMode(0);//单步
            msg.setArea(0);

            ThreadPoolUtils.run(new Runnable() {
                @Override
                public void run() {
                    client.sendSynMsg(msg);
                    if (0 == msg.getRtCode()) {
                        //成功
                        Message message = new Message();
                        message.what = READER_STATE;
                        message.obj = true;
                        mHandler.sendMessage(message);
                        activity.runOnUiThread(() -> Toast.makeText(activity, "开始读卡", Toast.LENGTH_SHORT).show());
                    } else {
                        //失败
                        Message message = new Message();
                        message.what = READER_STATE;
                        message.obj = false;
                        mHandler.sendMessage(message);
                        activity.runOnUiThread(() -> Toast.makeText(activity, msg.getRtMsg(), Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } else if ("gb".equals(tagType)) {
            MsgBaseInventoryGb msg = new MsgBaseInventoryGb();
            msg.setAntennaEnable(1L);
            msg.setInventoryMode(0);//单步

            ParamEpcReadTid tid = new ParamEpcReadTid();
            tid.setMode(0);
            tid.setLen(6);
            msg.setReadTid(tid);

            ThreadPoolUtils.run(new Runnable() {
                @Override
                public void run() {
                    client.sendSynMsg(msg);
                    if (0 == msg.getRtCode()) {
                        //成功
                        Message message = new Message();
                        message.what = READER_STATE;
                        message.obj = true;
                        mHandler.sendMessage(message);
                        activity.runOnUiThread(() -> Toast.makeText(activity, "开始读卡", Toast.LENGTH_SHORT).show());
                    } else {
                        //失败
                        Message message = new Message();
                        message.what = READER_STATE;
                        message.obj = false;
                        mHandler.sendMessage(message);
                        activity.runOnUiThread(() -> Toast.makeText(activity, msg.getRtMsg(), Toast.LENGTH_SHORT).show());
                    }
                }
            });
        }
    }
}
