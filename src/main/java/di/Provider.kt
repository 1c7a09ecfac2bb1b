/*
 * Supplies a possibly null value on demand; as a fun interface it accepts a lambda.
 */
package di

fun interface Provider {
    fun get(): Any?
}
