/*
 * Holds the access token parsed from the oauth/token answer; it stays null when the answer lacks
 * it.
 */
package com.gm.scan.onedot.bean

class AccessTokenBean(var access_token: String? = null)
