/*
 * Serves map tiles cache-first. getTile looks up a tile in the local database by provider ID,
 * zoom, x and y. If none is found, it downloads the tile from the subclass URL, inverts the bytes
 * in night mode, stores them and returns them. Subclasses supply only the URL and the provider ID,
 * which keeps the cached tile sets apart.
 */
package com.lanleza.androidmobility.map

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.lanleza.androidmobility.database.DB_Tile
import com.lanleza.androidmobility.utils.BitmapUtils
import java.net.URL
import java.util.Random

abstract class TileProvider_Base: TileProvider {

    abstract fun getURL(zoom:Int, x:Int, y:Int):String
    abstract val mapProviderID:Int
    abstract val isNightMode:Boolean

    /**
     * Drawn once per provider instance and sent with every download.
     */
    var userAgent: String = randomAgent(20)

    open fun randomAgent(maxLen: Int): String{
        val rn = Random()

        val chars = StringBuilder()
        // Length is 0 to maxLen - 1, and each character code is 32 to 126 (printable ASCII).
        for (i in 0 until rn.nextInt(maxLen)) {
            chars.append((32 + rn.nextInt(95)).toChar())
        }
        return chars.toString()
    }

    fun getTileFromDB(zoom: Int, x: Int, y: Int): DB_Tile? {
        return DB_Tile.getTile(mapProviderID, zoom, x, y)
    }

    fun saveTileToDB(zoom: Int, x: Int, y: Int, imageData: ByteArray): Long {
        val tile = DB_Tile(-1, mapProviderID, zoom, x, y, "", imageData)
        return DB_Tile.createTile(tile)
    }

    /**
     * The SDK passes x, y and zoom, while the database helpers take zoom first. An exception or a
     * body shorter than 10 bytes yields a 256 by 256 tile with null data; nothing is cached, so a
     * later request downloads again.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        val cachedTile = getTileFromDB(zoom, x, y)
        if (cachedTile != null) {
            return Tile(256, 256, cachedTile.image)
        }

        var bResult: ByteArray? = null
        var urlString: String? =  getURL(zoom, x, y)

        try {
            val url = URL(urlString)
            val conn = url.openConnection()
            conn.setRequestProperty("User-Agent", userAgent)
            conn.setRequestProperty("Accept", "*.*")

            val inputStream = conn.getInputStream()
            bResult = inputStream?.use { it.readBytes() }
            if(isNightMode) bResult = invert(bResult)

            if (bResult != null && bResult.size >= 10) {
                saveTileToDB(zoom, x, y, bResult)
                return Tile(256, 256, bResult)
            }
        } catch (e: Exception) {
        }
        return Tile(256, 256, null)
    }

    private fun invert(bts: ByteArray?): ByteArray? {
        return BitmapUtils.inverseBitmapBytes(bts)
    }



}
