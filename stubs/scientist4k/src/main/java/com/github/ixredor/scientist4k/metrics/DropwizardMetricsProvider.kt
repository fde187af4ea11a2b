// Stand-in for the scientist4k library's DropwizardMetricsProvider, written from its one caller (ExperimentHandler).
package com.github.ixredor.scientist4k.metrics

import com.codahale.metrics.MetricRegistry
import java.util.concurrent.Callable

class DropwizardMetricsProvider(val registry: MetricRegistry = MetricRegistry()) {

    fun <T> time(name: String, behaviour: () -> T): T = registry.timer(name).time(Callable { behaviour() })
}
