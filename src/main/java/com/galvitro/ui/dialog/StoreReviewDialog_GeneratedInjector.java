/*
 * Declares one method that receives a StoreReviewDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface StoreReviewDialog_GeneratedInjector {
  void injectStoreReviewDialog(StoreReviewDialog storeReviewDialog);
}
