/*
 * Feeds Invite results through an InviteFriendsProvider built from the inherited listeners and a
 * CreateInviteRequest. The constructors only store the request; setRequest stores it and then
 * builds the provider.
 */
package com.opentable.invitefriends

import com.opentable.dataservices.adapter.ObservableAdapter

class InviteFriendsAdapter : ObservableAdapter<Invite> {
    @JvmField
    var request: CreateInviteRequest? = null

    constructor()
    {}

    constructor(request: CreateInviteRequest?) {
        this.request = request
    }

    fun setRequest(request: CreateInviteRequest) {
        this.request = request
        setProvider()
    }

    override fun setProvider() {
        if(request == null) throw IllegalArgumentException("request cannot be null!")
        provider = InviteFriendsProvider(listener, errorListener, request!!)
    }
}
