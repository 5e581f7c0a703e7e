/*
 * Defers one call into the pipeline class: the constructor captures the pipeline, component,
 * parameter map, binding and two strings, and run() passes them in that order to one of two static
 * methods chosen by kind.
 */
package app.pipeline;

import com.mbridge.msdk.config.component.base.b_2;

import java.util.Map;

public final class PipelineTask implements Runnable {
    public final int kind;
    public final com.mbridge.msdk.config.component.pipeline.a_2 pipeline;
    public final b_2 component;
    public final Map params;
    public final com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2 binding;
    public final String name;
    public final String label;

    public PipelineTask(com.mbridge.msdk.config.component.pipeline.a_2 pipeline, b_2 component, Map params,
                        com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2 holder,
                        String name, String label, int kind) {
        this.kind = kind;
        this.pipeline = pipeline;
        this.component = component;
        this.params = params;
        this.binding = holder;
        this.name = name;
        this.label = label;
    }

    @Override
    public final void run() {
        // Kind 0 calls b and every other kind calls a, with identical arguments.
        switch (this.kind) {
            case 0:
                com.mbridge.msdk.config.component.pipeline.a_2.b(this.pipeline, this.component, this.params, this.binding, this.name, this.label);
                return;
            default:
                com.mbridge.msdk.config.component.pipeline.a_2.a(this.pipeline, this.component, this.params, this.binding, this.name, this.label);
                return;
        }
    }
}
