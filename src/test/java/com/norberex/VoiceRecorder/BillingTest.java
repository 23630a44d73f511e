/*
 * Checks the buy-pro menu item against the billing state the host device reports. An unpaid state
 * shows the item, while owned pro, missing billing support or a billing service that cannot be
 * bound hides it. Also checks that a purchase started from the menu starts no activity here and
 * leaves the app unpaid. Canceled or unknown purchase results must return false, and an unknown
 * code is reported.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.norberex.Common.gopro.GoPro;
import com.norberex.Common.gopro.GoProQueryResult;
import com.norberex.Common.reporting.ExceptionReporting;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;

import java.time.Duration;

import host.HostDevice;
import host.ReportCollector;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class BillingTest extends AppCase {

	/**
	 * Builds a fresh menu through the activity's own panel callback, so visibility reflects the
	 * status held at the moment of the call.
	 */
	private static boolean buyItemShown(MainActivity main) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(R.id.menu_buypro).isVisible();
	}

	private static GoProQueryResult status() {
		// The array cell lets the lambda store the result. Idling lets any posted callback run
		// before the cell is read.
		GoProQueryResult[] result = new GoProQueryResult[1];
		SL.get(GoPro.class).getStatus(status -> result[0] = status);
		idle(Duration.ZERO);
		return result[0];
	}

	@Test
	public void unpaidStatusShowsTheBuyItem() {
		MainActivity main = startMain().get();
		assertFalse(status().isPro());
		assertTrue(buyItemShown(main));
	}

	@Test
	public void ownedProHidesTheBuyItem() {
		billing.markOwned("pro");
		MainActivity main = startMain().get();
		assertTrue(status().isPro());
		assertFalse(buyItemShown(main));
	}

	@Test
	public void purchaseFromTheMenuEndsUnpaidAndTheItemStays() {
		MainActivity main = startMain().get();
		shadowOf(main).clickMenuItem(R.id.menu_buypro);
		idle(Duration.ZERO);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertFalse(status().isPro());
		assertTrue(buyItemShown(main));
	}

	@Test
	public void canceledOrUnknownPurchaseResultLeavesTheAppUnpaid() throws Exception {
		startMain();
		GoPro goPro = SL.get(GoPro.class);
		assertFalse(goPro.endPurchase(Activity.RESULT_CANCELED, new Intent()));
		ReportCollector collector = new ReportCollector();
		try {
			// An unknown result code with RESPONSE_CODE 6 goes to exception reporting. Waiting for
			// the transmission makes the report available to the collector before the check.
			assertFalse(goPro.endPurchase(7, new Intent().putExtra("RESPONSE_CODE", 6)));
			ExceptionReporting.waitForLastReportToTransmit();
			assertEquals("unkown purchase responseCode: 6", collector.getReports().get(0).get("message"));
		} finally {
			collector.stop();
		}
		assertFalse(status().isPro());
	}

	@Test
	public void noBuyItemWithoutBillingSupportOrService() {
		billing.setBillingSupported(false);
		assertFalse(buyItemShown(startMain().get()));

		shadowOf(app).declareActionUnbindable(HostDevice.BILLING_BIND);
		// A new GoPro replaces the registered one, so the status is queried again now that binding
		// is refused.
		SL.setInstance(GoPro.class, new GoPro());
		assertFalse(buyItemShown(startMain().get()));
		assertFalse(status().showPurchaseOption());
	}
}
