// Stand-in for Google Play's billing service, which can't be had here: billing is supported, no
// purchase is owned, and no purchase ever completes (getBuyIntent answers USER_CANCELED with no
// buy intent). Only a test's own call to markOwned makes an item owned.
package host;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private final ArrayList<String> _owned = new ArrayList<>();
	private boolean _billingSupported = true;

	public void markOwned(String sku) {
		_owned.add(sku);
	}

	public void setBillingSupported(boolean supported) {
		_billingSupported = supported;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return _billingSupported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(_owned));
		return result;
	}
}
