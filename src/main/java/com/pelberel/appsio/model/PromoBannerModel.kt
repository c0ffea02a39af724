/*
 * Holds a promotional banner's text, links, package name, colour and end date as nullable strings
 * that stay null until assigned.
 */
package com.pelberel.appsio.model

class PromoBannerModel {
    var title: String? = null
    var description: String? = null
    var label: String? = null
    var buttonText: String? = null
    var actionUrl: String? = null
    var iconUrl: String? = null
    var packageName: String? = null
    var backgroundColor: String? = null
    var endDate: String? = null
    var imageUrl: String? = null
    var clickUrl: String? = null
}
