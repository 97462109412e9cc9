/*
 * Backs the family-companion phrase screens for one camera and user. It holds the baby record, the
 * selected family role and a shuffle seed, and joins repository reads of inspiring phrases with
 * saved phrases into UserPhrase pairs. The init block loads the stored role and the baby in the
 * background, and until that finishes the age-based queries see defaults. The refresh methods pull
 * server lists, clear the local rows and reinsert them. Likes stored with a pending timestamp are
 * later pushed in one batch by resendLikedPhraseActions, which turns each accepted one into a
 * server-timestamped record.
 */
package app.diary.subscription

import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.repository.CameraRepository
import app.repository.FamilyCompanionRepository
import app.repository.likePhrase
import com.teltavio.lollipop.data.LikePhraseResponse
import com.teltavio.lollipop.data.DiaryCreationPutBody
import app.repository.clearInspiringPhrase
import app.repository.deleteUserSavedPhraseBlock
import app.repository.getUserInspiringPhrases
import app.repository.getUserInspiringPhrasesByFamilyRole
import app.repository.getUserSavedPhraseList
import app.repository.getUserSavedPhrases
import app.repository.insertUserInspiringPhrases
import app.repository.insertUserSavedPhrases
import app.repository.like
import app.repository.selectedFamilyRole
import app.repository.setSelectedFamilyRole
import app.repository.upsertPhrase
import app.util.MiscUtils.parseIsoDate
import apiresult.ApiResult
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.LikePhraseBatchRequest
import com.teltavio.lollipop.data.LikePhraseBatchResponse
import com.teltavio.lollipop.data.UserInspiringPhrase
import com.teltavio.lollipop.data.UserPhrase
import com.teltavio.lollipop.data.UserSavedPhrase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * All repository queries are scoped to cameraId and, where taken, userId. In the shown code
 * familyRoleRepository is used only by loadCameraSetting.
 */
