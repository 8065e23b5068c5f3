/*
 * Maps AIM symbology identifiers to this module's integer symbol ids through one shared instance.
 * getSymbolIdByAIM does the mapping, and getNewSymbolId passes ids through unchanged.
 */
package com.rscja.team.mtk.barcode.symbol;

/**
 * 这是一份标准从IBarcodeSymbol_mtk的解释返回
 */
public class DlBarcodeSymbol_mtk implements IBarcodeSymbol_mtk {
    private static DlBarcodeSymbol_mtk single;
    private String TAG = "DlBarcodeSymbol";

    private DlBarcodeSymbol_mtk() {

    }

    /**
     * The method is already synchronized, so the inner check under the class lock repeats the
     * guard. One instance is created on the first call and returned on every later call.
     */
    public static synchronized DlBarcodeSymbol_mtk getInstance() {
        if (single == null) {
            synchronized (DlBarcodeSymbol_mtk.class) {
                if (single == null) {
                    single = new DlBarcodeSymbol_mtk();
                }
            }
        }

        return single;
    }

    /**
     * Matches the whole string exactly, so an identifier with trailing characters, such as "]C0x",
     * gives -1. A null aimId throws NullPointerException from the string switch.
     */
    public int getSymbolIdByAIM(String aimId) {
        switch (aimId) {
            case "]C0":
                return 3;
            case "]Hm":
                return 2;
            case "]Im":
                return 45;
            case "]Mm":
                return 23;
            case "]Um":
                return 9;
            case "]Qm":
                return 25;
            case "]Fm":
                return 1;
            // "]C1" and "]em" share one id, so both give 31, and that id alone cannot tell them
            // apart.
            case "]C1":
            case "]em":
                return 31;
            case "]T0":
                return 36;
            case "]dm":
                return 43;
            case "]X0":
                return 27;
            case "]E0":
                return 13;
            case "]G0":
                return  5;
            case "]C2":
                return 52;
            case "]Am":
                return 4;
            case "]E3":
                return 7;
            case "]E4":
                return 6;
            case "]L0":
                return 10;
            case "]Lm":
                return 11;
            case "]e0":
                return 38;
            case "]Q1":
                return 51;
            default:
                return -1;
        }
    }

    @Override
    public int getNewSymbolId(int simbolId) {
        // Returns its argument unchanged; for example, 31 gives 31 and -1 gives -1.
        return simbolId;
    }
}
