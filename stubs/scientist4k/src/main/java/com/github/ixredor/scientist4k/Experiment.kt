// Stand-in for the scientist4k library's Experiment, written from its one caller (ExperimentHandler).
package com.github.ixredor.scientist4k

import com.codahale.metrics.MetricRegistry
import com.github.ixredor.scientist4k.metrics.DropwizardMetricsProvider
import java.util.function.BiFunction

/**
 * Runs the control, then the candidate, compares their values, publishes the result and returns
 * the control's value (null when the control threw). An exception from either side stays on its
 * observation.
 */
abstract class Experiment<T>(
    val name: String,
    val context: Map<String, Any>,
    val throwOnMismatches: Boolean,
    val metricsProvider: DropwizardMetricsProvider,
    val resultComparer: BiFunction<T?, T?, Boolean>
) {
    abstract fun publish(result: Result<T>)

    fun run(control: () -> T, candidate: () -> T): T? {
        val controlObservation = observe("control", control)
        val candidateObservation = observe("candidate", candidate)
        val result = Result(
            resultComparer.apply(controlObservation.value, candidateObservation.value),
            controlObservation,
            candidateObservation
        )
        publish(result)
        if (!result.match && throwOnMismatches) {
            throw IllegalStateException("Experiment $name: control and candidate do not match")
        }
        return controlObservation.value
    }

    private fun observe(side: String, behaviour: () -> T): Observation<T> = try {
        Observation(metricsProvider.time(MetricRegistry.name(name, side), behaviour), null)
    } catch (e: Exception) {
        Observation(null, e)
    }
}
