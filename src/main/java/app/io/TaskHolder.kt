package app.io

/** The name the read-position updates and message deletion use for MessageRepository. */
typealias TaskHolder = MessageRepository
