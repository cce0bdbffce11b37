/*
 * Declares an exception with a message only and no cause attached.
 */
package app.errors

class CacheEvictException(msg: String) : Exception(msg)
