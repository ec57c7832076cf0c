package com.opentable.recommendations

/** The recommendations' interactor. */
class RecommendationsMVPInteractor
