package com.branotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;

import standin.Record;
import standin.Start;

public class PurchaseTest extends GameTestBase
{
	private String[] buy() throws Exception
	{
		MarketBillingService.answerNextPurchase(MarketBillingService.RESULT_OK, MarketBillingService.PURCHASED);
		run("purchaseItem(2)");
		String ended = recordedStartingWith("native: nativeNotifyPurchaseEnded(true, 2, ");
		assertNotNull(Record.lines().toString(), ended);
		// Keeps the text between the first '(' and the final ')' and splits it on ", ", so index 0
		// is "true" and 1 is "2"; the tests use 2 as the notification id to confirm and 4 as the
		// refund's last argument.
		return ended.substring(ended.indexOf('(') + 1, ended.length() - 1).split(", ");
	}

	@Test
	public void unpaidPurchaseIsCanceled() throws Exception
	{
		// No answer was set, so the store answers RESULT_USER_CANCELED and sends no order; the
		// game reports a cancel and never an end.
		run("purchaseItem(3)");
		assertRecorded("native: nativeNotifyPurchaseCanceled()");
		assertNull(recordedStartingWith("native: nativeNotifyPurchaseEnded"));
	}

	@Test
	public void paidPurchaseEndsAndIsConfirmedThenRedeliveryIsConfirmedOnly() throws Exception
	{
		String[] ended = buy();
		run("confirmPurchase(\"" + ended[2] + "\", " + ended[3] + ")");
		assertTrue(MarketBillingService.confirmed().contains(ended[2]));
		// Record is cleared but the store's confirmed list is not, so a redelivery of the same
		// order under a fresh id must be confirmed again (two ids) without a second end reaching
		// the game.
		Record.clear();
		Start.sStore.notifyLastOrder(MarketBillingService.PURCHASED);
		Start.settle();
		assertNull(recordedStartingWith("native: nativeNotifyPurchaseEnded"));
		assertEquals(2, MarketBillingService.confirmed().size());
	}

	@Test
	public void refundOfABoughtOrderIsReported() throws Exception
	{
		String[] ended = buy();
		// Sends the bought order again in state 2; the game must report a refund whose last
		// argument is ended[4].
		Start.sStore.notifyLastOrder(2);
		Start.settle();
		assertTrue(Record.lines().toString(), recordedStartingWith("native: nativeNotifyPurchaseRefunded(2, ") .endsWith(ended[4] + ")"));
	}

	@Test
	public void canceledOrderIsReported() throws Exception
	{
		// RESULT_OK with state 1 makes the store send an order in that state, and the game reports
		// it as a cancel.
		MarketBillingService.answerNextPurchase(MarketBillingService.RESULT_OK, 1);
		run("purchaseItem(1)");
		assertRecorded("native: nativeNotifyPurchaseCanceled()");
	}

	@Test
	public void otherFailureEndsThePurchase() throws Exception
	{
		// With a response code other than RESULT_OK the store sends no order, so the game ends the
		// purchase as failed with empty arguments.
		MarketBillingService.answerNextPurchase(4, -1);
		run("purchaseItem(5)");
		assertRecorded("native: nativeNotifyPurchaseEnded(false, -1, null, 0, null)");
	}
}
