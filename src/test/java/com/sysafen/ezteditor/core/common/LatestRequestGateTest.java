package com.sysafen.ezteditor.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The slide tile requests' gate: one pending request per tile, a cap on pending ones, and only the latest current one lands. */
public class LatestRequestGateTest {

    @Test
    public void onlyTheLatestRequestOfTheCurrentGenerationIsAccepted() {
        LatestRequestGate<Integer> gate = new LatestRequestGate<>(2);
        LatestRequestGate.Token<Integer> first = gate.begin(1, 0);
        assertNotNull(first);
        assertNull(gate.begin(1, 0));
        LatestRequestGate.Token<Integer> other = gate.begin(2, 0);
        assertNotNull(other);
        assertNull(gate.begin(3, 0));
        assertEquals(LatestRequestGate.Completion.ACCEPT, gate.complete(first, 0));
        assertEquals(LatestRequestGate.Completion.DUPLICATE, gate.complete(first, 0));
        // A request of a newer generation replaces the pending one, which then lands nowhere.
        LatestRequestGate.Token<Integer> newer = gate.begin(2, 1);
        assertNotNull(newer);
        assertEquals(LatestRequestGate.Completion.DISCARD, gate.complete(other, 0));
        assertEquals(LatestRequestGate.Completion.DISCARD, gate.complete(newer, 2));
        LatestRequestGate.Token<Integer> again = gate.begin(1, 3);
        gate.invalidate();
        assertEquals(LatestRequestGate.Completion.DISCARD, gate.complete(again, 3));
        assertEquals(0, gate.getPendingCount());
    }
}
