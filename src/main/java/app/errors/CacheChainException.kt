/*
 * Declares an exception that carries a message and passes the wrapped exception on as its cause.
 */
package app.errors

class CacheChainException(
    msg: String,
    parent: Exception
) : Exception(msg, parent)
