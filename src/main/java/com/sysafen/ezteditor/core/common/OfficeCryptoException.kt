package com.sysafen.ezteditor.core.common

/**
 * Why a protected Office file could not be opened. Callers catch the subclasses: ask for a
 * password on [PasswordRequired], ask again on [WrongPassword], and report the others.
 */
sealed class OfficeCryptoException(message: String) : Exception(message) {
    /** The file is encrypted and no password was given; [format] names it for the prompt ("Word", "Excel" ...). */
    class PasswordRequired(val format: String) : OfficeCryptoException("$format file is password protected")

    class WrongPassword : OfficeCryptoException("Wrong password")

    /** The container or its encryption headers are damaged. */
    class Corrupt(detail: String) : OfficeCryptoException(detail)

    /** The [format] uses a protection this app cannot remove ([detail] says which). */
    class Unsupported(val format: String, val detail: String) : OfficeCryptoException("$format: $detail")
}
