/*
 * Keeps saved key-value state: a holds per-key entries, some of which may be MutableLiveData, and
 * b wraps the initial state, an empty map by default. Reads go through a(key), which checks the
 * registry's flow map before its regular map. Writes go through b(key, value), which type-checks
 * the value, pushes it to any MutableLiveData entry under that key and then hands it to the
 * registry's u method.
 */
package androidx.lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlinx.coroutines.flow.MutableStateFlow;
import collections.EmptyMap;
import state.InitialState;
import types.AllowedTypes;

public final class w0_2 {
    public final LinkedHashMap a;
    public final h1_2 b;

    public w0_2() {
        this.a = new LinkedHashMap<>();
        this.b = new h1_2(EmptyMap.INSTANCE);
    }

    public w0_2(InitialState initialState) {
        this.a = new LinkedHashMap<>();
        this.b = new h1_2(initialState);
    }

    /**
     * A flow holding null falls through to the regular map, so an absent key and a stored null
     * both return null. Any ClassCastException, whether from the map casts or the flow cast, is
     * treated as a bad entry.
     */
    public final Object a(String key) {
        h1_2 registry = this.b;
        LinkedHashMap regular = (LinkedHashMap) registry.a;
        LinkedHashMap flows = (LinkedHashMap) registry.d;
        try {
            // A non-null value held by a flow wins over the stored one.
            MutableStateFlow flow = (MutableStateFlow) flows.get(key);
            if (flow != null) {
                Object value = flow.getValue();
                if (value != null) {
                    return value;
                }
            }
            return regular.get(key);
        } catch (ClassCastException e) {
            // The entry has an unexpected type: drop it everywhere.
            regular.remove(key);
            ((LinkedHashMap) registry.c).remove(key);
            flows.remove(key);
            return null;
        }
    }

    public final void b(String key, Serializable value) {
        LiveData info;
        if (value != null) {
            ArrayList<Class<?>> arr = AllowedTypes.CLASSES;
            boolean anyMatch = false;
            // If the allowed list is empty, every non-null value is rejected; a null value skips
            // this check entirely.
            if (!arr.isEmpty()) {
                for (Class<?> cls : arr) {
                    if (cls.isInstance(value)) {
                        anyMatch = true;
                        break;
                    }
                }
            }
            if (!anyMatch) {
                throw new IllegalArgumentException("Can't put value with type " + ((Object) value.getClass()) + " into saved state");
            }
        }
        Object entry = this.a.get(key);
        if (entry instanceof MutableLiveData) {
            info = (MutableLiveData) entry;
        } else {
            info = null;
        }
        // A matching MutableLiveData entry is updated before the registry.
        if (info != null) {
            info.setValue(value);
        }
        // The registry is updated even when no LiveData entry exists for the key.
        this.b.u(value, key);
    }
}
