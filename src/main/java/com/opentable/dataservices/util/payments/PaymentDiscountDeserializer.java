/*
 * Turns one JSON object into a PaymentDiscount for Gson. It requires id, name and discount_mode,
 * and reads code, is_active, is_valid, valid_from and valid_until only when present, passing the
 * two dates to MobileRestDateSerializer. The discount mode decides which of amount_off,
 * percent_off or percent_cap holds the number stored as the amount. Any failure inside, such as a
 * missing required key or a value of the wrong kind, is rethrown as a JsonParseException.
 */
package com.opentable.dataservices.util.payments;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDiscount;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDiscountMode;
import com.opentable.dataservices.util.MobileRestDateSerializer;

import java.lang.reflect.Type;

public class PaymentDiscountDeserializer implements JsonDeserializer<PaymentDiscount> {

    @Override
    public PaymentDiscount deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PaymentDiscount result = null;
        
        try {
            JsonObject jsonObj = json.getAsJsonObject();
            
            if ( jsonObj != null ) {
                result = new PaymentDiscount();
                
                // Required element
                result.setId(jsonObj.getAsJsonPrimitive("id").getAsString());
                // A missing "id" or "name" makes getAsJsonPrimitive return null, and the resulting
                // NullPointerException ends up as the JsonParseException below.
                result.setName(jsonObj.getAsJsonPrimitive("name").getAsString());
                
                // Optional elements
                if ( jsonObj.has("code") )
                    result.setCode(jsonObj.getAsJsonPrimitive("code").getAsString());
                if ( jsonObj.has("is_active") )
                    result.setActive(jsonObj.getAsJsonPrimitive("is_active").getAsBoolean());
                if ( jsonObj.has("is_valid") )
                    result.setValid(jsonObj.getAsJsonPrimitive("is_valid").getAsBoolean());
                
                MobileRestDateSerializer dateSerializer = new MobileRestDateSerializer();
                
                if ( jsonObj.has("valid_from") )
                    result.setValidFrom(dateSerializer.deserialize(jsonObj.get("valid_from"), null, null));
                if ( jsonObj.has("valid_until") )
                    result.setValidUntil(dateSerializer.deserialize(jsonObj.get("valid_until"), null, null));
                
                String mode = jsonObj.getAsJsonPrimitive("discount_mode").getAsString();
                // An absent discount_mode fails here, so the discount is never returned without a
                // mode.
                result.setDiscountMode(PaymentDiscountMode.fromChaloValue(mode));
                
                // Determine which field stores the amount based on mode
                String amount = null;
                // A null mode makes the switch throw, and any mode not listed leaves amount null,
                // so Double.valueOf fails; either way the whole parse fails rather than returning
                // a discount without an amount.
                switch ( result.getDiscountMode() ) {
                    case FIXED_AMOUNT:
                        // Reading the amount with getAsString accepts both JSON numbers and
                        // numeric strings, for example percent_off 15 or "15" both become 15.0
                        // after Double.valueOf.
                        amount = jsonObj.getAsJsonPrimitive("amount_off").getAsString();
                        break;
                    case PERCENT:
                        amount = jsonObj.getAsJsonPrimitive("percent_off").getAsString();
                        break;
                    case PERCENT_CAP:
                        amount = jsonObj.getAsJsonPrimitive("percent_cap").getAsString();
                        break;
                }
                
                result.setAmount(Double.valueOf(amount));
            }
            
        } catch (Exception e) {
            // The original exception is kept as the cause, so callers see one exception type for
            // every parse failure.
            throw new JsonParseException(e);
        }
        
        return result;
    }

}
