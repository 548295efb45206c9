package storage

/** The app's log entries, kept until a full batch has been sent. */
object AppLogStore : PendingStore("app_log")
