/*
 * Chooses the drawable for a camera from its model and, for the M15, SC and SC2 models, from a
 * three-character colour code read out of the Wi-Fi SSID; isSmall picks the smaller variant of
 * each image. The when expression has no else branch, so it must stay exhaustive over ThetaModel
 * and a new model will not compile until it gets a branch here. SSIDs whose code is unknown fall
 * back to the white image of that model.
 */
package com.galvitro.common.utils

import com.galvitro.R
import com.galvitro.thetalibrary.values.theta.ThetaModel

object SelectConnectionUtil {
    /**
     * Codes for the M15 model, compared against the first three characters left after stripping
     * "THETA" from the SSID.
     */
    private const val PREFIX_M15_PINK = "XN1"
    private const val PREFIX_M15_YELLOW = "XN2"
    private const val PREFIX_M15_BLUE = "XN3"
    private const val PREFIX_M15_GOLD = "XN4"
    /**
     * Codes for the SC model; PREFIX_SC_MIKU below also belongs to this group.
     */
    private const val PREFIX_SC_PINK = "YJ1"
    private const val PREFIX_SC_BEIGE = "YJ2"
    private const val PREFIX_SC_BLUE = "YJ3"
    /**
     * Codes for the SC2 model, checked only in the THETA_SC2 branch.
     */
    private const val PREFIX_SC2_PINK = "YP1"
    private const val PREFIX_SC2_BEIGE = "YP2"
    private const val PREFIX_SC2_BLUE = "YP3"
    /**
     * Checked only in the THETA_SC branch, so the same code on another model falls to that model's
     * default.
     */
    private const val PREFIX_SC_MIKU = "HM3"

    /**
     * The ssid argument is read only for THETA_M15, THETA_SC and THETA_SC2; other models ignore
     * it.
     */
    fun getThetaImageResource(thetaModel: ThetaModel, ssid: String, isSmall: Boolean): Int =
        when (thetaModel) {
            ThetaModel.THETA -> {
                if (isSmall) {
                    R.drawable.theta_2013_small
                } else {
                    R.drawable.theta_2013
                }
            }

            ThetaModel.THETA_M15 -> {
                // removePrefix is case-sensitive and removes "THETA" only at the start. For
                // "THETAXN2abc" the rest is "XN2abc", giving "XN2" and the yellow image. Without
                // the prefix, the first three characters of the whole SSID are used. Fewer than
                // three remaining characters make substring throw StringIndexOutOfBoundsException.
                when (ssid.removePrefix("THETA").substring(0, 3)) {
                    PREFIX_M15_PINK -> {
                        if (isSmall) {
                            R.drawable.m_15_pink_small
                        } else {
                            R.drawable.m_15_pink
                        }
                    }

                    PREFIX_M15_YELLOW -> {
                        if (isSmall) {
                            R.drawable.m_15_yellow_small
                        } else {
                            R.drawable.m_15_yellow
                        }
                    }

                    PREFIX_M15_BLUE -> {
                        if (isSmall) {
                            R.drawable.m_15_blue_small
                        } else {
                            R.drawable.m_15_blue
                        }
                    }

                    PREFIX_M15_GOLD -> {
                        if (isSmall) {
                            R.drawable.gold_small
                        } else {
                            R.drawable.gold
                        }
                    }

                    else -> {
                        // Any unmatched code, including one of the SC or SC2 codes, selects the
                        // white M15 image.
                        if (isSmall) {
                            R.drawable.m_15_white_small
                        } else {
                            R.drawable.m_15_white
                        }
                    }
                }
            }

            ThetaModel.THETA_S -> {
                if (isSmall) {
                    R.drawable.s_small
                } else {
                    R.drawable.s
                }
            }

            ThetaModel.THETA_SC -> {
                // The same extraction as for the M15 model, matched against the SC codes.
                when (ssid.removePrefix("THETA").substring(0, 3)) {
                    PREFIX_SC_PINK -> {
                        if (isSmall) {
                            R.drawable.sc_pink_small
                        } else {
                            R.drawable.sc_pink
                        }
                    }

                    PREFIX_SC_BEIGE -> {
                        if (isSmall) {
                            R.drawable.sc_beige_small
                        } else {
                            R.drawable.sc_beige
                        }
                    }

                    PREFIX_SC_BLUE -> {
                        if (isSmall) {
                            R.drawable.sc_blue_small
                        } else {
                            R.drawable.sc_blue
                        }
                    }

                    PREFIX_SC_MIKU -> {
                        if (isSmall) {
                            R.drawable.miku_small
                        } else {
                            R.drawable.miku
                        }
                    }

                    else -> {
                        // Default for the SC model when the code is none of the four SC codes.
                        if (isSmall) {
                            R.drawable.sc_white_small
                        } else {
                            R.drawable.sc_white
                        }
                    }
                }
            }

            ThetaModel.THETA_V -> {
                if (isSmall) {
                    R.drawable.v_small
                } else {
                    R.drawable.v
                }
            }

            ThetaModel.THETA_Z1 -> {
                if (isSmall) {
                    R.drawable.z_1_small
                } else {
                    R.drawable.z_1
                }
            }

            ThetaModel.THETA_SC2 -> {
                // The same extraction again, matched against the SC2 codes.
                when (ssid.removePrefix("THETA").substring(0, 3)) {
                    PREFIX_SC2_PINK -> {
                        if (isSmall) {
                            R.drawable.sc_2_pink_small
                        } else {
                            R.drawable.sc_2_pink
                        }
                    }

                    PREFIX_SC2_BEIGE -> {
                        if (isSmall) {
                            R.drawable.sc_2_beige_small
                        } else {
                            R.drawable.sc_2_beige
                        }
                    }

                    PREFIX_SC2_BLUE -> {
                        if (isSmall) {
                            R.drawable.sc_2_blue_small
                        } else {
                            R.drawable.sc_2_blue
                        }
                    }

                    else -> {
                        // Default for the SC2 model when the code is none of the three SC2 codes.
                        if (isSmall) {
                            R.drawable.sc_2_white_small
                        } else {
                            R.drawable.sc_2_white
                        }
                    }
                }
            }

            // This model has a single image and never looks at the SSID.
            ThetaModel.THETA_SC2_B2B -> {
                if (isSmall) {
                    R.drawable.sc_2_forbiz_small
                } else {
                    R.drawable.sc_2_forbiz
                }
            }

            ThetaModel.THETA_X -> {
                if (isSmall) {
                    R.drawable.v_4_small
                } else {
                    R.drawable.v_4
                }
            }
        }
}
