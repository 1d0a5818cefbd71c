package com.quasatra.app.morpheus.logger

/** A log level; a message is logged when its level's value reaches the threshold's. */
enum class LogLevel(val value: Int) {
    Verbose(2),
    Debug(3),
    Info(4),
    Warn(5),
    Error(6),
}

object DCLogger {
    @Suppress("ObjectPropertyName")
    var _logLevelThreshold: LogLevel = LogLevel.Info
}
