/*
 * Declares an empty class with no fields or methods.
 */
package com.dorvonix.datacubeper.news.applyreceipt.logic;

public class ReceiptGuideLogic {
}
