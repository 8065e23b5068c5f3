/*
 * Reads and records scanner and camera state for the barcode scanner on MTK devices. The static
 * helpers read one line from a proc entry, or keep a single integer as text in small files under
 * external storage. The instance methods use Settings.Global keys and fall back to, or also write,
 * persist.sys system properties. They read the context, so Barcode2DSoftCommon(Context) must be
 * called first.
 */
package com.rscja.team.mtk.barcode;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class Barcode2DSoftCommon_mtk {

    private static boolean debug = StringUtility.a;
    private static String TAG = StringUtility.b + "SoftCommon";
    @Deprecated
    public static String ScannerCameraIdFile = Environment.getExternalStorageDirectory() + File.separator + ".2DScannerId";
    public static boolean isMTK = true;
    public static int CameraID = 1;
    public static boolean isIris = false;

    @Deprecated
    public static String CameraStateFile = Environment.getExternalStorageDirectory() + File.separator + ".2DScannerCameraState";
    @Deprecated
    public static String ScannerStateFile = Environment.getExternalStorageDirectory() + File.separator + ".2DScannerState";

    private Context context = null;

    /**
     * Returns the first line of the proc entry. It gives the empty string when the entry is absent
     * or when opening or reading throws. An empty entry gives null, because readLine returns null
     * at the end of the stream.
     */
    public static String ReadMTKScanType() {
        Log.i(TAG, "-------ReadMTKScanType----------");
        FileInputStream isfile = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String value = "";

        try {
            File file = new File("/proc/wtk_cameraInfo");
            if (!file.exists()) {
                return value;
            }
            isfile = new FileInputStream("/proc/wtk_cameraInfo");
            isr = new InputStreamReader(isfile);

            br = new BufferedReader(isr, 4096);
            value = br.readLine();
            Log.i(TAG, "ReadMTKScanType:" + value);
        } catch (Exception e) {
            Log.i(TAG, "-------ReadMTKScanType----------ex=" + e.getMessage());
        } finally {
            try {
                if (isfile != null) {
                    isfile.close();
                }

                if (isr != null) {
                    isr.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {

            }

        }


        return value;
    }

    /**
     * @Title: readCameraState
     * @Description: 读取当前摄像头状态
     */
    @Deprecated
    public static int readCameraState() {
        // Returns -1 when the file is missing or unreadable, or when its first line is not an
        // integer. For example, an empty file makes readLine return null and parseInt throw, so
        // state stays -1.
        int state = -1;
        File file = new File(CameraStateFile);
        if (!file.exists()) {
            return state;
        }
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String strCameraID = null;
        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            strCameraID = br.readLine();
            state = Integer.parseInt(strCameraID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                isr.close();
                br.close();
            } catch (Exception e) {
            }
        }
        return state;
    }

    /**
     * @param isOpen
     * @Title: writeScannerState
     * @Description: 写入扫描器是否开启
     */
    public static void writeScannerState(int isOpen) {
        // A new file is given mode 0666 through a shell chmod so that other processes can reuse
        // it. The chmod is awaited and its process then destroyed, which closes its streams.
        File file = new File(ScannerStateFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
                String command = "chmod 0666 " + ScannerStateFile;
                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec(command);
                process.waitFor();
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileOutputStream os = null;
        try {
            // Opening without append truncates the file, so it holds only the latest value. For
            // example, isOpen 1 writes the text "1" and a newline, which readCameraState-style
            // parsing reads back as the first line.
            os = new FileOutputStream(file);
            String str = "";
            str = isOpen + "\n";
            os.write(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e2) {

                }
            }
        }
    }

    /**
     * This has a void return type, so it is an ordinary method and not a constructor. The context
     * stays null until it is called, and the three New methods below all read it.
     */
    public void Barcode2DSoftCommon(Context context) {
        this.context = context;
    }

    public int readCameraStateNew() {
        // A stored -1 and a missing key both fall through to the system property, which also
        // defaults to -1. So -1 means that neither store holds a camera state.
        int b = Settings.Global.getInt(context.getContentResolver(), "rscja.Camera", -1);
        return b == -1 ? android.os.SystemProperties.getInt("persist.sys.rscja.camera", -1) : b;
    }

    public int readFlashlightStateNew() {
        // Uses the same lookup order as the camera state, with its own setting key and property
        // name.
        int b = Settings.Global.getInt(context.getContentResolver(), "rscja.Flashlight", -1);
        return b == -1 ? android.os.SystemProperties.getInt("persist.sys.rscja.flashlight", -1) : b;
    }

    public void writeScannerStateNew(int b) {
        // Writes the same value to both stores, so either one holds it. The property is named with
        // "scan" while the setting key uses "Scanner".
        Settings.Global.putInt(context.getContentResolver(), "rscja.Scanner", b);
        android.os.SystemProperties.set("persist.sys.rscja.scan", b + "");
    }
}
