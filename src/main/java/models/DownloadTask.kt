package models

/** A model update check and download run for [manager]'s model. */
class DownloadTask(@JvmField val manager: ModelDownloadManager)
