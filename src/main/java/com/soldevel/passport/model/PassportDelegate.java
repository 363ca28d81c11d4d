package com.soldevel.passport.model;

/**
 * What the game hears of a purchase.
 */
public interface PassportDelegate {
	void txwyWillPay(String productId, int price, String currency, int count);

	void txwyDidPay(String productId, int price, String currency, int count, String mark);

	void txwyPayCancelled(String mark);
}
