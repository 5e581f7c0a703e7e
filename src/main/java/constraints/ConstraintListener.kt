package constraints

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.controllers.ConstraintController
import kotlinx.coroutines.channels.ProducerScope

/**
 * The app's copy of the listener WorkManager's ConstraintController registers with its tracker
 * while a flow tracks the constraint: [constraint] judges each value the tracker reports, and the
 * verdict (met, or not met with the constraint's reason) goes to [scope]'s channel.
 * app.common.DispatchRunnable kind 28 runs that step for every listener of a tracker.
 */
class ConstraintListener(
    @JvmField val constraint: ConstraintController<Any?>,
    @JvmField val scope: ProducerScope<ConstraintsState>
)
