package engine

import app.dispatch.Dispatcher
import messaging.BinaryMessenger

// Id 0 has no branch of its own in Dispatcher: its send and setMessageHandler go to the messenger.
class DartExecutor(messenger: DartMessenger) : BinaryMessenger by Dispatcher(0, messenger)
