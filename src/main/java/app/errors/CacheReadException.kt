/*
 * Declares an exception that takes just a message and no cause.
 */
package app.errors

class CacheReadException(msg: String) : Exception(msg)
