/*
 * Adapts the batch fragment's result callbacks to a one-argument Kotlin function: selector 0 opens
 * the given FormatConvertResult and every other selector shares it, each returning Unit.
 */
package com.sysafen.ezteditor.feature.formatconvert;

import kotlin.jvm.functions.Function1;

// Forwards a conversion result to one of the batch screen's result callbacks, picked by selector.
public final class BatchFormatResultHandler implements Function1 {
    public final int selector;
    public final BatchFormatConvertFragment fragment;

    public BatchFormatResultHandler(BatchFormatConvertFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            // The value must be a FormatConvertResult; any other type fails at this cast when
            // invoked.
            case 0: BatchFormatConvertFragment.onResultOpen(fragment, (FormatConvertResult) value); return kotlin.Unit.INSTANCE;
            default: BatchFormatConvertFragment.onResultShare(fragment, (FormatConvertResult) value); return kotlin.Unit.INSTANCE;
        }
    }
}
