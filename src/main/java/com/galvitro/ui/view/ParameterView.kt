/*
 * Shows one titled parameter, either as text or as an image, inside a vertical LinearLayout.
 * setText or createImage picks the mode and sets the title. setValue or setResource then fills the
 * value view for that mode, and getText reads the text value back.
 */
package com.galvitro.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.galvitro.databinding.ViewParameterBinding
import com.galvitro.di.repository.SharedRepository
import javax.inject.Inject

/**
 * Wbなどの表示用View
 */
class ParameterView : LinearLayout {
    @Inject
    lateinit var sharedRepository: SharedRepository

    /**
     * Viewのバインディング
     */
    private val binding: ViewParameterBinding

    /**
     * Inflating with this view as parent makes the bound children direct children of this vertical
     * LinearLayout.
     */
    constructor(context: Context) : super(context, null) {
        binding = ViewParameterBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewParameterBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
    }

    /**
     * テキストでの表示
     */
    fun setText(title: String) {
        // Only switches to text mode and sets the title; the value itself comes from setValue.
        binding.valueText.isVisible = true
        binding.wbImage.isGone = true
        binding.titleText.text = title
    }

    /**
     * テキストの取得
     */
    fun getText(): String {
        return binding.valueText.text.toString()
    }

    /**
     * テキストの更新
     */
    fun setValue(value: String) {
        binding.valueText.text = value
    }

    /**
     * 画像での表示
     */
    fun createImage(title: String) {
        // 画像にしたい場合はGoneでOK
        binding.valueText.isGone = true
        binding.wbImage.isVisible = true
        binding.titleText.text = title
    }

    /**
     * 画像の設定
     */
    fun setResource(id: Int) {
        // Takes a drawable resource id, which is seen only while the image view is visible, as
        // createImage leaves it.
        binding.wbImage.setImageResource(id)
    }
}
