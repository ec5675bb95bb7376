package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid: its
 * buy intent opens the store's purchase screen, which buys nothing. Only completePurchase, a
 * test's own call, delivers a paid result; consumePurchase consumes only a purchase made so.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private final Context context;
    private final Set<String> ownedTokens = new HashSet<>();
    private Intent pendingPurchase;

    public UnpaidBillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        pendingPurchase = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("packageName", packageName)
                .putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, pendingPurchase,
                PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The paid result of the last buy intent, as the store hands it back with RESULT_OK. */
    public Intent completePurchase() throws JSONException {
        String token = UUID.randomUUID().toString();
        ownedTokens.add(token);
        JSONObject purchase = new JSONObject()
                .put("packageName", pendingPurchase.getStringExtra("packageName"))
                .put("productId", pendingPurchase.getStringExtra("productId"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", pendingPurchase.getStringExtra("developerPayload"))
                .put("purchaseToken", token);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedTokens.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
