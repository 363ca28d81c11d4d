// Stand-in for the Culture Land store payment SDK's listener (see Payment).
package com.culturelandstore.android.payment;

public interface callBackListener {
	void closeCallBack(String data);

	void historyCallBack(String data);

	void openCallBack();

	void paymentCallBack(String data);

	void productsCallBack(String data);

	void signInCallBack(String data);
}
