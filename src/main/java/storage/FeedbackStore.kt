package storage

/** Feedback sent from the form, kept until the server confirms it. */
object FeedbackStore : PendingStore("feedback")
