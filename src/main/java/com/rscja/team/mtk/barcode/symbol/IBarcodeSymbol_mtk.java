package com.rscja.team.mtk.barcode.symbol;

/**
 * 条码类型 id 的转换
 */
public interface IBarcodeSymbol_mtk {
    /**
     * Converts one barcode type id into the id the caller should use instead.
     */
    int getNewSymbolId(int simbolId);
}
