/*
 * Supplies a CoroutineDispatcher to the dependency container. `create` picks one of four qualified
 * Executor bindings by `variant` and wraps it with `asCoroutineDispatcher`. The companion holds
 * one shared factory for each variant from 0 to 3.
 */
package app.dispatch2

import components.ComponentContainer as DependencyContainer
import components.ComponentFactory as DependencyFactory
import components.QualifiedKey
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher
import qualifiers.BackgroundPool
import qualifiers.BlockingPool
import qualifiers.LightweightPool
import qualifiers.UiThreadPool
import containers.RestrictedContainer

/**
 * Creates a coroutine dispatcher backed by one of four qualified executors,
 * picked by [variant].
 */
class DispatcherFactory(@JvmField val variant: Int) : DependencyFactory {

    override fun create(context: DependencyContainer): kotlinx.coroutines.CoroutineDispatcher {
        // Variants 0, 1 and 2 select the background, lightweight and blocking pools. Any other
        // value, including negatives, falls to the UI thread pool, so variant 7 gives
        // UiThreadPool.
        val raw: Any = when (variant) {
            // The context must be a RestrictedContainer, or the cast throws ClassCastException.
            0 -> (context as RestrictedContainer).get(QualifiedKey(BackgroundPool::class.java, Executor::class.java))
            1 -> (context as RestrictedContainer).get(QualifiedKey(LightweightPool::class.java, Executor::class.java))
            2 -> (context as RestrictedContainer).get(QualifiedKey(BlockingPool::class.java, Executor::class.java))
            else -> (context as RestrictedContainer).get(QualifiedKey(UiThreadPool::class.java, Executor::class.java))
        }
        // Each call wraps the looked-up executor in a new dispatcher object.
        return (raw as Executor).asCoroutineDispatcher()
    }

    companion object {
        @JvmField
        val variantZero: DispatcherFactory = DispatcherFactory(0)

        @JvmField
        val variantOne: DispatcherFactory = DispatcherFactory(1)

        @JvmField
        val variantTwo: DispatcherFactory = DispatcherFactory(2)

        @JvmField
        val variantThree: DispatcherFactory = DispatcherFactory(3)
    }
}
