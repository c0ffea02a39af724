/*
 * Holds an update check result: version code, message, link and force flag.
 */
package com.pelberel.appsio.model

class UpdateModel {
    var appVersionCode: Int = 0
    var updateMessage: String? = null
    var updateUrl: String? = null
    var isForceUpdate: Boolean = false
}
