package com.melvilix.holoSecond.cloud

/**
 * Task query ("task" = "query"): the signed-in user's tasks of every type, with their progress.
 */
class QueryTaskActivity : TaskFeedbackActivity()
