/*
 * Holds one purchase history record: an order, its product, a status from a fixed four-value enum,
 * voucher data, a signature and a timestamp. Instances come either from the current row of a
 * database cursor, read by column name, or from createPurchaseHistoryEntry with raw values. The
 * status is stored as an enum but is set from its name and can be read back as its name, so the
 * text from getPurchaseStatusString can be passed straight back to setPurchaseStatus.
 */
package com.calletro.billing.v3.model;

import android.database.Cursor;

public class APPurchaseHistoryEntry {

	public enum PurchaseStatus {
		PURCHASE_STARTED,
		VERIFICATION_STARTED,
		VERIFIED,
		CONSUMED
	}

	private String rowId;
	private String orderId;
	private String productId;
	private PurchaseStatus purchaseStatus;
	private String voucherParams;
	private String voucherDomainId;
	private String signature;
	private String timeStamp;

	public APPurchaseHistoryEntry() {

	}

	public void setRowId(String rowId) { this.rowId = rowId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public void setProdcutId(String productId) { this.productId = productId; }
	/**
	 * Enum.valueOf needs an exact constant name, so "VERIFIED" works while "verified" or unknown
	 * text throws IllegalArgumentException, and null throws NullPointerException.
	 */
	public void setPurchaseStatus(String purchaseStatus) { this.purchaseStatus = PurchaseStatus.valueOf(purchaseStatus); }
	public void setVoucherParams(String voucherParams) { this.voucherParams = voucherParams; }
	public void setVoucherDomainId(String voucherDomainId) { this.voucherDomainId = voucherDomainId; }
	public void setSignature(String signature) { this.signature = signature; }
	public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }

	public String getRowId() { return rowId; }
	public String getOrderId() { return orderId; }
	public String getProductId() { return productId; }
	public PurchaseStatus getPurchaseStatus() { return purchaseStatus; }
	/**
	 * Throws NullPointerException while no status has been set, as on a freshly constructed entry.
	 */
	public String getPurchaseStatusString() { return purchaseStatus.toString(); }
	public String getVoucherParams() { return voucherParams; }
	public String getVoucherDomainId() { return voucherDomainId; }
	public String getSignature() { return signature; }
	public String getTimeStamp() { return timeStamp; }

	/**
	 * Reads the row the cursor already points at and never moves it, so the caller must position
	 * it first; a cursor with zero rows yields null instead of an entry.
	 */
	public static APPurchaseHistoryEntry getPurchaseHistoryEntryFromCursor(Cursor cur) {

		APPurchaseHistoryEntry purchaseEntry = null;

		if (cur.getCount() != 0) {

			purchaseEntry = new APPurchaseHistoryEntry();

			// A column name absent from the query makes getColumnIndex return -1, and getString
			// then fails for that index.
			purchaseEntry.setRowId(cur.getString(cur.getColumnIndex("_id")));
			purchaseEntry.setOrderId(cur.getString(cur.getColumnIndex("order_id")));
			purchaseEntry.setProdcutId(cur.getString(cur.getColumnIndex("product_id")));
			purchaseEntry.setPurchaseStatus(cur.getString(cur.getColumnIndex("purchase_status")));
			purchaseEntry.setSignature(cur.getString(cur.getColumnIndex("signature")));
			purchaseEntry.setTimeStamp(cur.getString(cur.getColumnIndex("time_stamp")));
			purchaseEntry.setVoucherDomainId(cur.getString(cur.getColumnIndex("voucher_domain_id")));
			purchaseEntry.setVoucherParams(cur.getString(cur.getColumnIndex("voucher_params")));
		}

		return purchaseEntry;
	}

	/**
	 * rowId stays null because no parameter supplies it, and purchaseStatus is parsed by name
	 * exactly as in setPurchaseStatus.
	 */
	public static APPurchaseHistoryEntry createPurchaseHistoryEntry(String orderId, String productdId, String purchaseStatus, String signature, String timeStamp, String voucherDomainId, String voucherParams){
		APPurchaseHistoryEntry entry = new APPurchaseHistoryEntry();
		entry.setOrderId(orderId);
		entry.setProdcutId(productdId);
		entry.setPurchaseStatus(purchaseStatus);
		entry.setSignature(signature);
		entry.setTimeStamp(timeStamp);
		entry.setVoucherDomainId(voucherDomainId);
		entry.setVoucherParams(voucherParams);
		return entry;
	}
}
