/*
 * Holds a camera's model name and firmware version, read once at construction from an info
 * response, and answers feature-availability questions from those two values. Most capability
 * methods return their false or null default unless both fields are set, then branch on the exact
 * model string. Some branches also compare the firmware against a fixed threshold through
 * isFirmUnder, which splits both versions on dots and compares the blocks as integers. A failed
 * comparison is caught inside each caller and leaves the answer false. Among public methods, only
 * isLatestFirmUnder lets that exception reach callers.
 */
package cn.galvitro.entity;

import android.content.Context;

import cn.galvitro.ThetaApplicationException;
import cn.galvitro.api.entity.FirmwareInfoUrl;
import cn.galvitro.camera.settingvalue.AppCompositeOutputInterval;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;

import java.io.Serializable;
import java.net.URL;

import timber.log.Timber;

/**
 * カメラファームウェアバージョンのクラス
 *
 */
public class CameraFirmVersion implements Serializable {

    /**
     * The class is Serializable, so a fixed ID keeps stored instances readable as long as the two
     * String fields stay compatible.
     */
    private static final long serialVersionUID = -1983546750745158773L;

    /**
     * Block count used for the S and SC models and for any unrecognised model name, for example
     * "01.82" splits into two blocks.
     */
    private static final int FIRMVERSION_BLOCK_COUNT = 2; // ファームウェアバージョンのブロック数
    /**
     * The V and Z1 models use three blocks, as in "3.06.1". A version whose block count differs
     * from the one chosen for the model makes the comparison throw.
     */
    private static final int V_Z1_FIRMVERSION_BLOCK_COUNT = 3; // ファームウェアバージョンのブロック数

    private static final String V_FIRMVERSION_1101 = "1.10.1";
    private static final String V_FIRMVERSION_2002 = "2.00.2";
    /**
     * isLatestFirmUnder uses this as the newest V version, so raising it makes older V cameras
     * report as out of date.
     */
    private static final String V_LATEST_FIRMVERSION = "3.06.1";

    /**
     * S and SC thresholds must keep exactly two blocks. A three-block value here would make
     * isFirmUnder throw for those models, and the gated feature would then report false.
     */
    public static final String SC_FIRMVERSION_0120 = "01.20";
    public static final String S_FIRMVERSION_0120 = "01.20";
    private static final String V_FIRMVERSION_3031 = "3.03.1";
    private static final String V_FIRMVERSION_2101 = "2.10.1";
    private static final String V_FIRMVERSION_2301 = "2.30.1";
    private static final String V_FIRMVERSION_2501 = "2.50.1";
    public static final String S_FIRMVERSION_0141 = "01.41";
    public static final String S_FIRMVERSION_0160 = "01.60";
    public static final String S_FIRMVERSION_0182 = "01.82";
    private static final String V_FIRMVERSION_3001 = "3.00.1";
    private static final String V_FIRMVERSION_3000 = "3.00.0";
    private static final String V_FIRMVERSION_3041 = "3.04.1";
    private static final String V_FIRMVERSION_3061 = "3.06.1";
    private static final String V_FIRMVERSION_3101 = "3.10.1";
    /**
     * isLatestFirmUnder uses this as the newest Z1 version. It has the same value as
     * Z1_FIRMVERSION_1201 but is read independently.
     */
    private static final String Z1_LATEST_FIRMVERSION = "1.20.1";
    private static final String Z1_FIRMVERSION_1101 = "1.10.1";
    private static final String Z1_FIRMVERSION_1111 = "1.11.1";
    private static final String Z1_FIRMVERSION_1201 = "1.20.1";
    /**
     * String.split takes a regular expression, so the dot is escaped. An unescaped "." would match
     * every character and leave an empty array, which would fail the block-count check.
     */
    private static final String FIRMVERSION_SEPARATOR = "\\.";

    /**
     * Stays null when no info could be obtained. That makes almost every capability check return
     * its false or null default.
     */
    private String modelName;
    private String firmwareVersion;

