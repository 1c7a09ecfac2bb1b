package camera

// Dispatcher.onError reads the ordinals, so the order stays.
enum class InitState { UNINITIALIZED, INITIALIZING, INITIALIZING_ERROR, INITIALIZED, SHUTDOWN }
