package com.opentable.dataservices.mobilerest.model.menus

/** A restaurant's menu as the server gives it: its sections in order. */
data class MenuList(
    var menus: List<MenuSection>? = null
)
