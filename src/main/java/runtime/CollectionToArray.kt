/*
 * Copies a collection's elements into an array by walking its iterator instead of trusting its
 * size, so the result matches what iteration produced even if the collection grows or shrinks
 * meanwhile. The one-argument form allocates its own array and returns one shared empty array when
 * there is nothing to copy. The two-argument form fills the caller's array when it is large
 * enough, and otherwise a new array of the same element type.
 */
package runtime

import java.lang.reflect.Array as ReflectArray

@JvmField
val EMPTY_ARRAY = arrayOfNulls<Any>(0)

/**
 * Worked case: size reports 4 but six elements arrive. After the fourth, next is 4 and growth
 * gives 13 ushr 1 = 6; elements five and six then fill the copy, and a length-6 array is returned.
 */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // A reported size of 0 or an iterator that is already empty both give EMPTY_ARRAY.
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
                    var newSize = (next * 3 + 1) ushr 1
                    // Growth that does not exceed next, as when the multiplication overflows,
                    // falls back to the cap; once next reaches the cap, the array cannot grow
                    // further.
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // The collection shrank while iterating
                    return result.copyOf(next)
                }
                i = next
            }
        }
    }
    return EMPTY_ARRAY
}

fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // An empty source gets null written into slot 0 of a non-empty array, and the same array
        // is returned.
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> =
        if (size <= array.size) {
            array
        } else {
            // Reflection creates the new array with the caller's component type rather than
            // Object.
            ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
        }
    var i = 0
    while (true) {
        val next = i + 1
        result[i] = iterator.next()
        if (next >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
            var newSize = (next * 3 + 1) ushr 1
            if (newSize <= next) {
                newSize = 2147483645
                if (next >= 2147483645) {
                    throw OutOfMemoryError()
                }
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Only a reused caller array gets the null after its last element; a grown array is
            // trimmed to the element count, and a caller array filled exactly gets no null.
            if (result === array) {
                // Marks the end of the elements in the caller's array
                array[next] = null
                return array
            }
            return result.copyOf(next)
        }
        i = next
    }
}
