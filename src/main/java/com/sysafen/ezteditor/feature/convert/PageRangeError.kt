package com.sysafen.ezteditor.feature.convert

/** Why a typed page range was refused. */
enum class PageRangeError {
    /** A bound is not a whole number. */
    NOT_A_NUMBER,
    /** A bound is 0 or negative (pages count from 1). */
    MUST_BE_POSITIVE,
    /** The first page comes after the last. */
    START_AFTER_END,
    /** A bound is past the document's last page. */
    OUT_OF_RANGE,
}
