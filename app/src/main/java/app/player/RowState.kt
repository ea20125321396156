/** State of a video row, carrying the payload handed to the row callback. */
package app.player

/**
 * The payload may be null and is passed on with no type check.
 */
class RowState(@JvmField val payload: Any?)
