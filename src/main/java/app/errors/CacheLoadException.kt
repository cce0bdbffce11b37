/*
 * Declares a message-only exception; any cause must be set later with initCause.
 */
package app.errors

class CacheLoadException(msg: String) : Exception(msg)
