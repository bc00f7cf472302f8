/*
 * Stores the user's gender, age range and birthday in the ORMLite user_info table, along with a
 * sync flag. Enums are kept as their int values and rebuilt with fromValue on each read. Invoking
 * the instance with a UserInfo copies those fields in and marks the row unsynced.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.weplansdk.AgeRange
import com.zalrobex.weplansdk.Gender
import com.zalrobex.weplansdk.SyncableUserInfo
import com.zalrobex.weplansdk.UserInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "user_info")
internal class UserInfoEntity : SyncableUserInfo, (UserInfo) -> UserInfoEntity {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id: Int = 0

    /**
     * Holds the enum's int value, starting at Gender.Default until invoke copies a real one.
     */
    @DatabaseField(columnName = "gender")
    private var gender: Int = Gender.Default.value

    @DatabaseField(columnName = "age_range")
    private var ageRange: Int = AgeRange.Default.value

    @DatabaseField(columnName = "birthday")
    private var birthday: Int = 0

    /**
     * Nothing in this class sets the flag to true; it only starts false and is reset by invoke.
     */
    @DatabaseField(columnName = "sync")
    private var sync: Boolean = false

    override fun isSynced(): Boolean = sync

    override fun getAgeRange(): AgeRange = AgeRange.fromValue(ageRange)

    override fun getBirthday(): Int = birthday

    override fun getGender(): Gender = Gender.fromValue(gender)

    override fun invoke(userInfo: UserInfo): UserInfoEntity {
        gender = userInfo.getGender().value
        ageRange = userInfo.getAgeRange().value
        birthday = userInfo.getBirthday()
        // Any profile update clears the flag, so isSynced reports false until the row is marked
        // synced again.
        sync = false
        return this
    }
}
