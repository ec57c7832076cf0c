package com.opentable.consent.onetrust

/**
 * An event held back while the user has given no consent yet, tagged with the SDK that sent it.
 */
class OneTrustBufferedEvent(val sdkIdKey: String, val eventName: String, val props: Any?)
