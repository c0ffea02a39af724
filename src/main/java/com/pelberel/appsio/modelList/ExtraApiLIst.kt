/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.pelberel.appsio.modelList

class ExtraApiLIst {

    companion object
}
