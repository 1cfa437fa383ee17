/*
 * Stores and reads app settings in one private key-value file named by preferencesName: several
 * endpoint URLs, a server list, a restart flag, a theme code, login values, a server prefix, a
 * language and a country. Each setting has a save function and a read function in the companion,
 * and the two must use exactly the same key string. Every call reopens the file through the
 * Context passed in and puts the handle in shared_preferences, so no setup call or call order is
 * needed. Errors are printed and swallowed: a failed save stores nothing and a failed read returns
 * its default.
 */
package com.lanleza.androidmobility.definitions

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jetbrains.handson.mpp.mobile.http.DataModels.LanleZa.Server

class Preferences {


    /**
     * Everything is called on the class itself, for example Preferences.baseUrl(context), and no
     * instance is ever created or used.
     */
    companion object {
        val preferencesName = "MainPreferences"
        /**
         * MODE_PRIVATE limits access to the file to the app that created it.
         */
        val preferencesMode = Context.MODE_PRIVATE

        /**
         * Holds the SharedPreferences opened by the most recent call. Every function assigns it
         * before reading it, so a value left by an earlier call is never used.
         */
        var shared_preferences: SharedPreferences? = null

        /**
         * Opens the named file, creating it if needed. With a null Context the safe call gives
         * null and the cast to a non-null type throws. The callers below catch that, so a null
         * Context makes a save do nothing and a read return its default.
         */
        fun getSharedPreferences(act: Context?): SharedPreferences {
            return act?.getSharedPreferences(preferencesName, preferencesMode) as SharedPreferences
        }

        fun saveBaseUrl(act : Context?, baseUrl: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // commit writes at once on the calling thread and returns whether the write
                // succeeded. That result is ignored here and in every other save function.
                shared_preferences?.edit()?.putString("baseUrl", baseUrl)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun baseUrl(act : Context?): String {
            // This value is returned when opening the file fails. getString also returns "" when
            // the key was never saved, so "" stands for an unset value in both cases.
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("baseUrl", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveApiUrl(act : Context?, apiUrl: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // The key "apiUrl" must match the one read in apiUrl below, or the read silently
                // falls back to "".
                shared_preferences?.edit()?.putString("apiUrl", apiUrl)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun apiUrl(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("apiUrl", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveTransitApiUrl(act : Context?, transitApiUrl: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // The key "transitApiUrl" is separate from "apiUrl", so saving one URL never
                // changes the other.
                shared_preferences?.edit()?.putString("transitApiUrl", transitApiUrl)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun transitApiUrl(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("transitApiUrl", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveTransitWebAppUrl(act : Context?, transitWebAppUrl: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                shared_preferences?.edit()?.putString("transitWebAppUrl", transitWebAppUrl)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun transitWebAppUrl(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("transitWebAppUrl", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveServers(act : Context?, servers: ArrayList<Server>) {
            // Gson turns the whole list into one JSON string stored under "servers". Saving
            // replaces the previous list and does not merge with it.
            val gson = Gson()
            try {
                shared_preferences = getSharedPreferences(act)
                shared_preferences?.edit()?.putString("servers", gson.toJson(servers))?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun servers(act : Context?): ArrayList<Server> {
            var returnValue: ArrayList<Server> = ArrayList()
            val gson = Gson()
            // The TypeToken keeps the generic element type at runtime, so Gson builds Server
            // objects instead of untyped maps.
            val type = object : TypeToken<ArrayList<Server?>?>() {}.type
            try {
                shared_preferences = getSharedPreferences(act)
                // If nothing was saved, "" is passed to Gson. Malformed JSON makes Gson throw, and
                // the catch keeps the empty list created above.
                returnValue = gson.fromJson(shared_preferences?.getString("servers", "")!!, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveRestartFlag(act : Context?, flag: Boolean) {
            try {
                // This opens the file directly instead of through getSharedPreferences. With a
                // null Context the handle becomes null and the safe calls skip the write, so the
                // result matches the other save functions.
                shared_preferences = act?.getSharedPreferences(preferencesName, preferencesMode);
                shared_preferences?.edit()?.putBoolean("restartFlag", flag)?.commit();
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }

        fun restartFlag(act : Context?): Boolean? {
            // false is returned both when no flag was saved and when reading fails, so a caller
            // cannot tell an unset flag from a stored false. The return type is nullable, but this
            // function never returns null.
            var returnValue = false;
            try {
                shared_preferences = act?.getSharedPreferences(preferencesName, preferencesMode);
                // With a null Context, shared_preferences is null here and !! throws. The catch
                // then leaves the false default.
                returnValue = shared_preferences?.getBoolean("restartFlag", false)!!;
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return returnValue;
        }

        fun saveAppTheme(act : Context?, themeCode: Int) {
            try {
                shared_preferences = act?.getSharedPreferences(preferencesName, preferencesMode);
                shared_preferences?.edit()?.putInt("appTheme", themeCode)?.commit();
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }

        fun appTheme(act : Context?): Int? {
            // -1 is both getInt's default for a missing key and the value returned on failure. A
            // theme code of -1 that was actually saved therefore reads the same as no saved theme.
            var returnValue = -1;
            try {
                shared_preferences = act?.getSharedPreferences(preferencesName, preferencesMode);
                returnValue = shared_preferences?.getInt("appTheme", -1)!!;
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return returnValue;
        }

        fun saveUserToken(act : Context?, token: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // The token is stored as a string in the same file as the other settings. An unset
                // token reads back as "".
                shared_preferences?.edit()?.putString("token", token)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun userToken(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("token", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun savePhone(act : Context?, phone: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // The phone value uses the same "" default, so a caller cannot tell an empty saved
                // phone from an unset one.
                shared_preferences?.edit()?.putString("phone", phone)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun phone(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("phone", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveUsername(act : Context?, username: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                shared_preferences?.edit()?.putString("username", username)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun username(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("username", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun savePassword(act : Context?, password: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // The password is stored under "password" in this same private file, and reading
                // it follows the same "" fallback as the other string values.
                shared_preferences?.edit()?.putString("password", password)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun password(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("password", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveServerPrefix(act : Context?, servPrefix: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // Unlike the earlier keys, "ServerPrefix" starts with a capital letter. Keys are
                // case-sensitive, so serverPrefix must read exactly this spelling.
                shared_preferences?.edit()?.putString("ServerPrefix", servPrefix)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun serverPrefix(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("ServerPrefix", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveLanguage(act : Context?, lang: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // "Language" is also capitalised. A value saved under another casing would be a
                // separate entry that language never reads.
                shared_preferences?.edit()?.putString("Language", lang)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun language(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                returnValue = shared_preferences?.getString("Language", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

        fun saveCountry(act : Context?, country: String) {
            try {
                shared_preferences = getSharedPreferences(act)
                // Saving a country overwrites only the "Country" key. Every other setting in the
                // file is left unchanged.
                shared_preferences?.edit()?.putString("Country", country)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun country(act : Context?): String {
            var returnValue = ""
            try {
                shared_preferences = getSharedPreferences(act)
                // An unset country reads as "", the same as a failed read, so callers must treat
                // "" as "no country chosen".
                returnValue = shared_preferences?.getString("Country", "")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue
        }

    }
}
