/*
 * Presents one or more upstream flows as a single Flow, and the kind field decides how collect
 * works. Kinds 0 and 1 treat flows as one Flow and wrap the downstream collector in a
 * ForwardingCollector tagged with that kind. Any other kind treats flows as a Flow array and hands
 * it to the coroutines combine machinery. Each branch returns Unit when collection ends without
 * suspending, or passes the suspension marker back so that the caller suspends.
 */
package app.background;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.CombineKt;

import combine.CombineTransform;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class CombinedFlow implements Flow {
    public final int kind;
    /**
     * Holds a Flow for kinds 0 and 1 and a Flow array for every other kind; a mismatch fails with
     * ClassCastException in collect.
     */
    public final Object flows;

    public CombinedFlow(Object flows, int kind) {
        this.kind = kind;
        this.flows = flows;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (kind) {
            case 0:
                Object result = ((Flow) flows).collect(new ForwardingCollector(collector, 0), continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            case 1:
                Object result2 = ((Flow) flows).collect(new ForwardingCollector(collector, 1), continuation);
                return result2 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result2;
            default: {
                Flow[] flowArr = (Flow[]) flows;
                Object result3 = CombineKt.combineInternal(collector, flowArr, new androidx.room.f0_2(flowArr, 4),
                        new CombineTransform(3, 0, null), continuation);
                return result3 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result3;
            }
        }
    }
}
