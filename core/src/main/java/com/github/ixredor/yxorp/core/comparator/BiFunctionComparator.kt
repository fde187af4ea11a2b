/*
 * Common base type for comparators that take two values of one type.
 */
package com.github.ixredor.yxorp.core.comparator

import java.util.function.BiFunction

abstract class BiFunctionComparator<T> : BiFunction<T, T, Boolean>
