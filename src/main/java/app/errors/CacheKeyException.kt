/*
 * Declares an exception that carries a message but no underlying cause.
 */
package app.errors

class CacheKeyException(msg: String) : Exception(msg)
