package com.sysafen.ezteditor.feature.formatconvert;

import com.sysafen.ezteditor.core.common.DocKind;
import com.sysafen.ezteditor.core.engine.ConversionTarget;
import com.sysafen.ezteditor.core.engine.FormatJobHandle;
import com.sysafen.ezteditor.core.engine.FormatJobSnapshot;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Applies the captured payload together with the argument, picked by selector.
public final class BatchFormatLambda implements Function1 {
    public final int selector;
    public final Object payload;

    /**
     * The payload must match the type its selector casts to (FormatJobHandle, Throwable, List,
     * FormatJobSnapshot, String), otherwise invoke throws ClassCastException.
     */
    public BatchFormatLambda(Object payload, int selector) {
        this.selector = selector;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            case 0: return BatchFormatConvertViewModel$startInternal$1.withJobHandle((FormatJobHandle) this.payload, (BatchItemState) value);
            case 1: return BatchFormatConvertViewModel$startInternal$1.withFailure((Throwable) this.payload, (BatchItemState) value);
            case 2: return BatchFormatPolicy.supportsTarget((List) this.payload, (ConversionTarget) value);
            case 3: return BatchFormatReducer.applySnapshot((FormatJobSnapshot) this.payload, (BatchItemState) value);
            case 4: return FormatTargetPolicy.isTargetForExtension((String) this.payload, (ConversionTarget) value);
            // Selectors 5 and above, and negatives, end here and need a DocKind payload.
            default: return FormatTargetPolicy.isTargetForKind((DocKind) this.payload, (ConversionTarget) value);
        }
    }
}
