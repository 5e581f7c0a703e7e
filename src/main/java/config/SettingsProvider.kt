package config

/**
 * Where the crash reporter gets its settings from; the uncaught-exception handler
 * (app.pdf.storage.TaggedHolder.handleUncaughtException) hands it to the task that records the
 * crash, which would read it before sending reports.
 */
interface SettingsProvider