    /**
     * コンストラクタ<br>
     * ThetaController.info から生成する
     */
    public CameraFirmVersion() {
        // ThetaController.infoがnullの場合は再取得する
        InfoResponseBody info = ThetaController.info;
        // The shared static ThetaController.info may not be filled yet. In that case the info is
        // requested from the camera through the controller instance.
        if (info == null) {
            Timber.d("ThetaController.info == null\u306b\u3064\u304d\u518d\u53d6\u5f97");
            // Request failures are logged and swallowed, so construction never fails. The instance
            // is then built with null fields.
            try {
                info = ThetaController.getInstance().getInfo();
            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e, "ThetaController.info\u306e\u518d\u53d6\u5f97\u30a8\u30e9\u30fc");
            }
        }

        // Both fields come from the same response, so they are either both set or both left null
        // here. A response may still carry a null value for either field.
        if (info != null) {
            firmwareVersion = info.getFirmwareVersion();
            modelName = info.getModel();
        }
    }

    /**
     * コンストラクタ<br>
     * infoがnullの場合はカメラから再取得する
     * @param info
     */
    public CameraFirmVersion(InfoResponseBody info) {
        // Unlike the no-argument constructor, a null argument skips the cached static info and
        // goes straight to a camera request. The same swallow-and-log handling applies.
        if (info == null) {
            Timber.d("ThetaController.info == null\u306b\u3064\u304d\u518d\u53d6\u5f97");
            try {
                info = ThetaController.getInstance().getInfo();
            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e, "ThetaController.info\u306e\u518d\u53d6\u5f97\u30a8\u30e9\u30fc");
            }
        }

        // A non-null argument is used as given, with no request made.
        if (info != null) {
            firmwareVersion = info.getFirmwareVersion();
            modelName = info.getModel();
        }
    }

    /**
     * @return modelName
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * @return firmwareVersion
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * 第一世代OSC（S,SC）か<br>
     * @return isOsc1
     *
     */
    public boolean isOsc1() {
        boolean ret = false;

        // The firmware version is required here even though only the model is compared. An
        // unrecognised model also yields false.
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S") || modelName.equals("RICOH THETA SC")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA V")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 第二世代OSC（V,Z1）か<br>
     * @return isOsc2
     *
     */
    public boolean isOsc2() {
        // Both isOsc1 and isOsc2 return false for an unknown model or missing data, so !isOsc1()
        // is not a substitute for isOsc2().
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S") || modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * フィルターのHDRが設定できるか
     * @return canSetFilterOptionHDR
     *
     */
    public boolean canSetFilterOptionHDR() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          // The try wraps the whole chain, but only the S branch calls isFirmUnder and can throw.
          // A throw leaves ret false.
          try {
            if (modelName.equals("RICOH THETA S")) {
                // For example, S firmware "01.11" against "01.20" matches in the first block, then
                // 20 > 11 means under, so HDR is reported unavailable. Exactly "01.20" is not
                // under and allows it.
                if (!isFirmUnder(S_FIRMVERSION_0120)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA V")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * フィルターのハンドヘルドHDRが設定できるか
     * @return canSetFilterOptionHhHDR
     *
     */
    public boolean canSetFilterOptionHhHDR() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              try {
                // V needs 3.10.1 or later. "3.06.1" matches in the first block, then 10 > 6 means
                // under, so the answer is false.
                if (!isFirmUnder(V_FIRMVERSION_3101)) {
                    ret = true;
                }
              } catch (ThetaApplicationException e) {
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              try {
                // Z1 needs 1.20.1 or later. An unparsable version is caught just below and leaves
                // false.
                if (!isFirmUnder(Z1_FIRMVERSION_1201)) {
                    ret = true;
                }
              } catch (ThetaApplicationException e) {
              }
            }
        }
        return ret;
    }

    /**
     * 静止画セルフタイマーが使えるか<br>
     * Sは01.41以降<br>
     *
     * @return canDoStillSelfTimer
     */
    public boolean canDoStillSelfTimer() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                // An equal version counts as not under, so S firmware "01.41" itself enables the
                // still self-timer.
                if (!isFirmUnder(S_FIRMVERSION_0141)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA V")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * 動画セルフタイマーが使えるか.<br>
     *
     * @return canDoMovieSelfTimer
     */
    public boolean canDoMovieSelfTimer() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // V needs 2.50.1 or later. The S and SC models are never allowed.
                if (!isFirmUnder(V_FIRMVERSION_2501)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }

        return ret;
    }

    /**
     * 合成機能が使えるか.<br>
     *
     * @return canDoComposite
     */
    public boolean canDoComposite() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                // The S model needs 01.60 or later. For example "01.82" against "01.60" gives 60 <
                // 82, which is not under, so the result is true.
                if (!isFirmUnder(S_FIRMVERSION_0160)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA SC")) {
                if (!isFirmUnder(SC_FIRMVERSION_0120)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA V")) {
                // V is explicitly excluded regardless of firmware, while Z1 is always allowed.
                ret = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }

        return ret;
    }

    /**
     * 合成間隔のデフォルト値.<br>
     * Vはnull<br>
     *
     * @return Integer
     */
    public Integer getCompositeOutputIntervalDefault() {
      // A null result means there is no default. It is returned for V, for unknown models and when
      // either field is missing, so callers must check for null before unboxing.
      Integer ret = null;

      if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = AppCompositeOutputInterval.DEFAULT_VALUE;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = AppCompositeOutputInterval.DEFAULT_VALUE;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = null;
          } else if (modelName.equals("RICOH THETA Z1")) {
              // Z1 gets its own default, distinct from the one shared by S and SC.
              ret = AppCompositeOutputInterval.DEFAULT_VALUE_Z1;
          }
      }

      return ret;
  }

    /**
     * 静止画の色温度がセットできるか.<br>
     *
     * @return canSetColorTemperatureImage
     */
    public boolean canSetColorTemperatureImage() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                // S needs 01.82 and SC needs 01.20 for still-image colour temperature. V and Z1
                // are allowed on any firmware.
                if (!isFirmUnder(S_FIRMVERSION_0182)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA SC")) {
                if (!isFirmUnder(SC_FIRMVERSION_0120)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA V")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }

        return ret;
    }

    /**
     * 動画の色温度がセットできるか
     *
     * @return canSetColorTemperatureMovie
     */
    public boolean canSetColorTemperatureMovie() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // V needs 1.10.1 or later for movie colour temperature. The S-family models never
                // support it.
                if (!isFirmUnder(V_FIRMVERSION_1101)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }

        return ret;
    }

    /**
     * 動画の露出プログラムが変更できるか
     * @return canChangeExposureProgramMovie
     */
    public boolean canChangeExposureProgramMovie() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // The 3.00.0 threshold is compared with three blocks, so a V firmware of "3.00.0"
                // is allowed and "2.50.1" is not.
                if (!isFirmUnder(V_FIRMVERSION_3000)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }

        return ret;
    }

    /**
     * MySettingが使えるか.<br>
     *
     * @return canDoMySetting
     */
    public boolean canDoMySetting() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                // The S and SC thresholds are compared as two blocks, and the V threshold as
                // three. Z1 is always excluded below, whatever its firmware.
                if (!isFirmUnder(S_FIRMVERSION_0182)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA SC")) {
                if (!isFirmUnder(SC_FIRMVERSION_0120)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA V")) {
                if (!isFirmUnder(V_FIRMVERSION_2301)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = false;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * ブラケット撮影が使えるか
     *
     * @return canDoBracket
     */
    public boolean canDoBracket() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                // Bracket shooting follows the same S and SC thresholds as canDoMySetting, but V
                // is allowed on any firmware.
                if (!isFirmUnder(S_FIRMVERSION_0182)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA SC")) {
                if (!isFirmUnder(SC_FIRMVERSION_0120)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA V")) {
                ret = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * 全パラメータ指定のブラケットが使えるか
     *
     * @return canSetFullParamBracket
     */
    public boolean canSetFullParamBracket() {
        boolean ret = false;

        // Only Z1 returns true here. canSetV3ParamBracket returns true only for V, so the two
        // bracket formats never both apply to one model.
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                ret = false;
              } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
              }
        }
        return ret;
    }

    /**
     * V 3.00.0以降形式のパラメータ指定ブラケットが使えるか<br>
     *
     * @return canSetV3ParamBracket
     */
    public boolean canSetV3ParamBracket() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // V at 3.00.0 or later. Lower V versions and the other models return false.
                if (!isFirmUnder(V_FIRMVERSION_3000)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = false;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }



      /**
       * BLEが使えるか.<br>
       *
       * @return canUseBle
       */
    public boolean canUseBle() {
        boolean ret = false;
        // This is a pure model lookup with no firmware comparison, so it cannot fail on an
        // unparsable version.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * 静止画サイズが変更できるか
     *
     * @return canChangeStillImageSize
     */
    public boolean canChangeStillImageSize() {
        boolean ret = false;

        // Reversed from most checks: only the S and SC models report true, while V and Z1 report
        // false.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = false;
          }
        }
        return ret;
    }

    /**
     * プラグインが使えるか
     *
     * @return canUsePlugin
     */
    public boolean canUsePlugin() {
        boolean ret = false;

        // Plugin availability depends only on the model. Switching plugins is gated separately by
        // firmware in canChangePlugin.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * プラグインが切り替えできるか
     *
     * @return canChangePlugin
     */
    public boolean canChangePlugin() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // V needs 2.10.1 or later to switch plugins, while Z1 is allowed on any version.
                if (!isFirmUnder(V_FIRMVERSION_2101)) {
                    ret = true;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * 複数のプラグインが使えるか
     *
     * @return canUseMultiPlugins
     */
    public boolean canUseMultiPlugins() {
        boolean ret = false;

        // Only Z1 supports multiple plugins, even though V can use and switch plugins.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * ライセンス表示ができるか
     *
     * @return canShowLicense
     */
    public boolean canShowLicense() {
        boolean ret = false;

        // This is a pure model lookup: V and Z1 report true, and the others report false.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * ビデオスティッチングが設定できるか
     *
     * @return canSetVideoStitching
     */
    public boolean canSetVideoStitching() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              // V needs 1.10.1, the same threshold that gates movie colour temperature.
              if (!isFirmUnder(V_FIRMVERSION_1101)) {
                ret = true;
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * CLモードが使えるか<br>
     *
     * @return canCLMode
     */
    public boolean canCLMode() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              // V needs 2.00.2. For example, "2.00.1" matches in the first two blocks, then 2 > 1
              // in the third means under, so the answer is false.
              if (!isFirmUnder(V_FIRMVERSION_2002)) {
                ret = true;
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * wlanFrequencyに対応しているか<br>
     *
     * @return canSupportWlanFrequency
     */
    public boolean canSupportWlanFrequency() {
        boolean ret = false;

        // This is a model-only check, with V and Z1 supported.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * ファームウェアアップデートができるか
     *
     * @return canDoFirmwareUpdate
     */
    public boolean canDoFirmwareUpdate() {
        boolean ret = false;

        // Firmware update is offered only for models that also have an info URL in
        // getFirmwareInfoUrl.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * ファームウェア情報のURLを取得する<br>
     *
     * @param context アクティビティのコンテキスト
     * @return アップデート対象がなければnull
     */
    public URL getFirmwareInfoUrl(Context context) {

        // The result stays null for S, SC, unknown models or missing data. Callers treat null as
        // having no update target.
        URL updateUrl = null;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                updateUrl = null;
            } else if (modelName.equals("RICOH THETA SC")) {
                updateUrl = null;
            } else if (modelName.equals("RICOH THETA V")) {
                // Each supported model gets its own lookup on FirmwareInfoUrl, and the context is
                // passed through to it.
                updateUrl = FirmwareInfoUrl.getM29Url(context);
            } else if (modelName.equals("RICOH THETA Z1")) {
                updateUrl = FirmwareInfoUrl.getM30Url(context);
            }
        }

        return updateUrl;
    }

    /**
     * プレビューの設定が使えるか<br>
     *
     * @return canUsePreview
     */
    public boolean canUsePreview() {
        boolean ret = false;

        // This is a model-only check: V and Z1 report true.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = true;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * 絞り（Aperture）が設定できるか<br>
     *
     * @return canUseAperture
     */
    public boolean canUseAperture() {
        boolean ret = false;

        // Aperture, the ISO upper limit, Function, file format and MySetting exposure checks all
        // return true only for Z1.
        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
            ret = true;
          }
        }
        return ret;
    }

    /**
     * ISO上限（isoAutoHighLimit）が使えるか<br>
     *
     * @return canUseIsoAutoLimit
     */
    public boolean canUseIsoAutoLimit() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
            ret = true;
          }
        }
        return ret;
    }

    /**
     * ISO上限の設定が不揮発なバージョンか<br>
     * Z1の1.10.1以降<br>
     *
     * @return isIsoAutoLimitNonVolatile
     */
    public boolean isIsoAutoLimitNonVolatile() {
        boolean ret = false;

        // Only modelName is checked here. For Z1 with a null firmware, isFirmUnder throws, the
        // throw is caught, and the result is false.
        if (modelName != null) {
          if (modelName.equals("RICOH THETA S")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
            try {
              // Z1 needs 1.10.1 or later. Z1 uses three blocks, so "1.00.1" gives 10 > 0 in the
              // second block, which means under.
              if (!isFirmUnder(Z1_FIRMVERSION_1101)) {
                  ret = true;
              }
            } catch (ThetaApplicationException e) {
            }
          }
        }
        return ret;
    }

    /**
     * Functionの設定が使えるか
     *
     * @return canUseFunction
     */
    public boolean canUseFunction() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
              ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
          }
        }
        return ret;
    }

    /**
     * ビットレートが設定できるか<br>
     *
     * @return canUseBitrate
     */
    public boolean canUseBitrate() {
        boolean ret = false;

        // Bitrate and microphone gain/mute share the V 2.50.1 gate. Z1 is explicitly excluded from
        // both.
        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              if (!isFirmUnder(V_FIRMVERSION_2501)) {
                  ret = true;
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              ret = false;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * マイクゲイン・マイクミュートが設定できるか<br>
     *
     * @return canUseMicGainMute
     */
    public boolean canUseMicGainMute() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              if (!isFirmUnder(V_FIRMVERSION_2501)) {
                  ret = true;
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              ret = false;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * 写真の保存フォーマットが変更できるか<br>
     *<br>
     * @return canChangeFileFormat<br>
     */
    public boolean canChangeFileFormat() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
            ret = true;
          }
        }
        return ret;
    }

    /**
     * MySettingの露出設定が変更できるか<br>
     * @return canChangeExposureMySetting<br>
     */
    public boolean canChangeExposureMySetting() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
            ret = true;
          }
        }
        return ret;
    }

    /**
     * 静止画の天頂補正が変更できるか<br>
     *<br>
     * @return canChangeImageTopBottomCorrection
     */
    public boolean canChangeImageTopBottomCorrection() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              // V at 3.00.0 or later and Z1 on any version can change still-image top-bottom
              // correction.
              if (!isFirmUnder(V_FIRMVERSION_3000)) {
                  ret = true;
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              ret = true;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * MySettingのパラメータの扱いが必要か<br>
     *<br>
     * @return needDealMySettingParameters<br>
     */
    public boolean needDealMySettingParameters() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          try {
            if (modelName.equals("RICOH THETA S")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA SC")) {
              ret = false;
            } else if (modelName.equals("RICOH THETA V")) {
              // Same V 3.00.0 gate as canChangeImageTopBottomCorrection, but Z1 returns false
              // here.
              if (!isFirmUnder(V_FIRMVERSION_3000)) {
                  ret = true;
              }
            } else if (modelName.equals("RICOH THETA Z1")) {
              ret = false;
            }
          } catch (ThetaApplicationException e) {
          }
        }
        return ret;
    }

    /**
     * VisibilityReductionを設定できるか<br>
     * Z1の1.10.1以降<br>
     *<br>
     * @return canSetVisibilityReduction<br>
     */
    public boolean canSetVisibilityReduction() {
        boolean ret = false;

        if (modelName != null && firmwareVersion != null) {
          if (modelName.equals("RICOH THETA S")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA SC")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA V")) {
            ret = false;
          } else if (modelName.equals("RICOH THETA Z1")) {
            try {
              // Same Z1 1.10.1 gate as isIsoAutoLimitNonVolatile. Unlike that method, it also
              // requires firmwareVersion up front.
              if (!isFirmUnder(Z1_FIRMVERSION_1101)) {
                  ret = true;
              }
            } catch (ThetaApplicationException e) {
            }
          }
        }
        return ret;
    }

    /**
     * 現在のファームウェアバージョンが指定バージョンより古いか<br>
     *<br>
     * @param firm<br>
     * @return isFirmUnder<br>
     * @throws ThetaApplicationException<br>
     */
    private boolean isFirmUnder(String firm) throws ThetaApplicationException {
        // Returns true only when the current version is strictly lower than the argument, so an
        // equal version returns false.
        boolean ret = false;
        final String errorMessage = "Version info is null";
        // A missing model or version throws rather than returning false. Every caller catches the
        // exception and reports the feature unavailable.
        if (modelName != null) {
            if (firmwareVersion != null) {
                String[] currentFirm = firmwareVersion.split(FIRMVERSION_SEPARATOR);
                String[] targetFirm = firm.split(FIRMVERSION_SEPARATOR);
                int fbCount = FIRMVERSION_BLOCK_COUNT;
                // The block count comes from the current model, not from the argument. Passing a
                // threshold of the wrong shape for the model, such as a three-block value for S,
                // throws.
                if (modelName.equals("RICOH THETA V") || modelName.equals("RICOH THETA Z1")) {
                  // V・Z1は3ブロック形式
                  fbCount = V_Z1_FIRMVERSION_BLOCK_COUNT;
                }
                // String.split drops trailing empty strings, so a value like "3.06." yields two
                // blocks and is rejected here for V or Z1.
                if (fbCount != currentFirm.length || fbCount != targetFirm.length) {
                    throw new ThetaApplicationException("Version format is invalid");
                }
                // Blocks are compared from most to least significant, and the first differing
                // block decides. If every block matches, ret stays false.
                for (int i = 0; i < fbCount; i++) {
                    int current = 0;
                    int target = 0;
                    try {
                        // Integer.parseInt accepts leading zeros, so "06" compares as 6 and
                        // "01.60" compares equal to "1.60". Non-digit text throws and is rewrapped
                        // as ThetaApplicationException.
                        current = Integer.parseInt(currentFirm[i]);
                        target = Integer.parseInt(targetFirm[i]);
                    } catch (NumberFormatException e) {
                        final String exceptionMessage = "Failed to parse firm version.";
                        Timber.e(e, exceptionMessage);
                        throw new ThetaApplicationException(e.getMessage(), e);
                    }

                    // For example, current "2.50.1" against "3.00.0" differs at the first block
                    // with 3 > 2, so the result is true and the loop stops.
                    if (current != target) {
                      if (target > current) {
                        ret = true;
                      }
                      break;
                    }
                }
            } else {
              throw new ThetaApplicationException(errorMessage);
            }
        } else {
          throw new ThetaApplicationException(errorMessage);
        }
        return ret;
    }

    /**
     * 最新のバージョンより古いかの判定<br>
     *<br>
     * @return isLatestFirmUnder<br>
     * @throws ThetaApplicationException<br>
     */
    public boolean isLatestFirmUnder() throws ThetaApplicationException {
        boolean ret = false;
        final String errorMessage = "Version info is null";
        // Unlike the capability checks, missing data throws to the caller here instead of yielding
        // false.
        if (modelName != null && firmwareVersion != null) {
            String[] latestFirm = null;
            if (modelName.equals("RICOH THETA V")) {
              latestFirm = V_LATEST_FIRMVERSION.split(FIRMVERSION_SEPARATOR);
            } else if (modelName.equals("RICOH THETA Z1")) {
              latestFirm = Z1_LATEST_FIRMVERSION.split(FIRMVERSION_SEPARATOR);
            }
            // The current version is split even for models without a latest constant, but it is
            // compared only when latestFirm is set.
            String[] currentFirm = firmwareVersion.split(FIRMVERSION_SEPARATOR);
            // V・Z1以外は判定しない
            if (latestFirm != null) {
                // The block count is fixed at three because only V and Z1 reach this point.
                int fbCount = V_Z1_FIRMVERSION_BLOCK_COUNT;
                if ((fbCount != currentFirm.length) || (fbCount != latestFirm.length)) {
                    throw new ThetaApplicationException("Version format is invalid");
                }

                for (int i = 0; i < fbCount; i++) {
                    int current = 0;
                    int latest = 0;
                    try {
                        current = Integer.parseInt(currentFirm[i]);
                        latest = Integer.parseInt(latestFirm[i]);
                    } catch (NumberFormatException e) {
                        final String exceptionMessage = "Failed to parse firm version.";
                        Timber.e(e, exceptionMessage);
                        throw new ThetaApplicationException(e.getMessage(), e);
                    }

                    // V at "3.06.1" equals the latest version, so the result is false. Z1 at
                    // "1.11.1" differs in the second block with 20 > 11, so the result is true.
                    if (current != latest) {
                        if (latest > current) {
                          ret = true;
                        }
                        break;
                    }
                }
            }
        } else {
          throw new ThetaApplicationException(errorMessage);
        }
        return ret;
    }
}
