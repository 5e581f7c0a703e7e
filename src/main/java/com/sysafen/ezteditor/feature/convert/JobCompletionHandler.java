/*
 * Adapts a coroutine completion callback for ConvertViewModel. Each instance binds the view model,
 * a Job and a selector. invoke passes the Throwable cause, which may be null, to the analyze
 * handler for selector 0 and to the start handler for any other selector, then returns Unit.
 */
package com.sysafen.ezteditor.feature.convert;

import kotlinx.coroutines.Job;

import kotlin.jvm.functions.Function1;

public final class JobCompletionHandler implements Function1 {
    public final int selector;

    public final ConvertViewModel model;

    public final Job job;

    public JobCompletionHandler(ConvertViewModel convertViewModel, Job job, int selector) {
        this.selector = selector;
        this.model = convertViewModel;
        this.job = job;
    }

    @Override
    public final Object invoke(Object cause) {
        switch (this.selector) {
            case 0:
                ConvertViewModel.onAnalyzeJobCompleted(this.model, this.job, (Throwable) cause);
                return kotlin.Unit.INSTANCE;
            default:
                ConvertViewModel.onStartJobCompleted(this.model, this.job, (Throwable) cause);
                return kotlin.Unit.INSTANCE;
        }
    }
}
