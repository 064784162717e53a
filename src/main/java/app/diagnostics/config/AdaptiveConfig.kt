package app.diagnostics.config

/**
 * The adaptive-streaming settings of the video configuration; no job reads them yet.
 */
class AdaptiveConfig
