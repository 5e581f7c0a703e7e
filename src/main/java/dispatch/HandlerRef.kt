package dispatch

/**
 * The app's copy of what WorkManager's TimeLimiter keeps: the work launcher ([handler], an
 * app.support2.TaskHandler in its launcher role) through which a work that ran past its time
 * limit is stopped. app.common.DispatchRunnable kind 2 is the step it schedules: it stops the
 * work's token with reason 3 (timeout).
 */
class HandlerRef(@JvmField val handler: Any?)
