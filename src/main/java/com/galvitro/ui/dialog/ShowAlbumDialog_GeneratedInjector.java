/*
 * Declares one method that receives a ShowAlbumDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ShowAlbumDialog_GeneratedInjector {
  void injectShowAlbumDialog(ShowAlbumDialog showAlbumDialog);
}
