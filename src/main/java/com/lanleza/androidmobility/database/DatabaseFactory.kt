/*
 * Opens the app's SQLite database through SQLiteOpenHelper and creates the tiles and settings
 * tables on first open. The newest helper is published in instance, from which DB_Setting and
 * DB_Tile take their handles. basePath must be set before construction, because it is prefixed to
 * the database name.
 */
package com.lanleza.androidmobility.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseFactory(context: Context) : SQLiteOpenHelper(context, basePath + DATABASE_NAME, null, DATABASE_VERSION) {

    init {
        instance = this
        // currentPath is the default database file path with the name cut out; for example
        // ".../databases/mobility_db" gives ".../databases/".
        var path: String = context.getDatabasePath(DATABASE_NAME).path
        currentPath = path.replace(DATABASE_NAME, "")
    }

    /**
     *  Forces the database to initialize itself properly
     */
    fun forceInit() {
        // Opening a handle makes SQLiteOpenHelper run onCreate when the file is new; both handles
        // are closed right away.
        writableDatabase.close()
        readableDatabase.close()
    }

    /**
     * Runs all the start up SQL scripts
     */
    private fun runCommands(db: SQLiteDatabase, queries: Array<String>) {

        for (query in queries) db.execSQL(query)
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // Tiles are created first, then settings, both within the single onCreate call.
        runCommands(db!!, arrayOf(DB_Tile.CREATE_TABLE))

        // Create Settings table
        runCommands(db, arrayOf(DB_Setting.CREATE_TABLE))
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DATABASE_VERSION: Int = 1
        private const val DATABASE_NAME: String = "mobility_db"

        var instance: DatabaseFactory? = null
            private set

        private var currentPath: String = ""
        var basePath: String = ""
            get() = field
            set(value) {
                // Normalises to a trailing slash: "maps" becomes "maps/", "maps/" stays, and ""
                // stays empty so the name is used alone.
                if (value.length == 0)
                    field = ""
                else if (value.endsWith("/"))
                    field = value
                else
                    field = value + "/"
            }
    }
}
