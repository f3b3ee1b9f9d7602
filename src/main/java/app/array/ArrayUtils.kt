/*
 * Creates an array with another array's runtime element type through reflection, and rejects an
 * end index beyond a size.
 */
package app.array

object ArrayUtils {
    @JvmStatic
    fun <T> newArray(reference: Array<T>, length: Int): Array<T> {
        val type = reference.javaClass.componentType
        val result = java.lang.reflect.Array.newInstance(type, length)
        return result as Array<T>
    }

    @JvmStatic
    @SinceKotlin("1.3")
    public fun checkRange(toIndex: Int, size: Int) {
        // An index equal to size passes; only larger throws.
        if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
