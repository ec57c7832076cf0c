package com.opentable.photoupload

/** A picked file can't be attached (it is too large or can't be read). */
class InvalidAttachmentsException(message: String) : Exception(message)
