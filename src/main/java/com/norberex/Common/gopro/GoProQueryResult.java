/*
 * Immutable pair of flags: whether the user owns pro and whether a purchase option should be
 * shown.
 */
package com.norberex.Common.gopro;

public class GoProQueryResult {
    private final boolean _isPro;
    private final boolean _shouldShowPurchaseOption;

    /**
     * Defaults to not pro, with the purchase option shown.
     */
    public GoProQueryResult() {
        _isPro = false;
        _shouldShowPurchaseOption = true;
    }

    public GoProQueryResult(boolean isPro, boolean shouldShowPurchaseOption) {
        _isPro = isPro;
        _shouldShowPurchaseOption = shouldShowPurchaseOption;
    }


    public boolean isPro() {
        return _isPro;
    }

    public boolean showPurchaseOption() {
        return _shouldShowPurchaseOption;
    }
}
