package animatable

/** Told when a sheet or dialog is dismissed without its action being completed. */
interface PasswordCancelListener {
    fun onDismiss()
}
