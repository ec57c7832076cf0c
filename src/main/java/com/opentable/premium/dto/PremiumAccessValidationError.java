/*
 * Maps each premium-access validation failure to a message string resource. INVALID_CARD and
 * CARD_DECLINED share one resource ID, so both show identical text.
 */
package com.opentable.premium.dto;

public enum  PremiumAccessValidationError {

  INVALID_CARD(2131887321),
  CARD_DECLINED(2131887321),
  INVALID_PARTNER(2131887322),
  UNKNOWN(2131886704);

  private final int errorMessageResId;

  PremiumAccessValidationError(int errorMessageResId) {
    this.errorMessageResId = errorMessageResId;
  }

  public final int getErrorMessageResId() {
    return errorMessageResId;
  }

}
