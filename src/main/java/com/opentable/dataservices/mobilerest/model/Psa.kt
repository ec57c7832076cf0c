package com.opentable.dataservices.mobilerest.model

/**
 * A notice (public service announcement) that the recommendations show in place of sections when
 * there are none.
 */
class Psa
