/*
 * Caches each class's Java name in a concurrent map; simultaneous first lookups may both compute
 * and store it.
 */
package reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

@JvmField
val classNameCache = ConcurrentHashMap<KClass<*>, String>()

fun KClass<*>.javaClassName(): String {
    var name = classNameCache[this]
    if (name == null) {
        name = java.name
        classNameCache[this] = name
    }
    return name
}
