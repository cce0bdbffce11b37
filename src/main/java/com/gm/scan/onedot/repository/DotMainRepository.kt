/*
 * A repository with no members, which Koin registers as a single.
 */
package com.gm.scan.onedot.repository

class DotMainRepository
