/*
 * Runs the task and then counts the latch down, so a waiter wakes only after the task returns; a
 * throwing task skips the count.
 */
package threading

import java.util.concurrent.CountDownLatch

class PostedTask(id: Int, private val task: Runnable, private val done: CountDownLatch) : Runnable {
    override fun run() {
        task.run()
        done.countDown()
    }
}
