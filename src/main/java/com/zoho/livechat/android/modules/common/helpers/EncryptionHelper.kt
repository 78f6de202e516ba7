/*
 * Supplies the database encryption passphrase, kept in shared preferences through the common
 * preferences repository. getDatabasePassword reads the stored value, generates a random Base64
 * AES key when it is missing or empty, and saves the result before returning it.
 */
package com.zoho.livechat.android.modules.common.helpers

import android.app.Application
import android.util.Base64

import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetDataFromSharedPreferencesUseCases
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveDataToSharedPreferencesUseCases
import com.zoho.livechat.android.provider.MobilistenInitProvider

import java.security.SecureRandom

import javax.crypto.KeyGenerator

import kotlin.jvm.JvmStatic

object EncryptionHelper {
    /**
     * The object initializes on first access; if the init provider has no application yet, the
     * double-bang throws there.
     */
    private val context: Application = MobilistenInitProvider.application()!!
    private val commonPreferencesRepository = CommonPreferencesRepository.getInstance(context)

    private val saveDataToSharedPreferencesUseCases = SaveDataToSharedPreferencesUseCases(commonPreferencesRepository)
    private val getDataFromSharedPreferencesUseCase = GetDataFromSharedPreferencesUseCases(commonPreferencesRepository)


    private fun generateDatabasePassword(): String {
        val random = SecureRandom.getInstanceStrong()
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256, random)
        val generatedKey: ByteArray = keyGenerator.generateKey().encoded
        // 256 bits is 32 bytes, which Base64 encodes to 44 characters, and flag 2 (NO_WRAP) keeps
        // out line breaks.
        return Base64.encodeToString(generatedKey, 2)
    }

    @JvmStatic
    fun getDatabasePassword(): String {
        var password = getDataFromSharedPreferencesUseCase.getString(PreferenceKey.DatabaseEncryptionPassPhrase, null)
        if (password.isNullOrEmpty()) {
            password = generateDatabasePassword()
        }
        // Saving on every call persists a newly generated key, so later calls read back the same
        // passphrase.
        saveDatabasePassword(password)
        return password
    }

    private fun saveDatabasePassword(password: String?) {
        saveDataToSharedPreferencesUseCases.putString(PreferenceKey.DatabaseEncryptionPassPhrase, password)
            .apply(true)
    }
}
