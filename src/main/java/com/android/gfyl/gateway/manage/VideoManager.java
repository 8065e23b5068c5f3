/*
 * Drives a video call screen on top of a WorkerThread that owns the Agora engine. The constructor
 * starts that thread and registers this object for engine events. showLocalView puts the camera
 * preview in a full-size view, and connectToRoom joins the channel. Engine callbacks arrive off
 * the UI thread and are reposted with runOnUiThread: they add a quarter-screen tile to smallLayout
 * for each remote user, re-key the local view once its uid is known, and on departures move views
 * and end the call when only one stream remains. videoViewMap, the big layout's tag and each
 * tile's tag together record which uid is shown where, and swaps exchange both surfaces and tags.
 */
package com.android.gfyl.gateway.manage;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gfyl.gateway.utils.CommonUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class VideoManager implements AGEventHandler{
    WorkerThread workerThread;
    private String channelName = "";
    /**
     * Number of streams counted as shown: the local join and each remote join add one, each
     * departure of a mapped uid subtracts one, and connectToRoom and closeVideo reset it to 0.
     */
    public int count = 0;
    /**
     * Overwritten by getHeight with the screen height in pixels; remote tiles are a quarter of it,
     * so a 1920-pixel-tall screen gives 480-pixel tiles.
     */
    private int smallHeight = 60;
    private int smallWidth;
    private Activity mContext;
    private RelativeLayout bigLayout;
    private LinearLayout smallLayout;
    private LinearLayout videOperate;
    private RelativeLayout smallSurfaceLayout;
    private RelativeLayout bigSurfaceLayout;
    private OnStreamLoadViewListener mOnStreanLoadViewListener;
    /**
     * Key of the local preview in videoViewMap and tag of its layout; 0 until the join callback
     * supplies the engine's uid, and put back to 0 by closeVideo(false).
     */
    private int localUid = 0;
    LinearLayout.LayoutParams bigLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Maps each uid to the SurfaceView rendering it, whether that view currently sits in the big
     * layout or in a tile.
     */
    private ConcurrentMap<Integer,SurfaceView> videoViewMap = new ConcurrentHashMap<>();
    /**
     * Lock taken by the tile click handler around a swap.
     */
    private  Object obj = new Object();
    /**
     * The layouts must already be attached to the activity. Building the worker thread blocks the
     * calling thread until the engine creation has been tried, so later calls can reach the engine
     * directly (getRtcEngine() is null when creation failed).
     */
    public VideoManager(LinearLayout videOperate, RelativeLayout bigLayout, LinearLayout smallLayout, String channelName, Activity activity) {
        this.videOperate  = videOperate;
        this.bigLayout = bigLayout;
        this.smallLayout = smallLayout;
        this.channelName = channelName;
        mContext = activity;

        // Must run before any tile is built, since tile height is derived from smallHeight.
        getHeight();
        // The field has no initializer, so this is always true here and each manager starts its
        // own worker thread.
        if (workerThread == null) {
            workerThread = new WorkerThread(activity.getApplicationContext());
            workerThread.start();
            workerThread.waitForReady();
        }

        // Registered before any join so join and user callbacks reach this object; configEngine is
        // queued and runs later on the worker thread.
        workerThread.eventHandler().addEventHandler(this);
        workerThread.configEngine();
    }

    private void getHeight() {
        smallWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        smallHeight = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public void connectToRoom() {
        // When CommonUtils.isNull rejects the channel name, a short toast is shown and no join is
        // requested.
        if (CommonUtils.isNull(channelName)) {
            Toast.makeText(mContext,"未找到聊天室！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Resets the stream count so the join success callback counts the local stream as 1.
        count = 0;
        // Uid 0 lets the engine pick the uid, which arrives in onJoinChannelSuccess.
        workerThread.joinChannel(channelName, 0);
    }


    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeated callback for a uid already in the map is ignored, so the count is not
                // raised twice.
                if(videoViewMap.containsKey(uid)){
                    return;
                }
                if (mOnStreanLoadViewListener != null) {
                    mOnStreanLoadViewListener.localView(true, uid);
                }
                count++;
                // showLocalView stored the preview under the old localUid (0 at first); moving it
                // keeps the map keyed by real uids, e.g. entry 0 becomes entry 12345 when the
                // engine assigns 12345.
                SurfaceView surfaceView = videoViewMap.remove(localUid);
                if (surfaceView != null){
                    localUid = uid;
                    videoViewMap.put(uid, surfaceView);
                }
                // Requires showLocalView to have run, since bigSurfaceLayout is only created
                // there; the big view's tag now names the local uid.
                bigSurfaceLayout.setTag(uid);
                Log.d("loginVideo","zhangsan,大屏展示本地视频,getsurfaceview=");
            }
        });
    }

    /**
     * Builds the full-size container for the local camera, stores its surface under the current
     * localUid and queues the preview start; bigSurfaceLayout and its tag set here are what the
     * swap code later reads.
     */
    public void showLocalView() {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(mContext.getApplicationContext());
        bigSurfaceLayout = new RelativeLayout(mContext);
        bigSurfaceLayout.setTag(localUid);
        bigSurfaceLayout.setLayoutParams(bigLayoutParams);
        bigSurfaceLayout.addView(surfaceView);
        bigLayout.addView(bigSurfaceLayout);
        videoViewMap.put(localUid, surfaceView);
        workerThread.preview(true, surfaceView, 0);
    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("loginVideo",">>>有视频退出onAddStream"+uid);
                // Only uids with a surface in the map are handled; others leave count unchanged.
                if (!videoViewMap.containsKey(uid)){
                    Log.d("loginVideo",">>>未在当前显示流中"+count);
                    return;
                }if (bigSurfaceLayout==null){
                    return;
                }
                count--;
                int id = (Integer) bigSurfaceLayout.getTag();
                SurfaceView bigSurfaceView = (SurfaceView) bigSurfaceLayout.getChildAt(0);
                // Walks the tiles in order: if the departing uid owns a tile, that tile is
                // dropped; if it owns the big view, the first tile checked has its surface moved
                // into the big view, takes the departing surface, and is then removed.
                for (int i = 0;i<videoViewMap.size();i++){
                    RelativeLayout smallRl =  (RelativeLayout) smallLayout.getChildAt(i);
                    int smallTag = (Integer) smallRl.getTag();
                    SurfaceView smallSurfaceView = (SurfaceView) smallRl.getChildAt(0);
                    if (uid==smallTag){
                        smallLayout.removeView(smallRl);
                        break;
                    }else if (uid==id){
                        bigSurfaceLayout.removeAllViews();
                        smallRl.removeAllViews();
                        // Clearing the overlay flags makes the moved surface draw as the full-size
                        // background rather than above the tiles.
                        smallSurfaceView.setZOrderMediaOverlay(false);
                        smallSurfaceView.setZOrderOnTop(false);
                        bigSurfaceLayout.addView(smallSurfaceView);
                        bigSurfaceLayout.setTag(smallTag);
                        smallRl.addView(bigSurfaceView);
                        smallRl.setTag(id);
                        smallLayout.removeView(smallRl);
                        break;
                    }
                }
                videoViewMap.remove(uid);
                // With one stream or fewer left, e.g. local plus one remote (count 2) after that
                // remote leaves (count 1), the whole call is ended.
                if (count<=1){
                    bigSurfaceLayout.removeAllViews();
                    closeVideo(true);
                }
            }
        });
    }

    public void setmOnStreanLoadViewListener(OnStreamLoadViewListener onStreanLoadViewListener) {
        this.mOnStreanLoadViewListener = onStreanLoadViewListener;
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("loginVideo","有视频进入onAddStream:"+uid);
                if (mOnStreanLoadViewListener != null) {
                    mOnStreanLoadViewListener.remoteView(true, uid);
                }
                // Each remote user gets a new tile whose surface is drawn as a media overlay, so
                // it stays visible above the full-size view.
                SurfaceView surfaceView = RtcEngine.CreateRendererView(mContext.getApplicationContext());
                surfaceView.setZOrderMediaOverlay(true);
                Log.e("loginVideo", "加入会议后收到远端视频流 回调方法 onAddStream:远端第几个-->" + count);
                // Full width and a quarter of the screen height, with a 4-pixel gap below each
                // tile.
                RelativeLayout.LayoutParams relativeLayout= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        smallHeight/4);
                relativeLayout.setMargins(0,0,0,4);
                smallSurfaceLayout = new RelativeLayout(mContext);
                smallSurfaceLayout.setLayoutParams(relativeLayout);
                smallSurfaceLayout.addView(surfaceView);
                smallSurfaceLayout.setTag(uid);
                smallLayout.addView(smallSurfaceLayout);
                videoViewMap.put(uid, surfaceView);
                // Tapping a tile swaps it with the big view.
                smallSurfaceLayout.setOnClickListener(surfaceLayoutOnclickListener);
                // Initialize the remote video view.
                workerThread.getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid));
                // Counts the remote stream that onUserOffline later subtracts.
                count++;
            }
        });
    }

    /**
     * Swaps the tapped tile's surface with the one in the big view and exchanges the two layouts'
     * tags, so later swaps and departures find each uid again.
     */
    private View.OnClickListener surfaceLayoutOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()==null){
                return;
            }
            // After reduce hid the big view, a tap only shows it and the operation bar again,
            // without swapping.
            if (bigLayout.getVisibility()==View.INVISIBLE){
                bigLayout.setVisibility(View.VISIBLE);
                videOperate.setVisibility(View.VISIBLE);
                return;
            }
            try {
                synchronized (obj) {
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    int bigId = (int) bigSurfaceLayout.getTag();
                    int smallId = (int) relativeLayout.getTag();
                    SurfaceView smallSurfaceVeiw = videoViewMap.get(smallId);
                    SurfaceView bigSurfaceVeiw = videoViewMap.get(bigId);
                    bigSurfaceLayout.removeAllViews();
                    relativeLayout.removeAllViews();
                    // The surface entering the big view loses its overlay flags and the surface
                    // entering the tile gets them, so the tile keeps drawing above the full-size
                    // view.
                    smallSurfaceVeiw.setZOrderMediaOverlay(false);
                    bigSurfaceVeiw.setZOrderOnTop(false);
                    bigSurfaceLayout.addView(smallSurfaceVeiw);
                    bigSurfaceVeiw.setZOrderMediaOverlay(true);
                    bigSurfaceVeiw.setZOrderOnTop(true);
                    relativeLayout.addView(bigSurfaceVeiw);
                    bigSurfaceLayout.setTag(smallId);
                    relativeLayout.setTag(bigId);
                }
            }catch (Exception e){
                // Any failure during the swap, such as a tag with no mapped surface, is logged and
                // the layouts stay as far as the swap got.
                Log.e("GF","onClick: ",e);
            }
        }
    };



    /**
     * Requires the engine to have been created; it destroys the engine held by the worker thread.
     */
    public void destroy() {
        RtcEngine instance = workerThread.getRtcEngine();
        instance.destroy();
    }

    /**
     * Leaves the channel and then, depending on isEnd, either tears down all video UI or keeps
     * only the local preview for another join.
     */
    public void closeVideo(boolean isEnd) {
        count=0;
        // 引擎创建失败时没有频道可离开
        if (workerThread.getRtcEngine() != null) {
            workerThread.getRtcEngine().leaveChannel();
        }
        // Ending unregisters this handler, stops the preview, hides the three layouts and removes
        // every view in them.
        if (isEnd) {
            workerThread.eventHandler().removeEventHandler(this);
            workerThread.preview(false, null, 0);
            videOperate.setVisibility(View.GONE);
            bigLayout.setVisibility(View.GONE);
            smallLayout.setVisibility(View.GONE);
            bigLayout.removeAllViews();
            smallLayout.removeAllViews();
        }else {
            // Otherwise, if the first tile holds the local view, its surface is swapped back into
            // the big view and the tile removed.
            RelativeLayout smallRl = (RelativeLayout) this.smallLayout.getChildAt(0);
            /**显示全屏幕的surfaceview布局*/
            SurfaceView bigSurfaceVeiw = (SurfaceView) this.bigSurfaceLayout.getChildAt(0);
            if (smallRl != null){
                int tagId = (int) smallRl.getTag();
                /**是本地视频流**/
                    if (tagId==localUid){
                        SurfaceView smallSurfaceVeiw = (SurfaceView) smallRl.getChildAt(0);
                        bigSurfaceLayout.removeAllViews();
                        smallRl.removeAllViews();
                        /**将小屏幕的videoview放到全屏的布局中*/
                        smallSurfaceVeiw.setZOrderMediaOverlay(false);
                        smallSurfaceVeiw.setZOrderOnTop(false);
                        bigSurfaceLayout.addView(smallSurfaceVeiw);
                        bigSurfaceLayout.setTag(tagId);
                        smallRl.addView(bigSurfaceVeiw);
                        smallRl.setTag(localUid);
                        smallLayout.removeView(smallRl);
                    }
            }
            /**远端视频流的小屏幕随映射一起清除*/
            smallLayout.removeAllViews();
            /**只保留本地视频流，uid重置为0*/
            SurfaceView oldSurfaceView = videoViewMap.get(localUid);
            // Rebuilding the map under uid 0 lets the next onJoinChannelSuccess find the local
            // surface there and re-key it.
            if (oldSurfaceView != null){
                videoViewMap.clear();
                localUid=0;
                videoViewMap.put(localUid,oldSurfaceView);
            }
        }

    }

    public interface OnStreamLoadViewListener {
        void remoteView(boolean isConference, int uid);

        void localView(boolean isConference, int uid);
    }

    /**
     * Shrinks to the tile view: if the first tile holds the local view it is swapped into the big
     * view, then the big view and operation bar are made INVISIBLE, which the tile click handler
     * checks to bring them back.
     */
    public void reduce(){
        RelativeLayout smallRl = (RelativeLayout) this.smallLayout.getChildAt(0);
            /**显示全屏幕的surfaceview布局*/
            SurfaceView bigSurfaceVeiw = (SurfaceView) this.bigSurfaceLayout.getChildAt(0);
            if (smallRl != null){
                int localTag = (int) smallRl.getTag();
                if (localTag==localUid){
                    int id = (Integer) bigSurfaceLayout.getTag();
                    int tagId = (int) smallRl.getTag();
                    /**放到全屏幕的视频流*/
                    SurfaceView smallSurfaceVeiw = videoViewMap.get(tagId);
                    SurfaceView bigSurfaceVeiw2 = videoViewMap.get(id);
                    bigSurfaceLayout.removeAllViews();
                    smallRl.removeAllViews();
                    /**将videoview从全屏的布局中移除，放到小屏幕的布局中*/
                    smallSurfaceVeiw.setZOrderMediaOverlay(false);
                    bigSurfaceVeiw2.setZOrderOnTop(false);
                    bigSurfaceLayout.addView(smallSurfaceVeiw);
                    bigSurfaceVeiw2.setZOrderMediaOverlay(true);
                    bigSurfaceVeiw2.setZOrderOnTop(true);
                    smallRl.addView(bigSurfaceVeiw2);
                    bigSurfaceLayout.setTag(tagId);
                    smallRl.setTag(id);
                }
            }
            bigLayout.setVisibility(View.INVISIBLE);
            videOperate.setVisibility(View.INVISIBLE);
    }

    /**
     * Delegates to the engine's camera switch; needs the engine to exist.
     */
    public void switchCaema() {
        workerThread.getRtcEngine().switchCamera();
    }
}
