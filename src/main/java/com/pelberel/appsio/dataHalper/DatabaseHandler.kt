/*
 * Stores favorite videos in a local SQLite table and rebuilds them as VideoModel objects. The
 * first DatabaseHandler created opens a handle and keeps it in the companion object. Every later
 * instance and every method uses that one shared handle, so an instance must be constructed before
 * any call. The add, remove, check and list methods then insert, delete, test and read rows keyed
 * by video id.
 */
package com.pelberel.appsio.dataHalper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.utils.Const

class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

    companion object {
        var database: SQLiteDatabase? = null
        var databaseVersion = 3
        var databaseName = "videos"

        const val usersTable = "Users"
        var favoritesTable = "favorites"

        var columnId = "id"
        var columnVideoId = "video_id"
        var columnOrientation = "orientation"
        var columnVideoTitle = "video_title"
        var columnThumbImage = "thumb_image"
        var columnVideoPath = "video_path"

    }

    /**
     * Opening the handle here runs onCreate when the database file does not exist yet; later
     * instances skip this and reuse the first handle.
     */
    init {
        if (database == null) {
            database = this.readableDatabase
        }

    }

    /**
     * Runs when databaseVersion is raised above the stored version but does nothing, so an
     * existing favorites table keeps its current columns.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    fun addFavorite(model: VideoModel) {
        val contentValues = ContentValues()
        contentValues.put(columnVideoId, model.videoId)
        contentValues.put(columnVideoTitle, model.videoTitle)
        contentValues.put(columnThumbImage, model.thumbImage)
        contentValues.put(columnVideoPath, model.videoPath)
        // The only key is the autoincrement id, which is not supplied, so adding the same video id
        // twice stores two rows instead of being ignored.
        database!!.insertWithOnConflict(favoritesTable, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Deletes every row with that video id, duplicates included.
     */
    fun removeFavorite(videoId: Int) {
        database!!.delete(favoritesTable, "$columnVideoId = ?", arrayOf(videoId.toString()))
    }

    override fun onCreate(db: SQLiteDatabase) {

        db.execSQL("CREATE TABLE " + favoritesTable + "(" + columnId + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                columnVideoId + " INTEGER , " +
                columnOrientation + " INTEGER , " +
                columnVideoTitle + " TEXT , " +
                columnThumbImage + " TEXT , " +
                columnVideoPath + " TEXT " + ")")
    }

    fun isFavorite(videoId: Int): Boolean {
        val query = "Select * from $favoritesTable where $columnVideoId = $videoId"
        val cursor = database!!.rawQuery(query, null)

        return if (cursor.count > 0) {
            cursor.close()
            true
        } else {
            cursor.close()
            false
        }
    }

    fun getFavorites(): ArrayList<VideoModel> {
        val videoModelArrayList = ArrayList<VideoModel>()
        var videoModel: VideoModel
        // Newest favorites come first because autoincrement ids only grow.
        val selectQuery = "SELECT  * FROM $favoritesTable ORDER BY $columnId DESC"
        val cursor = database!!.rawQuery(selectQuery, null)


        if (cursor.moveToFirst()) {
            do {
                val tempVideoId = cursor.getInt(cursor.getColumnIndex(columnVideoId))
                val tempVideoTitle = cursor.getString(cursor.getColumnIndex(columnVideoTitle))
                val tempVideoThumb = cursor.getString(cursor.getColumnIndex(columnThumbImage))
                val tempVideoPath = cursor.getString(cursor.getColumnIndex(columnVideoPath))

                // Rows whose thumbnail is exactly an empty string are skipped; orientation is not
                // read back but taken from Const's rowVideo.
                if (tempVideoThumb != "") {
                    videoModel = VideoModel(Const.getInstance()!!.rowVideo)
                    videoModel.videoId = tempVideoId
                    videoModel.videoTitle = tempVideoTitle
                    videoModel.thumbImage = tempVideoThumb
                    videoModel.videoPath = tempVideoPath
                    videoModelArrayList.add(videoModel)
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return videoModelArrayList
    }
}
