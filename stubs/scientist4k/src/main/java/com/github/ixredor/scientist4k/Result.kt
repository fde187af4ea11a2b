// Stand-in for the scientist4k library's Result, written from its one caller (ExperimentHandler).
package com.github.ixredor.scientist4k

class Result<T>(
    val match: Boolean,
    val control: Observation<T>,
    val candidate: Observation<T>?
)

/**
 * What one side gave: its value, or the exception it threw.
 */
class Observation<T>(
    val value: T?,
    val exception: Exception?
)
