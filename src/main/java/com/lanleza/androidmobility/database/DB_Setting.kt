/*
 * Keeps application settings as name/value rows in the "settings" SQLite table and mirrors them in
 * an in-memory map keyed by name. init() loads every row into the map once at start-up.
 * getSetting(name, defValue) then answers from the map; for an unknown name it caches a default,
 * inserts it, and writes the new row id back. Every database call gets its handle from
 * DatabaseFactory.instance, so the factory must be constructed first. The lock is shared with
 * DB_Tile, so calls that take it serialise access to the one database.
 */
package com.lanleza.androidmobility.database

import android.content.ContentValues

class DB_Setting() {
    var id: Int = 0
    var settingName: String = ""
    var settingValue: String = ""

    /**
     * Every construction stores the new object in instance. Once any DB_Setting exists, whether
     * from getInstance, getSetting(name, defValue) or init()'s own loop, later init() calls return
     * without reading the table, so init() must run before any setting is made.
     */
    init {
        instance = this
    }

    constructor(id: Int, settingName: String, settingValue: String) : this() {
        this.id = id
        this.settingName = settingName
        this.settingValue = settingValue
    }

    companion object {
        /**
         *  Values that can be retrieved
         */
        const val COLUMN_ID: String = "id"
        const val COLUMN_SETTING_NAME: String = "sett_name"
        const val COLUMN_SETTING_VALUE: String = "sett_value"

        // Table
        const val TABLE_NAME: String = "settings"
        /**
         * Cache keyed by settingName, so a later row with the same name replaces an earlier one.
         * Entries added by getSetting(name, defValue) sit here with id -1 until saveSetting
         * inserts them.
         */
        var values: HashMap<String, DB_Setting> = HashMap()
        val lock: Any = Any()

        val CREATE_TABLE: String = (
            "CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_SETTING_NAME + " TEXT NOT NULL," +
                COLUMN_SETTING_VALUE + " TEXT" +
                ")")

        /*
         * Singleton
         */
        private var instance: DB_Setting? = null

        /**
         * Fills the values hashmap with all the stored settings
         */
        @JvmStatic
        fun init() {
            if (instance != null)
                return
            // Throws if DatabaseFactory has not been constructed yet, because instance is
            // dereferenced with !!.
            val db = DatabaseFactory.instance!!.readableDatabase

            val cursor = db.query(TABLE_NAME,
                arrayOf(COLUMN_ID, COLUMN_SETTING_NAME, COLUMN_SETTING_VALUE),
                null,
                null,
                null,
                null,
                null)

            // An empty table leaves the map as it is; only a table with at least one row clears
            // and refills it.
            if ((cursor != null) && cursor.moveToFirst()) {
                values.clear()
                do {
                    val id: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_ID))
                    val name: String = cursor.getString(cursor.getColumnIndex(COLUMN_SETTING_NAME))
                    val value: String = cursor.getString(cursor.getColumnIndex(COLUMN_SETTING_VALUE))
                    val setting = DB_Setting(id, name, value)
                    values[setting.settingName] = setting
                } while (cursor.moveToNext())
                cursor.close()
                return
            }
            cursor?.close()
        }

        fun createSetting(setting: DB_Setting?): Long {
            synchronized(lock) {
                val db = DatabaseFactory.instance!!.writableDatabase

                // A null setting puts null into both columns; sett_name is NOT NULL, so that
                // insert fails and -1 is returned.
                val values = ContentValues().apply {
                    put(COLUMN_SETTING_NAME, setting?.settingName)
                    put(COLUMN_SETTING_VALUE, setting?.settingValue)
                }

                // insert returns the new AUTOINCREMENT row id, or -1 if the insert fails.
                val setId: Long = db.insert(TABLE_NAME, null, values)
                db.close()

                return setId
            }
        }

        fun updateSetting(setting: DB_Setting): Long {
            // Like the other calls, it holds the lock: each one closes the shared database when done.
            synchronized(lock) {
            val db = DatabaseFactory.instance!!.writableDatabase

            val values = ContentValues().apply {
                put(COLUMN_SETTING_NAME, setting.settingName)
                put(COLUMN_SETTING_VALUE, setting.settingValue)
            }

            // updating row
            val rows: Long = db.update(TABLE_NAME, values, "$COLUMN_ID = ? ", arrayOf((setting.id).toString())).toLong()
            db.close()
            // Count of rows whose id matched: 1 for a stored setting, 0 for one still at id -1.
            return rows
            }
        }

        /**
         * Returns the first row matching the SQL filter and its bind arguments (limit "1"), or
         * null when no factory exists or nothing matches. The values parameter shadows the cached
         * map, which this method neither reads nor fills.
         */
        fun getSetting(filter: String?, values: Array<String>?): DB_Setting? {

            synchronized(lock) {
                if (DatabaseFactory.instance != null) {
                    val db = DatabaseFactory.instance!!.readableDatabase

                    val cursor = db.query(TABLE_NAME,
                        arrayOf(COLUMN_ID, COLUMN_SETTING_NAME, COLUMN_SETTING_VALUE,
                        ),
                        filter, values, null, null, null, "1")

                    if ((cursor != null) && cursor.moveToFirst()) {
                        val id: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_ID))
                        val settingName: String = cursor.getString(cursor.getColumnIndex(COLUMN_SETTING_NAME))
                        val settingValue: String = cursor.getString(cursor.getColumnIndex(COLUMN_SETTING_VALUE))
                        val setting = DB_Setting(id, settingName, settingValue)
                        // close the db connection
                        cursor.close()
                        db.close()

                        return setting
                    }

                    cursor?.close()
                    db.close()
                }
                return null
            }
        }

        /**
         * Chooses update or insert by id, where -1 marks a setting that has no row yet.
         */
        fun saveSetting(setting: DB_Setting?) {
            // check if already in database

            if ((setting != null) && (setting.id != -1)) {
                updateSetting(setting)
            } else {
                // A null setting reaches setting!! here and throws. The insert only happens when
                // the name is already in the map, and the new id is written to that cached object.
                // getSetting(name, defValue) caches before calling this, so the cached object and
                // the argument are the same object.
                val value = values[setting!!.settingName]
                if (value != null) {
                    val id = createSetting(setting)
                    value.id = id.toInt()
                }
            }
        }

        /**
         * Removes only the row; the cached map entry with that name stays, so getSetting(name,
         * defValue) still returns it.
         */
        fun deleteSetting(setting: DB_Setting) {
            val db = DatabaseFactory.instance!!.writableDatabase
            db.delete(TABLE_NAME, COLUMN_ID + "  = ?", arrayOf(setting.id.toString()))
            db.close()
        }

        /**
         * Lazily creates an empty setting as the singleton; because construction sets instance,
         * this also makes later init() calls return early.
         */
        fun getInstance(): DB_Setting? {
            if (instance == null)
                instance = DB_Setting()
            return instance
        }

        /**
         * Attempts to retrieve a setting by name.
         * If it does not exist, will create one with a default value
         */
        @JvmStatic
        fun getSetting(name: String, defValue: String): DB_Setting {

            // Example: getSetting("units","km") with no cached entry builds
            // DB_Setting(-1,"units","km"), caches it, and saveSetting inserts it. If the insert
            // returns row 7, the cached object's id becomes 7, so a later saveSetting on it
            // updates row 7. A cached name returns the stored object and ignores defValue.
            if (values.containsKey(name)) {
                return values[name]!!
            } else {
                val setting = DB_Setting(-1, name, defValue)
                values[name] = setting
                saveSetting(setting)
                return setting
            }
        }
    }
}
