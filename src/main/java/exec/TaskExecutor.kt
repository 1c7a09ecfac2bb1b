/*
 * Declares TaskExecutor, an empty class with no members.
 */
package exec

class TaskExecutor
