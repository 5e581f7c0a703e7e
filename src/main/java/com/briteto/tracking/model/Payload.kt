package com.briteto.tracking.model

/**
 * Gson model of the "payload" object of a tracked purchase record ([Data.payload]). The app reads
 * none of its keys, so none are mapped: Gson skips them, and a record without the key keeps this
 * empty default.
 */
class Payload
