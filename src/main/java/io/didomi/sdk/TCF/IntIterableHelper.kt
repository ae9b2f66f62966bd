/*
 * Wraps a Kotlin set of integers as the IntIterable type that the iabtcf publisher restriction
 * builder accepts. toIntIterable copies the input into a CustomIntIterable. Its intIterator hands
 * out a fresh IntSetIterator over another list copy. Later changes to the caller's set, or
 * removals through an iterator, therefore never reach the stored set.
 */
package io.didomi.sdk.TCF

import com.iabtcf.utils.IntIterable
import com.iabtcf.utils.IntIterator

/**
 * Helper used to convert iterable sets of integers to [IntIterable] needed for [PublisherRestrictionEntry].
 */
internal object IntIterableHelper {

    class IntSetIterator(intSet: Set<Int>) : IntIterator {
        private val iterator = intSet.toMutableList().iterator()

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }

        override fun nextInt(): Int {
            return iterator.next()
        }

        override fun remove() {
            iterator.remove()
        }

        override fun next(): Int {
            return iterator.next()
        }
    }

    class CustomIntIterable(intSet: Set<Int>) : IntIterable() {
        private val set = intSet.toMutableSet()

        override fun contains(element: Int): Boolean {
            return set.contains(element)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is IntIterable) {
                return false
            }
            // Equality is by content, so any IntIterable holding the same integers compares equal,
            // whatever its concrete class.
            return set == other.toSet()
        }

        override fun hashCode(): Int {
            return set.hashCode()
        }

        override fun intIterator(): IntSetIterator {
            return IntSetIterator(set)
        }
    }

    fun toIntIterable(intSet: Set<Int>): IntIterable {
        return CustomIntIterable(intSet)
    }
}
