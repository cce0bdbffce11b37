/*
 * Declares a message-only exception; the parameter s becomes its message.
 */
package app.errors

class CacheWriteException(s: String) : Exception(s)
