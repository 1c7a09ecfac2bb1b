/*
 * Supplies the current State each time currentState is called.
 */
package core

interface StateProvider {
    fun currentState(): State
}
