/*
 * Caches map tile images in the "tiles" SQLite table, with one row per map id, zoom z and tile x/y
 * and the image stored as a BLOB. Every lookup goes through getTile(filter, values), for which the
 * id and coordinate overloads only build the WHERE clause. Creation, bulk deletion and per-tile
 * update or delete each open the database from DatabaseFactory.instance, hold the shared lock and
 * close it afterwards. A tile read from the table carries its row id, which updateTile and
 * deleteTile use to find the row.
 */
package com.lanleza.androidmobility.database

import android.content.ContentValues

class DB_Tile() {

    /**
     * -1 means the object has no row; the no-arg constructor leaves it so, and updateTile or
     * deleteTile then match nothing.
     */
    private var id: Int = -1
    private var mapId: Int = -1
    private var x: Int = 0
    private var y: Int = 0
    private var z: Int = 0
    var image: ByteArray? = null
        private set
    private var timeCreated: String = ""

    /**
     * Parameters come in the order z, x, y, the same order the coordinate getTile overload and its
     * filter use.
     */
    constructor(id: Int, mapId: Int, z: Int, x: Int, y: Int, timeCreated: String, image: ByteArray) : this() {
        this.id = id
        this.x = x
        this.y = y
        this.z = z
        this.mapId = mapId
        this.image = image
        this.timeCreated = timeCreated
    }

    companion object {
        /**
         *  Values that can be retrieved
         */
        const val COLUMN_ID: String = "id"
        const val COLUMN_TIMESTAMP: String = "created"
        const val COLUMN_MAPID: String = "mapid"
        const val COLUMN_X: String = "x"
        const val COLUMN_Y: String = "y"
        const val COLUMN_Z: String = "z"
        const val COLUMN_DATA: String = "image"

        // Table
        const val TABLE_NAME: String = "tiles"
        // DB_Setting's lock: both close the one shared database after each call.
        val syncObject: Any = DB_Setting.lock
        /**
         * created defaults to the insert time, so createTile never sets it; getTile reads it back
         * as a string.
         */
        val CREATE_TABLE: String = (
            "CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                COLUMN_MAPID + " INTEGER," +
                COLUMN_Z + " INTEGER," +
                COLUMN_X + " INTEGER," +
                COLUMN_Y + " INTEGER," +
                COLUMN_DATA + " BLOB" +
                ")"
            )

        /**
         * Cache methods
         */
        fun getTile(id: Long): DB_Tile? {
            // The Long id is bound as a string argument to the id filter.
            return getTile("$COLUMN_ID=?", arrayOf(id.toString()))
        }

        fun getTile(mapId: Int, z: Int, x: Int, y: Int): DB_Tile? {

            // Placeholders are bound in the order mapId, z, x, y, which matches the parameter
            // order.
            return getTile("$COLUMN_MAPID=? AND $COLUMN_Z=? AND $COLUMN_X=? AND $COLUMN_Y=? ",
                arrayOf(mapId.toString(), z.toString(), x.toString(), y.toString()))
        }

        fun getTile(filter: String?, values: Array<String>?): DB_Tile? {

            synchronized(syncObject) {

                // Stays null when no factory exists or no row matches; limit "1" returns at most
                // the first match.
                var tile: DB_Tile? = null

                if (DatabaseFactory.instance != null) {
                    val db = DatabaseFactory.instance!!.readableDatabase

                    val cursor = db.query(TABLE_NAME,
                        arrayOf(COLUMN_ID, COLUMN_TIMESTAMP, COLUMN_MAPID, COLUMN_Z, COLUMN_X, COLUMN_Y, COLUMN_DATA),
                        filter, values, null, null, null, "1")

                    if ((cursor != null) && cursor.moveToFirst()) {
                        val id: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_ID))
                        val mapId: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_MAPID))
                        val z: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_Z))
                        val x: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_X))
                        val y: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_Y))
                        val timeCreated: String = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP))
                        // getBlob gives null for a NULL image column, and assigning that to the
                        // non-null ByteArray throws.
                        val image: ByteArray = cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA))
                        tile = DB_Tile(id, mapId, z, x, y, timeCreated, image)
                    }
                    cursor?.close()
                    db.close()
                }
                return tile
            }
        }

        fun createTile(tile: DB_Tile?): Long {
            synchronized(syncObject) {
                val db = DatabaseFactory.instance!!.writableDatabase

                val values = ContentValues().apply {
                    // A null tile puts null in every column, so the row gets only its id and
                    // created values.
                    put(COLUMN_MAPID, tile?.mapId)
                    put(COLUMN_X, tile?.x)
                    put(COLUMN_Y, tile?.y)
                    put(COLUMN_Z, tile?.z)
                    put(COLUMN_DATA, tile?.image)
                }

                // insert row
                val id: Long = db.insert(TABLE_NAME, null, values)
                db.close()

                // New row id, or -1 if the insert fails; it is not copied into the tile, which
                // keeps id -1 unless reloaded.
                return id
            }
        }

        /**
         * filter and values go straight to delete; for example "mapid=?" with ["3"] removes every
         * tile of map 3.
         */
        fun deleteTiles(filter: String, values: Array<String>) {
            synchronized(syncObject) {
                val db = DatabaseFactory.instance!!.writableDatabase
                db.delete(TABLE_NAME, filter, values)
                db.close()
            }
        }
    }

    /**
     * Writes this object's fields to the row with its id and returns the changed-row count: 1 for
     * a loaded tile, 0 for id -1. created keeps its insert time.
     */
    fun updateTile(): Long {
        synchronized(syncObject) {
            val db = DatabaseFactory.instance!!.writableDatabase

            val values = ContentValues().apply {
                put(COLUMN_MAPID, mapId)
                put(COLUMN_X, x)
                put(COLUMN_Y, y)
                put(COLUMN_Z, z)
                put(COLUMN_DATA, image)
            }

            // updating row
            val rows: Long = db.update(TABLE_NAME, values, "$COLUMN_ID = ?", arrayOf(id.toString())).toLong()
            db.close()
            return rows
        }
    }

    /**
     * Deletes the row with this tile's id; the object itself keeps all its fields.
     */
    fun deleteTile() {
        synchronized(syncObject) {
            val db = DatabaseFactory.instance!!.writableDatabase
            db.delete(TABLE_NAME, COLUMN_ID + "  = ?", arrayOf(id.toString()))
            db.close()
        }
    }
}
