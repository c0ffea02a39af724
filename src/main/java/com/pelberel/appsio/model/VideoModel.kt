/*
 * Describes one video; being Serializable lets it travel in Intents or Bundles, and both
 * constructors set visible to true.
 */
package com.pelberel.appsio.model

import java.io.Serializable

class VideoModel : Serializable {
    var videoId: Int = 0
    var videoTitle: String? = null
    var thumbImage: String? = null
    var videoPath: String? = null
    var isFavorite: Boolean = false
    var orientation: Int = 0
    var position: Int = 0
    var visible: Boolean = false

    constructor() {
        visible = true
    }

    constructor(orientation: Int) {
        visible = true
        this.orientation = orientation
    }

}
