/*
 * Maps a BatchItemState through the view model's markStarted, as a Function1 that holds no state.
 */
package com.sysafen.ezteditor.feature.formatconvert;

import kotlin.jvm.functions.Function1;

public final class BatchItemStateMapper implements Function1 {
    public BatchItemStateMapper() {
    }

    @Override
    public final Object invoke(Object value) {
        return BatchFormatConvertViewModel.markStarted((BatchItemState) value);
    }
}
