package app.diagnostics.config

/**
 * The player-API settings of the video configuration; no job reads them yet.
 */
class InnerTubeConfig
