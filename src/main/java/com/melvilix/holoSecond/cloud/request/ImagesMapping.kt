package com.melvilix.holoSecond.cloud.request

/**
 * An image picked for a task log: its file name and its whole content.
 */
class ImagesMapping(val fileName: String, val bytes: ByteArray)
