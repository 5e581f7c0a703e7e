/*
 * Folds MultiFunction(collect, 1) over the context of a coroutineScope opened inside the
 * collector's runBlocking scope, and expects the same result as counting the elements of the
 * collector's own context.
 */
package app.browse;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import org.junit.Test;

/** The flow context check (kind 1), folded over an emitting context as a flow collector does. */
public class MultiFunctionTest {

    @Test
    public void emissionFromNestedScopeOfTheCollectorPassesTheContextCheck() throws Exception {
        Object[] counts = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> {
            CoroutineContext collect = scope.getCoroutineContext();
            // coroutineScope gives the inner scope the collector's elements but its own child Job,
            // so the fold meets the same number of elements, with the Job differing.
            Object emitted = CoroutineScopeKt.coroutineScope((inner, c) ->
                    inner.getCoroutineContext().fold((Object) 0, (count, element) -> new MultiFunction(collect, 1).invoke(count, element)), cont);
            return new Object[] {emitted, collect.fold(0, (count, element) -> (Integer) count + 1)};
        });

        assertEquals(counts[1], counts[0]);
    }
}
