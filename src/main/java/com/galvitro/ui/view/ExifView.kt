/*
 * Fills a vertical LinearLayout of photo-detail fields from one image's EXIF data. setImage reads
 * an Exif object for the given URI once. It then fills each bound view in turn: name, model,
 * exposure program, aperture, shutter speed, ISO, exposure bias, white balance, filter, preset,
 * date and GPS. The camera model, read first, decides which white-balance source is used and
 * whether the filter row is shown. Most fields whose EXIF value is null or empty are left
 * untouched, so a reused view keeps the text it had before.
 */
package com.galvitro.ui.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.galvitro.R
import com.galvitro.databinding.ViewExifBinding
import com.galvitro.exiflibrary.Exif
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.theta.ThetaModel
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.sign

/**
 * Exifの表示用View
 */
class ExifView : LinearLayout {

    /**
     * Viewのバインディング
     */
    private val binding: ViewExifBinding

    /**
     * Both constructors inflate the layout with this view as parent, so the bound children become
     * this LinearLayout's own children, stacked vertically.
     */
    constructor(context: Context) : super(context, null) {
        binding = ViewExifBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewExifBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
    }

    /**
     * 写真にEXIFから取得できる情報をすべて描画します。
     *
     * @param fileName 対象データのファイル名
     * @param fileUri 対象データのURI
     */
    fun setImage(fileName: String, fileUri: Uri) {
        val exif = Exif(context, fileUri, true)
        binding.nameText.text = fileName
        // The model string is kept because both the THETA white-balance branch and the filter-row
        // check below depend on it.
        val model = exif.model
        binding.modelText.text = model

        var v: String?
        exif.exposureProgram.let {
            // The raw value must be a decimal integer string, and a code with no matching
            // ExposureProgram leaves epText unchanged. NORMAL_PROGRAM shows a localized string
            // resource, and every other program shows its short form.
            if (!it.isNullOrEmpty()) {
                ExposureProgram.getFromValue(it.toInt())?.let { p ->
                    val text = if (p == ExposureProgram.NORMAL_PROGRAM) {
                        context.getString(p.stringId)
                    } else {
                        p.short
                    }
                    binding.epText.text = text
                }
            }
        }
        exif.aperture.let {
            if (!it.isNullOrEmpty()) {
                binding.apertureText.text =
                    "${context.getString(R.string.text_exif_aperture, it)}  "
            }
        }
        // The value is cut down, not rounded, to 8 decimals: "0.0166666666" becomes 0.01666666,
        // and that double is what ShutterSpeed.getFromValue matches against.
        v = exif.shutterSpeed
        if (!v.isNullOrEmpty()) {
            val bd = BigDecimal(v)
                .setScale(8, RoundingMode.DOWN)
            val d = bd.toDouble()
            val shutter = ShutterSpeed.getFromValue(d)
            binding.ssText.text = "${shutter?.display}  "
        }
        exif.iso.let {
            if (!it.isNullOrEmpty()) {
                binding.isoText.text =
                    "${context.getString(R.string.text_exif_iso, it)}  "
            }
        }
        exif.exposureBiasValue.let {
            if (!it.isNullOrEmpty()) {
                // The bias comes as a rational "numerator/denominator" string. "2/3" gives
                // 0.6666667 and uses the plus format. "-1/3" gives about -0.333 and "0/1" gives 0,
                // and both use the plain format, since only a sign of exactly 1 counts as
                // positive.
                val e = it.split("/")
                val d = e[0].toFloat() / e[1].toFloat()
                val sign = sign(d)
                if (sign == 1f) {
                    binding.evText.text =
                        context.getString(R.string.text_exif_plus_ev, d)
                } else {
                    binding.evText.text =
                        context.getString(R.string.text_exif_ev, d)
                }
            }
        }
        // THETA images read white balance as the ExifInterface string and only show Auto or
        // Manual, with the icon and colour-temperature views hidden. The Manual label is taken
        // from ExposureProgram.MANUAL's string.
        if (ThetaModel.isTheta(model)) {
            binding.wbImage.isGone = true
            binding.colorTemperatureText.isGone = true
            val string = if (exif.whiteBalanceFromExifInterface == WhiteBalance.AUTO.exif.toString()) {
                WhiteBalance.AUTO.stringId
            } else {
                ExposureProgram.MANUAL.stringId
            }
            binding.wbText.text = context.getString(R.string.text_exif_white_balance_title, context.getString(string))
        } else {
            // Other cameras use the parsed white-balance value. Colour temperature shows the
            // kelvin text, any other mode shows its icon beside an empty title, and null shows "-"
            // with both views hidden.
            exif.whiteBalanceFromExifSegment.let {
                if (it != null) {
                    binding.wbText.text =
                        context.getString(R.string.text_exif_white_balance_title, "")
                    if (it == WhiteBalance.COLOR_TEMPERATURE) {
                        binding.wbImage.isGone = true
                        binding.colorTemperatureText.isVisible = true
                        val colorTemperature = exif.colorTemperature
                        binding.colorTemperatureText.text =
                            context.getString(R.string.text_exif_color_temperature, colorTemperature)
                    } else {
                        binding.wbImage.isVisible = true
                        binding.colorTemperatureText.isGone = true
                        binding.wbImage.setImageResource(it.exifDrawableId)
                    }
                } else {
                    binding.wbImage.isGone = true
                    binding.colorTemperatureText.isGone = true
                    binding.wbText.text =
                        context.getString(R.string.text_exif_white_balance_title, "-")
                }
            }
        }
        // V1 models hide the filter row; for all other models exif.filter is used directly with no
        // null check.
        if (ThetaModel.isV1Model(model)) {
            binding.filterLinear.isGone = true
        } else {
            exif.filter.also { filter ->
                binding.filterLinear.isVisible = true
                binding.filterText.text = context.getString(filter.stringId)
            }
        }
        // Unlike the fields above, a missing preset shows "-" rather than keeping the previous
        // text.
        exif.preset.also {
            if (it != null) {
                binding.presetText.text = context.getString(it.stringId)
            } else {
                binding.presetText.text = "-"
            }
        }
        exif.dateTime.let {
            if (!it.isNullOrEmpty()) {
                binding.dateText.text = it
            }
        }
        // Invisible rather than gone keeps the GPS line's space in the layout when there is no
        // location.
        exif.gps.let {
            if (!it.isNullOrEmpty()) {
                binding.gpsText.isVisible = true
                binding.gpsText.text = it
            } else {
                binding.gpsText.isInvisible = true
            }
        }
    }
}
