package com.opentable.recommendations

/**
 * Told of what a diner does with the items of a recommendations section; a section's holder keeps
 * the one its list hands it.
 */
interface RecommendationItemCallback
