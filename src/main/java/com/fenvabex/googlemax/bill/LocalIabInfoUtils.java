/*
 * Reads the bundled product list, writes a product cache, and stores subscription expiry times.
 * readLocalIabInfo parses a plist array from the app's assets and sorts each product ID into
 * consumable, entitlement or subscription lists by its productType. writeCacheIabFile writes
 * fetched product details into a plist under the app's external files directory, one dict per
 * product built by the buildSkuInfoString overloads. It writes either the newer ProductDetails
 * maps or the older SkuDetails maps. The two expiry methods turn a purchase time and a
 * subscription period into seconds, and save both under the same two shared-preference keys.
 */
package com.fenvabex.googlemax.bill;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvabex.LBMaxUtil;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalIabInfoUtils {
	private static final String IAP_FOLDER_PATH = "store";
	private static final String IAP_FILE_NAME = "productInfo.plist";
	private static final String LOG_TAG = "WJUtils##FENVABEX_GP_IAB";
	/**
	 * Preference keys shared by both expiry methods; values are stored as strings of epoch
	 * seconds.
	 */
	private static final String SUBS_PURCHASE_TIME_KEY = "SubscriptionPurchaseTime";
	private static final String SUBS_EXPIRY_TIME_KEY = "SubscriptionExpiryTime";

	/**
	 * Name, ID and description all hold the SKU ID. The price number is micros divided by a
	 * million as a float, so 4990000 micros becomes 4.99.
	 */
	private static String buildSkuInfoString(SkuDetails skuDetails) {
		return "	<dict>\n" +
			   "		<key>productName</key>\n" +
			   "		<string>" + skuDetails.getSku() + "</string>\n" +
			   "		<key>productID</key>\n" +
			   "		<string>" + skuDetails.getSku() + "</string>\n" +
			   "		<key>productDescription</key>\n" +
			   "		<string>" + skuDetails.getSku() + "</string>\n" +
			   "		<key>productPriceNumber</key>\n" +
			   "		<string>" + (float) skuDetails.getPriceAmountMicros() / 1000000 + "</string>\n" +
			   "		<key>productPrice</key>\n" +
			   "		<string>" + skuDetails.getPrice() + "</string>\n" +
			   "		<key>productCurrencyCode</key>\n" +
			   "		<string>" + skuDetails.getPriceCurrencyCode() + "</string>\n" +
			   "	</dict>\n";
	}
	
	/**
	 * Same dict shape as the SkuDetails version, but priced from the one-time purchase offer, so
	 * the product must have that offer set.
	 */
	private static String buildSkuInfoString(ProductDetails productDetails) {
		return "	<dict>\n" +
			   "		<key>productName</key>\n" +
			   "		<string>" + productDetails.getProductId() + "</string>\n" +
			   "		<key>productID</key>\n" +
			   "		<string>" + productDetails.getProductId() + "</string>\n" +
			   "		<key>productDescription</key>\n" +
			   "		<string>" + productDetails.getProductId() + "</string>\n" +
			   "		<key>productPriceNumber</key>\n" +
			   "		<string>" + (float) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000 + "</string>\n" +
			   "		<key>productPrice</key>\n" +
			   "		<string>" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + "</string>\n" +
			   "		<key>productCurrencyCode</key>\n" +
			   "		<string>" + productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + "</string>\n" +
			   "	</dict>\n";
	}

	/**
	 * Works in seconds, taking the purchase time in milliseconds divided by 1000. The SKU must be
	 * in subsSkuDetails or the lookup throws. On the first purchase seen, or a repeat of that same
	 * purchase, expiry is start plus freeTrialPeriod when that is positive, else start plus
	 * pricingPhaseTimePeriod. A different later purchase always adds pricingPhaseTimePeriod.
	 * Example: start 1000000 with P1W gives 1000000 + 604800 = 1604800.
	 */
	public static void calcSubscriptionExpiryTime(Activity activity, HashMap<String, SkuDetails> subsSkuDetails, Purchase purchase, String skuID) {
		long firstPurchaseTime = purchase.getPurchaseTime() / 1000;
		long expiryTime;
		long pricingPhaseTimePeriod = parseISO8601TimePeriod(subsSkuDetails.get(skuID).getSubscriptionPeriod());
		long freeTrialPeriod = parseISO8601TimePeriod(subsSkuDetails.get(skuID).getSubscriptionPeriod());
		// Defaults to 0 when nothing is stored. The value is written only when it is 0, so later
		// calls compare against the first purchase time recorded.
		long lastPurchaseTime = Long.parseLong(LBMaxUtil.readSharedPreferences(activity, SUBS_PURCHASE_TIME_KEY, "0"));
		if (lastPurchaseTime == 0) {
			LBMaxUtil.writeSharedPreferences(activity, SUBS_PURCHASE_TIME_KEY, String.valueOf(firstPurchaseTime));
			if (freeTrialPeriod > 0) {
				expiryTime = firstPurchaseTime + freeTrialPeriod;
			} else {
				expiryTime = firstPurchaseTime + pricingPhaseTimePeriod;
			}
		} else if (firstPurchaseTime == lastPurchaseTime) {
			if (freeTrialPeriod > 0) {
				expiryTime = firstPurchaseTime + freeTrialPeriod;
			} else {
				expiryTime = firstPurchaseTime + pricingPhaseTimePeriod;
			}
		} else {
			expiryTime = firstPurchaseTime + pricingPhaseTimePeriod;
		}
		LBMaxUtil.writeSharedPreferences(activity, SUBS_EXPIRY_TIME_KEY, String.valueOf(expiryTime));
		Log.d(LOG_TAG, "Set Subscription Expiry Time : " + expiryTime);
	}
	
	/**
	 * Uses the first pricing phase of the first subscription offer, and sets expiry to start plus
	 * billing period times billing cycle count. For example, P1M with 3 cycles is 2678400 * 3 =
	 * 8035200 seconds after purchase, and a cycle count of 0 makes expiry equal the purchase time.
	 * A missing product or offer list returns without writing. Unlike the SkuDetails version, the
	 * purchase time is overwritten every time.
	 */
	public static void calcSubscriptionExpiryTimeForProduct(Activity activity, HashMap<String, ProductDetails> subsProductDetails, Purchase purchase, String productID) {
		long firstPurchaseTime = purchase.getPurchaseTime() / 1000;
		long expiryTime;
		ProductDetails productDetails = subsProductDetails.get(productID);
		if (productDetails == null) {
			return ;
		}
		if (productDetails.getSubscriptionOfferDetails() == null) {
			return ;
		}
		ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
		long billingPeriod = parseISO8601TimePeriod(pricingPhase.getBillingPeriod());
		LBMaxUtil.writeSharedPreferences(activity, SUBS_PURCHASE_TIME_KEY, String.valueOf(firstPurchaseTime));
		expiryTime = firstPurchaseTime + billingPeriod * pricingPhase.getBillingCycleCount();
		LBMaxUtil.writeSharedPreferences(activity, SUBS_EXPIRY_TIME_KEY, String.valueOf(expiryTime));
		Log.d(LOG_TAG, "Set Subscription Expiry Time : " + expiryTime);
	}

	/**
	 * Maps only the listed period strings, ignoring case, to seconds with fixed day counts: a
	 * month is 31 days and a year is 366, so P1M gives 2678400. Any other string, such as P2W,
	 * logs a warning and returns 0.
	 */
	private static long parseISO8601TimePeriod(String period) {
		if (period.equalsIgnoreCase("P3D")) {
			return 3 * 24 * 60 * 60;
		} else if (period.equalsIgnoreCase("P7D") || period.equalsIgnoreCase("P1W")) {
			return 7 * 24 * 60 * 60;
		} else if (period.equalsIgnoreCase("P1M")) {
			return 31 * 24 * 60 * 60;
		} else if (period.equalsIgnoreCase("P3M")) {
			return 92 * 24 * 60 * 60;
		} else if (period.equalsIgnoreCase("P6M")) {
			return 183 * 24 * 60 * 60;
		} else if (period.equalsIgnoreCase("P1Y")) {
			return 366 * 24 * 60 * 60;
		} else {
			Log.w(LOG_TAG, "The Time Period " + period + " Is Not In the Known List.");
			return 0;
		}
	}
	
	/**
	 * Appends to the caller's lists without clearing them: productType 1 goes to consumables, 2 to
	 * entitlements, and any other number to subscriptions. Only IOException and
	 * IllegalStateException are caught, so a non-numeric productType throws NumberFormatException
	 * to the caller. Entries read before a failure stay in the lists.
	 */
	public static void readLocalIabInfo(Activity activity, ArrayList<String> consumableList, ArrayList<String> entitlementList, ArrayList<String> subsList) {
		try {
			Dict iabInfoDic;
			String skuID;
			int skuType;

			String plistFilePath = IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;

			InputStream in = activity.getAssets().open(plistFilePath);
			PListXMLParser plistXMLParser = new PListXMLParser();
			plistXMLParser.setHandler(new PListXMLHandler());
			plistXMLParser.parse(in);

			// The plist root must be an array of dicts; any other shape throws ClassCastException.
			Array iabInfoList = (Array) ((PListXMLHandler) plistXMLParser.getHandler()).getPlist().getRootElement();
			// Default used when an entry has no productType, so such entries go to entitlementList.
			com.longevitysoft.android.xml.plist.domain.String productType = new com.longevitysoft.android.xml.plist.domain.String();
			productType.setValue("2");
			for (PListObject item : iabInfoList) {
				iabInfoDic = (Dict) item;
				skuID = iabInfoDic.getConfiguration("productID").getValue();
				skuType = Integer.parseInt(iabInfoDic.getConfigurationWithDefault("productType", productType).getValue());
				if (skuType == 1) {
					consumableList.add(skuID);
				} else if (skuType == 2) {
					entitlementList.add(skuID);
				} else {
					subsList.add(skuID);
				}
				Log.d(LOG_TAG, "Read Local Iab Info - Iab ID : " + skuID + ", Iab Type - " + skuType);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Read Local Iab Info Error - IOException.");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Read Local Iab Info Error - IllegalStateException.");
		}
	}

	public static boolean writeCacheIabFile(Activity activity, boolean isNewVer,
			HashMap<String, ProductDetails> newInAppProductDetails, HashMap<String, ProductDetails> newSubsProductDetails,
			HashMap<String, SkuDetails> oldInAppSkuDetails, HashMap<String, SkuDetails> oldSubsSkuDetails) {
		// Writes to the store folder under the external files directory, creating the parent
		// folder if needed and replacing any existing file.
		String path = activity.getExternalFilesDir(null) + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
		Log.d(LOG_TAG, "Write IAB Cache File to " + path);
		try {
			String dirPath;
			// Cuts off the file name at the last slash to get the folder to create.
			int lastSlashIndex = path.lastIndexOf('/');
			if (lastSlashIndex < 0) {
				dirPath = path;
			} else {
				dirPath = path.substring(0, lastSlashIndex);
			}
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			FileWriter fw = new FileWriter(path, false);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bw.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
			bw.write("<plist version=\"1.0\">\n");
			bw.write("<array>\n");
			// isNewVer picks which pair of maps is written, and the other pair is never read.
			// In-app products are written first, then subscriptions, each in the map's key order.
			if (isNewVer) {
				for (String skuID : newInAppProductDetails.keySet()) {
					bw.write(buildSkuInfoString(newInAppProductDetails.get(skuID)));
				}
				for (String skuID : newSubsProductDetails.keySet()) {
					bw.write(buildSkuInfoString(newSubsProductDetails.get(skuID)));
				}
			} else {
				for (String skuID : oldInAppSkuDetails.keySet()) {
					bw.write(buildSkuInfoString(oldInAppSkuDetails.get(skuID)));
				}
				for (String skuID : oldSubsSkuDetails.keySet()) {
					bw.write(buildSkuInfoString(oldSubsSkuDetails.get(skuID)));
				}
			}
			bw.write("</array>\n");
			bw.write("</plist>");
			// Closing flushes the buffered text. An IOException from any write ends in false
			// instead.
			bw.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
