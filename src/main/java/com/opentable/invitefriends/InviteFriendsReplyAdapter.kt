/*
 * Builds an InviteFriendsReplyProvider for Invite results from the inherited listeners and a
 * ReplyToInviteRequest. Neither constructor builds it; setRequest stores the request and then
 * builds it, and setProvider throws IllegalArgumentException while replyRequest is null.
 */
package com.opentable.invitefriends

import com.opentable.dataservices.adapter.ObservableAdapter

class InviteFriendsReplyAdapter : ObservableAdapter<Invite> {
    @JvmField
    var replyRequest: ReplyToInviteRequest? = null

    constructor()
    {}

    constructor(replyRequest: ReplyToInviteRequest?) {
        this.replyRequest = replyRequest
    }

    fun setRequest(request: ReplyToInviteRequest) {
        replyRequest = request
        setProvider()
    }

    override fun setProvider() {
        if(replyRequest == null) throw IllegalArgumentException("replyRequest cannot be null")
        provider = InviteFriendsReplyProvider(listener, errorListener, replyRequest!!)
    }
}
