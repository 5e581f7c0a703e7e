/*
 * Keeps one Executor and four collaborators as final fields, each assigned once in the
 * constructor, so a scheduler's wiring cannot change after creation. None of the arguments is
 * checked for null.
 */
package scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import core.SchedulerRuntime;

import widgets.WidgetRegistry;

import events.EventDispatcher;

import storage.DataStore;

import observers.EventListener;

/**
 * Holds the executor and the collaborators used to run tasks.
 */
public final class TaskScheduler implements TaskRunner {
    /**
     * The logger is looked up by SchedulerRuntime's class name, so messages logged here go to that
     * named logger.
     */
    public static final Logger logger = Logger.getLogger(SchedulerRuntime.class.getName());
    public final Executor executor;
    public final EventDispatcher dispatcher;
    public final WidgetRegistry eventSink;
    public final DataStore store;
    public final EventListener listener;

    public TaskScheduler(
            final Executor executor,
            final EventDispatcher dispatcher,
            final WidgetRegistry eventSink,
            final DataStore store,
            final EventListener listener) {
        this.executor = executor;
        this.dispatcher = dispatcher;
        this.eventSink = eventSink;
        this.store = store;
        this.listener = listener;
    }
}