class FamilyCompanionViewModel(val cameraId: String,
                               val userId: String,
                               application: LollipopApplication,
                               val babyRepository: BabyRepository,
                               val familyRoleRepository: CameraRepository,
                               val userPhraseRepository: FamilyCompanionRepository,
                               val preferences: CameraPreferences): ViewModel() {

    /**
     * Set only when the init coroutine finds a baby for the camera, so readers must check
     * ::baby.isInitialized as daysSinceBirth does.
     */
    lateinit var baby: Baby

    /**
     * Starts as UNKNOWN and is overwritten by init, fetchFamilyRole and setSelectedFamilyRole. The
     * phrase queries filter by whatever value it holds at the moment they run.
     */
    var familyRole: FamilyRole = FamilyRole.UNKNOWN

    /**
     * Kept fixed between calls so getUserPhrasesForInspiringPhrase returns the same order for the
     * same phrases until resetShuffleSeed draws a new one.
     */
    private var shuffleSeed = Random.nextInt()

    var pendingBabyUpdate = false

    var babyBirthdayChecked = false

    init {
        // Runs asynchronously, so right after construction familyRole may still be UNKNOWN and
        // baby may be uninitialized.
        viewModelScope.launch(Dispatchers.IO) {
            familyRole = withContext(Dispatchers.IO) {
                userPhraseRepository.selectedFamilyRole(cameraId)?.familyRole ?: FamilyRole.UNKNOWN
            }
            val cambaby = babyRepository.getBabyByCameraId(cameraId)
            // With no baby stored for the camera, the field stays uninitialized.
            if (cambaby != null) {
                baby = cambaby
            }
        }
    }

    /**
     * Counts whole days from the birthday's midnight in the default time zone to curtime. It
     * returns 0 when the baby is not loaded, the birthday is empty or parsing fails. A curtime
     * before the birthday gives a negative count.
     */
    fun daysSinceBirth(curtime:Date):Int {
        var diffDays = 0
        if (::baby.isInitialized && baby.babyBirthday.isNotEmpty()) {
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                dateFormat.parse(baby.babyBirthday).toString()
                val difference: Long = curtime.getTime() - dateFormat.parse(baby.babyBirthday)!!.getTime()
                // The conversion truncates toward zero, so a difference of 36 hours gives 1, and
                // minus 12 hours gives 0.
                diffDays = TimeUnit.DAYS.convert(
                    difference,
                    TimeUnit.MILLISECONDS
                ).toInt()
            } catch (e: Throwable) {
                e.toString()
            }
        }
        return diffDays
    }

    fun daysSinceBirthToday() : Int {
        return daysSinceBirth(Date())
    }

    /**
     * Pairs each inspiring phrase that fits the current role and baby age with this user's saved
     * record. Where none exists it uses an unliked placeholder that is not written anywhere here.
     * The list is then shuffled with the stored seed.
     */
    suspend fun getUserPhrasesForInspiringPhrase(): List<UserPhrase> {
        val daysSinceBirth = daysSinceBirthToday()
        val userPhraseRepository = userPhraseRepository
        val userInspiringPhrases = withContext(Dispatchers.IO) {
            userPhraseRepository.getUserInspiringPhrasesByFamilyRole(familyRole, daysSinceBirth)
        }

        val userSavedPhrases = withContext(Dispatchers.IO) {
            userPhraseRepository.getUserSavedPhraseList(cameraId, userId, familyRole)
        }

        val userPhrases = mutableListOf<UserPhrase>()
        for (i in userInspiringPhrases) {
            // When several saved records share a phraseId, the first one returned by the
            // repository is used.
            val userSavedPhrase = userSavedPhrases.firstOrNull {
                it.phraseId == i.phraseId
            } ?: UserSavedPhrase(
                cameraId = cameraId,
                userId = userId,
                phraseId = i.phraseId,
                familyRole = familyRole,
                isLike = false
            )

            userPhrases += UserPhrase(
                inspiringPhrase = i,
                savedPhrase = userSavedPhrase
            )
        }

        // The same seed over the same input list yields the same permutation, so a reload does not
        // reorder the cards.
        val rd = Random(shuffleSeed)
        return userPhrases.shuffled(rd)
    }

    /**
     * Builds the saved-phrases list from the camera's saved records, with no user or role filter
     * in this call. Only records marked liked whose phrase still exists locally are kept, ordered
     * newest first.
     */
    suspend fun getUserPhrasesForSavedPhrase(): List<UserPhrase> {
        val userPhraseRepository = userPhraseRepository
        val userInspiringPhrases = withContext(Dispatchers.IO) {
            userPhraseRepository.getUserInspiringPhrases()
        }
        val userSavedPhrases = withContext(Dispatchers.IO) {
            userPhraseRepository.getUserSavedPhrases(cameraId)
        }

        // Drops saved records whose phrase is no longer in the local inspiring table; this is what
        // lets the lookup below assert non-null.
        val liked = userSavedPhrases.filter { s ->
            userInspiringPhrases.firstOrNull { i ->
                i.phraseId == s.phraseId
            } != null
            && s.isLike
        }.sortedWith(LatestSavedComparator())
        val userPhrases = mutableListOf<UserPhrase>()

        for (l in liked) {
            // The filter above guarantees a match for every liked record, so the assertion cannot
            // fail here.
            val i = userInspiringPhrases.firstOrNull { i ->
                i.phraseId == l.phraseId
            }!!
            userPhrases += UserPhrase(
                inspiringPhrase = i,
                savedPhrase = l
            )
        }
        return userPhrases.toList()
    }

    /**
     * Reads the repository rather than the baby field, so it reflects edits made after init. It is
     * true when no baby exists or the birthday is null or empty.
     */
    suspend fun isBabyBirthdayEmpty(): Boolean {
        return babyRepository.getBabyByCameraId(cameraId)?.babyBirthday.isNullOrEmpty()
    }

    /**
     * Defaults to true until markFirstOpenDone stores false.
     */
    fun isFirstOpen(): Boolean {
        return preferences.prefs.getBoolean("is_first_open_family_companion", true)
    }

    suspend fun refreshUserInspiringPhrases() {
        // Skip the refresh if the phrases were updated less than a day ago.
        val lastUpdatedAt = preferences.prefs.getLong("last_user_inspiring_phrase_updated_at_millis", 0L)
        // With no stored timestamp, lastUpdatedAt is 0, the elapsed day count is large and the
        // refresh runs. 23 hours since the last refresh truncates to 0 and skips.
        val nextActionAt = TimeUnit.DAYS.convert(System.currentTimeMillis() - lastUpdatedAt, TimeUnit.MILLISECONDS)
            .toInt()
        if (nextActionAt < 1) return

        // On failure nothing is cleared and the timestamp is not advanced, so the next call tries
        // again.
        val (ok, phrases) = userPhraseRepository.requestRemoteInspirePhrases()

        if (!ok) return

        // Clearing before the insert makes the local table match the server list, so phrases
        // removed on the server disappear locally.
        withContext(Dispatchers.IO) {
            userPhraseRepository.clearInspiringPhrase()
        }

        val allPhrases = mutableListOf<UserInspiringPhrase>()

        for (p in phrases) {
            // An updatedAt that cannot be parsed is stored as 0 seconds.
            allPhrases.add(
                UserInspiringPhrase(
                    phraseId = p.objectId,
                    familyRole = FamilyRole.fromServerRole(p.role),
                    babyDaysLower = p.baby_days_lower,
                    babyDaysUpper = p.baby_days_upper,
                    serverUpdateAtSeconds = (parseIsoDate(p.updatedAt)?.time ?: 0L) / 1000,
                    phraseEnglish = p.lang_en,
                    phraseTraditionalChinese = p.lang_zh_tw
                )
            )
        }

        withContext(Dispatchers.IO) {
            userPhraseRepository.insertUserInspiringPhrases(allPhrases.toList())
        }

        // Written only after the insert, so an exception earlier leaves the refresh due on the
        // next call.
        preferences.prefs.edit {
            putLong("last_user_inspiring_phrase_updated_at_millis", System.currentTimeMillis())
        }
    }

    /**
     * Replaces this camera's saved rows with the server's list. Every server record is stored as
     * liked and with no pending time.
     */
    suspend fun refreshUserSavedPhrases() {
        val (ok, phrases) = userPhraseRepository.requestSavedPhrases(cameraId)

        if (!ok) return

        withContext(Dispatchers.IO) {
            // Removes the camera's saved rows before the reinsert below.
            deleteUserSavedPhraseBlock(userPhraseRepository.savedPhraseDao, cameraId)
        }

        val allPhrases = mutableListOf<UserSavedPhrase>()
        for (p in phrases) {
            // Keeps only the first user and first role of each server record; first() throws if
            // either list is empty.
            UserSavedPhrase(
                cameraId = p.camera_id,
                userId = p.users.first(),
                phraseId = p.phrase_id,
                familyRole = FamilyRole.fromServerRole(p.roles.first()),
                isLike = true,
                serverSavedAtSeconds = (parseIsoDate(p.updatedAt)?.time ?: 0L) / 1000,
                pendingSavedAtSeconds = null
            ).also {
                allPhrases.add(it)
            }
        }

        withContext(Dispatchers.IO) {
            userPhraseRepository.insertUserSavedPhrases(allPhrases.toList())
        }
    }

    /**
     * Negating the timestamps sorts descending: for 300 and 100, -300 is less than -100, so the
     * phrase saved at 300 comes first.
     */
    class LatestSavedComparator: java.util.Comparator<UserSavedPhrase> {
        override fun compare(p0: UserSavedPhrase, p1: UserSavedPhrase): Int =
            compareValues(-p0.latestSavedAtInSeconds, -p1.latestSavedAtInSeconds)
    }

    /**
     * Sends every saved record of this camera, user and role that still has a pending operation,
     * as one batch request.
     */
    suspend fun resendLikedPhraseActions() {
        // Resend local phrases that still have a pending like operation.

        val pendingInteractions = withContext(Dispatchers.IO) {
            userPhraseRepository.getUserSavedPhraseList(cameraId, userId, familyRole)
        }.filter {
            it.hasLatestPendingOperation()
        }

        val successfulInteractions = mutableListOf<UserSavedPhrase>()

        // Requests keep the order of pendingInteractions because the response is matched back to
        // them by index.
        val requests = pendingInteractions.map {
            it.toLikePhraseBatchItem()
        }

        val result: ApiResult<LikePhraseBatchResponse> = withContext(Dispatchers.IO) {
            userPhraseRepository.like(LikePhraseBatchRequest(requests))
        }
        when (result) {
            is ApiResult.Success<LikePhraseBatchResponse> -> {
                val batchResponse: LikePhraseBatchResponse = result.data
                for ((i, interaction) in batchResponse.result.withIndex()) {
                    // A null entry or a null code counts as success. For results of null and an
                    // error code, the first record is marked synced and the second stays pending.
                    if (interaction?.code == null) {
                        val current = pendingInteractions[i]
                        // The pending time becomes the server time, falling back to the current
                        // time in seconds when no pending time is set.
                        val savedAtInSeconds = current.pendingSavedAtSeconds ?: System.currentTimeMillis() / 1000
                        successfulInteractions += current.copy(
                            serverSavedAtSeconds = savedAtInSeconds,
                            pendingSavedAtSeconds = null
                        )
                    }
                }
            }
            else -> {
                // Failed phrases stay pending.
            }
        }

        // Each accepted record is upserted on its own with its pending time cleared, so a later
        // call does not resend it.
        successfulInteractions.forEach {
            withContext(Dispatchers.IO) {
                userPhraseRepository.upsertPhrase(it)
            }
        }
    }

    fun markFirstOpenDone() {
        preferences.prefs.edit {
            putBoolean("is_first_open_family_companion", false)
        }
    }

    /**
     * Writes the role, then reads it back, so familyRole holds what was actually stored, or
     * UNKNOWN if the read returns nothing.
     */
    suspend fun setSelectedFamilyRole(familyRole: FamilyRole) {
        withContext(Dispatchers.IO) {
            userPhraseRepository.setSelectedFamilyRole(cameraId = cameraId, familyRole = familyRole)
        }

        val selectedRole = withContext(Dispatchers.IO) {
            userPhraseRepository.selectedFamilyRole(cameraId = cameraId)
        }
        this.familyRole = selectedRole?.familyRole ?: FamilyRole.UNKNOWN
    }

    // If value is null, do not update
    suspend fun updateBaby(name: String?, bday: String?, gender: Int?, picture: String?) {
        // This local shadows the baby field, so the field keeps the value loaded in init. The
        // method returns without a write when no baby exists for the camera.
        var baby = babyRepository.getBabyByCameraId(cameraId) ?: return
        name?.let {
            baby.babyName = it
        }
        bday?.let {
            baby.babyBirthday = it
        }
        gender?.let {
            baby.babyGender = it
        }
        picture?.let {
            baby.babyPictureFile = Baby.BabyPictureFile(it)
        }
        babyRepository.updateBaby(baby)
        // Refreshes the repository after the write so the next read of the baby sees the change.
        babyRepository.refresh()
    }

    suspend fun syncSavedPhrase(savedPhrase: UserSavedPhrase) {
        withContext(Dispatchers.IO) {
            userPhraseRepository.upsertPhrase(savedPhrase)
        }
    }

    /**
     * The next call to getUserPhrasesForInspiringPhrase returns a new order.
     */
    fun resetShuffleSeed() {
        shuffleSeed = Random.nextInt()
    }

    /** Reads the member stored for this camera into familyRole; UNKNOWN when none is stored. */
    suspend fun fetchFamilyRole() {
        familyRole = withContext(Dispatchers.IO) {
            userPhraseRepository.selectedFamilyRole(cameraId)
        }?.familyRole ?: FamilyRole.UNKNOWN
    }

    suspend fun isBabyExisted(): Boolean = IsBabyExistedCoroutine(this)()

    /** The members a phrase can be picked for, in list order. */
    fun getFamilyRoles(): List<FamilyRole> = listOf(FamilyRole.MOM, FamilyRole.DAD, FamilyRole.GRANDPA, FamilyRole.GRANDMA)

    /** Reloads this camera from the server before the phrase screens read its settings. */
    suspend fun loadCameraSetting() {
        // Any exception from the refresh is discarded, so callers go on with the camera data
        // already stored.
        runCatching { familyRoleRepository.refreshCamera(cameraId) }
    }

    suspend fun findCamera(cameraId: String) = GetCameraCoroutine(this, cameraId)()

    suspend fun deleteBaby(babyId: String): Boolean = DeleteBabyCoroutine(this, babyId)()

    suspend fun refreshAfterDelete() = babyRepository.refresh()

    suspend fun createDiary(imageKey: String, toneCode: String, celebration: String, languageCode: String) =
        CreateDiaryCoroutine(this, imageKey, toneCode, celebration, languageCode)()

    /** Stores the edited title and text of a diary; true when the server took them. */
    suspend fun saveDiary(objectId: String, title: String, content: String): Boolean =
        userPhraseRepository.api.updateFamilyDiary(objectId, DiaryCreationPutBody(title, content)) is ApiResult.Success

    /**
     * Same result as getUserPhrasesForSavedPhrase.
     */
    suspend fun getSavedPhrases(): List<UserPhrase> = getUserPhrasesForSavedPhrase()

    /** Sends the like mark of one phrase for this camera, user and member to the server. */
    suspend fun toggleLike(savedPhrase: UserSavedPhrase, isLike: Boolean, savedAt: Long): ApiResult<LikePhraseResponse> =
        userPhraseRepository.likePhrase(savedPhrase.phraseId, cameraId, userId, familyRole, isLike, savedAt)
}
