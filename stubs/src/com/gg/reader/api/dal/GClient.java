/*
 * Stand-in for the gg.reader API's GClient (serial UHF reader; not served by Maven Central),
 * written from this project's calls. Its tags come from TAGS, which a run or test fills; present
 * false makes the port fail to open. sendSynMsg answers rtCode 0 once the port is open, and an
 * inventory then reports each queued tag through the handler fields, then the *Over handler, on
 * the calling thread before it returns.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBase6bInfo;
import com.gg.reader.api.protocol.gx.LogBase6bOver;
import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;
import com.gg.reader.api.protocol.gx.LogBaseEpcOver;
import com.gg.reader.api.protocol.gx.LogBaseGbInfo;
import com.gg.reader.api.protocol.gx.LogBaseGbOver;
import com.gg.reader.api.protocol.gx.MsgBase;
import com.gg.reader.api.protocol.gx.MsgBaseInventory6b;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryEpc;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryGb;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GClient {
    public static final Queue<String> TAGS = new ConcurrentLinkedQueue<>();
    public static volatile boolean present = true;

    public HandlerTagEpcLog onTagEpcLog;
    public HandlerTagEpcOver onTagEpcOver;
    public HandlerTag6bLog onTag6bLog;
    public HandlerTag6bOver onTag6bOver;
    public HandlerTagGbLog onTagGbLog;
    public HandlerTagGbOver onTagGbOver;
    public HandlerGpiStart onGpiStart;
    public HandlerGpiOver onGpiOver;

    private volatile String readerName;

    /** port is "device:baud". */
    public boolean openCusAndroidSerial(String port, int bufferSize, int timeout) {
        readerName = present ? port : null;
        return readerName != null;
    }

    public void sendSynMsg(MsgBase msg) {
        String name = readerName;
        if (name == null) {
            msg.setRtCode(1);
            msg.setRtMsg("读写器未连接");
            return;
        }
        msg.setRtCode(0);
        msg.setRtMsg("成功");
        String tag;
        // gg.reader's GClient reports tags from its receiving thread until a stop message is sent;
        // here they all arrive before this returns.
        if (msg instanceof MsgBaseInventoryEpc) {
            while ((tag = TAGS.poll()) != null) {
                if (onTagEpcLog != null) {
                    onTagEpcLog.log(name, new LogBaseEpcInfo(tag));
                }
            }
            if (onTagEpcOver != null) {
                onTagEpcOver.log(name, new LogBaseEpcOver());
            }
        } else if (msg instanceof MsgBaseInventory6b) {
            while ((tag = TAGS.poll()) != null) {
                if (onTag6bLog != null) {
                    onTag6bLog.log(name, new LogBase6bInfo(tag));
                }
            }
            if (onTag6bOver != null) {
                onTag6bOver.log(name, new LogBase6bOver());
            }
        } else if (msg instanceof MsgBaseInventoryGb) {
            while ((tag = TAGS.poll()) != null) {
                if (onTagGbLog != null) {
                    onTagGbLog.log(name, new LogBaseGbInfo(tag));
                }
            }
            if (onTagGbOver != null) {
                onTagGbOver.log(name, new LogBaseGbOver());
            }
        }
    }
}
