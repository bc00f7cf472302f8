package com.raltatia

/**
 * The outcome of one download.
 */
interface DownloadResult
