package firstrun

/**
 * The first-run (welcome) screen, as seen by its controller.
 */
interface FirstRunView
