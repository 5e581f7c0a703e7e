/*
 * Serves as several one-argument Kotlin callbacks from one class: selectors 0, 1 and 3 fold a job
 * handle, a failure or a job snapshot into a BatchItemState and return the new state, while 2, 4
 * and the default test a ConversionTarget and return a Boolean. Casts happen only in invoke, so
 * the payload and the argument must suit the selector.
 */
package com.sysafen.ezteditor.feature.formatconvert;

import com.sysafen.ezteditor.core.common.DocKind;
import com.sysafen.ezteditor.core.engine.ConversionTarget;
import com.sysafen.ezteditor.core.engine.FormatJobHandle;
import com.sysafen.ezteditor.core.engine.FormatJobSnapshot;
import com.sysafen.ezteditor.core.engine.HeadlessFormatConverter;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Applies the captured payload together with the argument, picked by selector.
public final class BatchFormatPayloadFunction implements Function1 {
    public final int selector;
    public final Object payload;

    public BatchFormatPayloadFunction(Object payload, int selector) {
        this.selector = selector;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            case 0: return BatchFormatConvertViewModel.withJobHandle((FormatJobHandle) this.payload, (BatchItemState) value);
            case 1: return BatchFormatConvertViewModel.withFailure((Throwable) this.payload, (BatchItemState) value);
            case 2: { // BatchFormatPolicy.commonTargets: a target every source converts to
                // Stops at the first source name the policy rejects; with an empty list the loop
                // never runs and every target passes.
                for (Object name : (List) this.payload) {
                    if (!FormatTargetPolicy.INSTANCE.isCompatible((String) name, (ConversionTarget) value)) return false;
                }
                return true;
            }
            case 3: return BatchFormatReducer.INSTANCE.applySnapshot((BatchItemState) value, (FormatJobSnapshot) this.payload);
            case 4: return !((ConversionTarget) value).getExtension().equals(this.payload); // compatibleTargets drops the source's own format
            // Any selector other than 0 to 4 asks the converter whether the payload's document
            // kind supports the target.
            default: return HeadlessFormatConverter.INSTANCE.supports((DocKind) this.payload, (ConversionTarget) value);
        }
    }
}
