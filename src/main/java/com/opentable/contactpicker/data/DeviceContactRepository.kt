package com.opentable.contactpicker.data

import io.reactivex.Single

/**
 * defer runs the blocking provider query again on each subscription, not when the Single is
 * created.
 */
class DeviceContactRepository (private val deviceSource: DeviceContactDataSource) : ContactRepository {

    override fun fetchContacts(): Single<List<Contact>> =
        Single.defer { Single.just(deviceSource.fetchContacts()) }
}
