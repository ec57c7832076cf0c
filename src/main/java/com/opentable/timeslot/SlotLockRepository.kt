package com.opentable.timeslot

import com.opentable.dataservices.mobilerest.api.SlotLockApi
import com.opentable.dataservices.mobilerest.model.reservation.SlotLock
import com.opentable.dataservices.mobilerest.model.reservation.SlotLockRequest
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * The slots this app holds: each lock taken is remembered until it is released, so a screen that is
 * left can let go of every table it held (all but the one that was booked).
 */
class SlotLockRepository(private val api: SlotLockApi) {

    /** Lock id to the restaurant it is held at. */
    private val heldLocks = LinkedHashMap<String, Int>()

    fun lockSlot(rid: Int, request: SlotLockRequest): Single<SlotLock> =
        api.lockSlot(rid, request).doOnSuccess { lock ->
            lock.id?.let { synchronized(heldLocks) { heldLocks[it] = rid } }
        }

    /** The ids of the locks still held. */
    fun heldLockIds(): List<String> = synchronized(heldLocks) { heldLocks.keys.toList() }

    /**
     * Releases every held lock except [leaveLockId] (the booked one, which the booking used up and
     * which is only forgotten).
     */
    fun clearAllLocks(leaveLockId: String?) {
        val toRelease = synchronized(heldLocks) {
            val released = heldLocks.filterKeys { it != leaveLockId }
            heldLocks.clear()
            released
        }
        toRelease.forEach { (lockId, rid) ->
            api.releaseLock(rid, lockId)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { Timber.w(it, "Releasing slot lock %s failed", lockId) })
        }
    }
}
