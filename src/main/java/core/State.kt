/*
 * Declares State, an empty class that StateProvider hands out.
 */
package core

class State
