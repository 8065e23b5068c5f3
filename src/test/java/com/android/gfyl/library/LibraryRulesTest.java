package com.android.gfyl.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.gfyl.library.entity.LoginBean;
import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;
import com.android.gfyl.library.utils.CommonUtils;
import com.android.gfyl.library.utils.SpfManager;
import com.rscja.team.mtk.barcode.Barcode2DSoftCommon_mtk;
import com.rscja.team.mtk.barcode.symbol.DlBarcodeSymbol_mtk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void spfManagerKeepsTheLoginUntilCleared() {
        SpfManager spf = SpfManager.getSpfManager();
        spf.initSpf(RuntimeEnvironment.getApplication());
        LoginBean bean = new LoginBean();
        bean.setUserId("u1");
        bean.setName("张三");
        bean.setDeptList(Collections.singletonList(Collections.singletonMap("d1", "后勤部")));
        spf.setLoginBean(bean);
        spf.setToken("t1");
        spf.setState(true);
        SpfManager before = new SpfManager(), restarted = new SpfManager();
        before.initSpf(RuntimeEnvironment.getApplication());
        restarted.initSpf(RuntimeEnvironment.getApplication());
        before.setToken("t1");
        before.setImgPathApp("http://h/files");
        before.setTypeHos(2);
        before.setDataList("userIds", Collections.singletonList("u1"));
        assertEquals("http://h/files", restarted.getImgPathApp());
        assertEquals(2, restarted.getTypeHos());
        assertEquals("t1", restarted.getToken());

        LoginBean read = spf.getLoginBean();
        assertEquals("u1", read.getUserId());
        assertEquals("后勤部", read.getDeptList().get(0).get("d1"));
        assertTrue(spf.isState());

        spf.clearSp();
        assertFalse(spf.isState());
        assertNull(spf.getToken());
        assertNull(spf.getLoginBean());
    }

    @Test
    public void commonUtilsBuildsUrls() {
        assertEquals("http://h/p?a=1&b=x", CommonUtils.addURLParam("http://h/p", "{\"a\":1,\"b\":\"x\"}"));
        assertEquals("http://h/p?a=1&c=2", CommonUtils.addURLParam("http://h/p?a=1", "{\"c\":2}"));
        assertEquals("http://h/p", CommonUtils.addURLParam("http://h/p", "not json"));
        assertEquals("http://h/p?loadCode=7", CommonUtils.addURLLoadCode("http://h/p", "7"));
        assertEquals("http://h/p?a=1&loadCode=7", CommonUtils.addURLLoadCode("http://h/p?a=1", "7"));
        assertEquals("http://h/p", CommonUtils.addURLLoadCode("http://h/p", "null"));
        assertTrue(CommonUtils.isNull(null));
        assertTrue(CommonUtils.isNull(""));
        assertTrue(CommonUtils.isNull("NULL"));
        assertFalse(CommonUtils.isNull("0"));

        SpfManager.getSpfManager().initSpf(RuntimeEnvironment.getApplication());
        SpfManager.getSpfManager().setToken("t1");
        SpfManager.getSpfManager().setSign("");
        String json = "{\"a\":1}";
        assertEquals(CommonUtils.getPostSign(json), CommonUtils.getPostFileSign(RequestBody.create(MediaType.parse("application/json"), json)));
        SpfManager.getSpfManager().setToken(null);
    }

    @Test
    public void rxBusDeliversToTheSubscriberOfItsCodeUntilTheOwnerEnds() {
        ActivityController<FragmentActivity> owner = Robolectric.buildActivity(FragmentActivity.class).setup();
        final List<Object> got = new ArrayList<>();
        RxBus.getInstance().with(owner.get()).setEvent(Events.NOTICE).onNext(ev -> got.add(ev.content)).create();

        RxBus.getInstance().send(Events.LOGIN, "login");
        RxBus.getInstance().send(Events.NOTICE, "notice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("notice"), got);

        owner.destroy();
        RxBus.getInstance().send(Events.NOTICE, "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    @Test
    public void barcodeSymbolsByAim() {
        DlBarcodeSymbol_mtk symbols = DlBarcodeSymbol_mtk.getInstance();
        assertEquals(3, symbols.getSymbolIdByAIM("]C0"));
        assertEquals(31, symbols.getSymbolIdByAIM("]em"));
        assertEquals(51, symbols.getSymbolIdByAIM("]Q1"));
        assertEquals(-1, symbols.getSymbolIdByAIM("]ZZ"));
    }

    @Test
    public void barcodeStateFiles() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        Barcode2DSoftCommon_mtk.ScannerStateFile = new File(dir, ".2DScannerState").getPath();
        Barcode2DSoftCommon_mtk.CameraStateFile = new File(dir, ".2DScannerCameraState").getPath();

        Barcode2DSoftCommon_mtk.writeScannerState(1);
        Barcode2DSoftCommon_mtk.writeScannerState(0);
        assertEquals("0\n", new String(Files.readAllBytes(new File(Barcode2DSoftCommon_mtk.ScannerStateFile).toPath())));

        assertEquals(-1, Barcode2DSoftCommon_mtk.readCameraState());
        try (FileWriter w = new FileWriter(Barcode2DSoftCommon_mtk.CameraStateFile)) {
            w.write("2\nrest");
        }
        assertEquals(2, Barcode2DSoftCommon_mtk.readCameraState());
        try (FileWriter w = new FileWriter(Barcode2DSoftCommon_mtk.CameraStateFile)) {
            w.write("x");
        }
        assertEquals(-1, Barcode2DSoftCommon_mtk.readCameraState());
    }
}
