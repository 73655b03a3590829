/*
 * Walks an H.264 sequence parameter set bit by bit, in the order the standard defines, to reach
 * video_full_range_flag inside the VUI near its end. readVideoFullRangeFlagFromSPS reads the NAL
 * header and every SPS field, and it keeps only the values that decide which optional fields
 * follow. Helpers skip the high-profile extension, the scaling lists and HRD blocks, and read the
 * VUI. Each field must be used up at its exact width, because one misread length shifts every
 * later field. A missing VUI gives false, and a forbidden or reserved bit, or a nonzero trailing
 * bit, throws ParserException.
 */
package com.galvitro.movie.mp4;

import java.nio.ByteBuffer;

/**
 * Provides methods for parsing the RBSP inside a Sequence Parameter Set buffer from an {@code avcC}
 * box in accordance with ISO/IEC 14496-10 to read the video_full_range_flag.
 */
class AVCCParser {
    /**
     * Only static methods are offered, so no instance is made.
     */
    private AVCCParser() { /* nop */ }

    /**
     * Exception thrown when an inconsistency is detected in the RBSP data.
     */
    public static class ParserException extends Exception { }

    /**
     * Reads the SPS RBSP from in the {@code avcC} buffer to read the video_full_range_flag.
     * @param rbsp  The RBSP to fetch video_full_range_flag from.
     */
    public static boolean readVideoFullRangeFlagFromSPS(ByteBuffer rbsp) throws ParserException {
        // BitBuffer advances the rbsp buffer's own position as bytes are used, and the
        // trailing-bit loop below relies on that.
        BitBuffer bitstream = BitBuffer.wrap(rbsp);

        /* forbidden zero bit */
        if (bitstream.getUnsigned(1) != 0) {
            throw new ParserException();
        }
        /* ref idc */
        bitstream.getUnsigned(2);
        /* nal_unit_type */
        bitstream.getUnsigned(5);

        // Kept because it decides whether the high-profile fields follow.
        int profile_idc                     = (int)bitstream.getUnsigned(8);    /* profile_idc */
        /* constraints */
        bitstream.getUnsigned(1); /* CS0 */
        bitstream.getUnsigned(1); /* CS1 */
        bitstream.getUnsigned(1); /* CS2 */
        bitstream.getUnsigned(1); /* CS3 */
        bitstream.getUnsigned(1); /* CS4 */
        bitstream.getUnsigned(1); /* CS5 */
        /* reserved */
        if (bitstream.getUnsigned(2) != 0) {
            throw new ParserException();
        }
        /* level */
        bitstream.getUnsigned(8); /* level_idc */

        /* seq_parameter_set_id */
        bitstream.getGolomb();

        // Per the standard, these profile_idc values carry chroma format, bit depths and scaling
        // matrices before log2_max_frame_num_minus4.
        if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122 || profile_idc == 244 ||
            profile_idc == 44  || profile_idc == 83  || profile_idc == 86  || profile_idc == 118 ||
            profile_idc == 128 || profile_idc == 138) {
            skipHighProfileSpec(bitstream);
        }

        /* log2_max_frame_num_minus4 */
        bitstream.getGolomb();

        // A value of 0 adds one field and 1 adds a variable list; any other value adds nothing.
        long pic_order_cnt_type = bitstream.getGolomb();
        if (pic_order_cnt_type == 0) {
            /* log2_max_pic_order_cnt_lsb_minus4 */
            bitstream.getGolomb();
        } else if (pic_order_cnt_type == 1) {
            /* delta_pic_order_always_zero_flag */
            bitstream.getUnsigned(1);
            /* offset_for_non_ref_pic */
            bitstream.getGolomb();
            /* offset_for_top_to_bottom_field */
            bitstream.getGolomb();
            /* num_ref_frames_in_pic_order_cnt_cycle */
            long num_ref_frames_in_poc_cycle = bitstream.getGolomb();
            // The offsets are signed, but getGolomb uses the same bits as a signed read and the
            // values are thrown away. A count of 3, for example, reads three codes.
            for (int i = 0; i < num_ref_frames_in_poc_cycle; i++) {
                /* offset_for_ref_frame[i] */
                bitstream.getGolomb();
            }
        }

        /* max_num_ref_frames */
        bitstream.getGolomb();
        /* gaps_in_frame_num_value_allowed_flag */
        bitstream.getUnsigned(1);
        /* pic_width_in_mbs_minus1 */
        bitstream.getGolomb();
        /* pic_height_in_map_units_minus1 */
        bitstream.getGolomb();
        // This is frame_mbs_only_flag; the extra flag follows only when it is 0.
        if (bitstream.getUnsigned(1) == 0) {
            /* frame_mbs_only_flag is 0: mb_adaptive_frame_field_flag */
            bitstream.getUnsigned(1);
        }
        /* direct_8x8_inference_flag */
        bitstream.getUnsigned(1);
        // This is frame_cropping_flag; four offsets follow only when it is set.
        if (bitstream.getUnsigned(1) != 0) {
            /* frame_cropping_rect_left_offset */
            bitstream.getGolomb();
            /* frame_cropping_rect_right_offset */
            bitstream.getGolomb();
            /* frame_cropping_rect_top_offset */
            bitstream.getGolomb();
            /* frame_cropping_rect_bottom_offset */
            bitstream.getGolomb();
        }

        // Stays false when no VUI is present.
        boolean full_range_flag = false;
        if (bitstream.getUnsigned(1) != 0) {
            /* vui_parameters_present_flag */
            full_range_flag = readVideoFullRangeFlagFromVUI(bitstream);
        }

        bitstream.getUnsigned(1); // stopbit

        // hasRemaining checks byte position, so bits are read until the last byte is passed, and
        // each must be 0. For example, if the stop bit is bit 3 of the last byte, its four
        // remaining bits are checked, and then the position moves past the end.
        while (rbsp.hasRemaining()) {
            if ((bitstream.getUnsigned(1)) != 0) {
                throw new ParserException();
            }
        }

        return full_range_flag;
    }

    private static void skipHighProfileSpec(BitBuffer bitstream) {
        long chroma_format_idc = bitstream.getGolomb();
        // A chroma_format_idc of 3 adds this flag and raises the scaling list count from 8 to 12.
        if (chroma_format_idc == 3) {
            /* separate_colour_plane_flag */
            bitstream.getUnsigned(1);
        }
        /* bit_depth_luma_minus8 */
        bitstream.getGolomb();
        /* bit_depth_chroma_minus8 */
        bitstream.getGolomb();
        /* qpprime_y_zero_transform_bypass_flag */
        bitstream.getUnsigned(1);
        if (bitstream.getUnsigned(1) != 0) {
            skipScalingMatrix(bitstream, (chroma_format_idc != 3) ? 8 : 12);
        }
    }

    private static void skipScalingMatrix(BitBuffer bitstream, int scalingMatrixCount) {
        // Each list has its own present flag; the first six lists hold 16 entries and the rest
        // hold 64.
        for (int i = 0; i < scalingMatrixCount; i++) {
            if (bitstream.getUnsigned(1) != 0) {
                skipScalingList(bitstream, i < 6 ? 16 : 64);
            }
        }
    }

    private static void skipScalingList(BitBuffer bitstream, int scalingListSize) {
        // Both start at 8 as the standard defines.
        long lastScale = 8;
        long nextScale = 8;
        for (int i = 0; i < scalingListSize; i++) {
            if (nextScale != 0) {
                // delta_scale is signed, and adding 256 keeps the sum non-negative before the
                // modulo. For example, lastScale 8 and delta -10 give 254. A result of 0 stops
                // further delta reads for this list.
                long delta_scale = bitstream.getGolombs();
                nextScale = (lastScale + delta_scale + 256) % 256;
            }
            // Once nextScale is 0, the remaining entries repeat lastScale and no bits are read.
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }

    /**
     * Reads the video usability information (VUI) from the specified bit buffer stream.
     *
     * @param bitstream the bit buffer to fetch VUI data from
     */
    private static boolean readVideoFullRangeFlagFromVUI(BitBuffer bitstream) {
        boolean full_range_flag = false;

        boolean aspect_ratio_info_present_flag;
        int     aspect_ratio_idc;

        aspect_ratio_info_present_flag = bitstream.getUnsigned(1) != 0;
        if (aspect_ratio_info_present_flag) {
            aspect_ratio_idc = (int)bitstream.getUnsigned(8);
            // Explicit 16-bit width and height follow only for this value.
            if (aspect_ratio_idc == 255 /*EXTENDED_SAR*/) {
                /* sar_width */
                bitstream.getUnsigned(16);
                /* sar_height */
                bitstream.getUnsigned(16);
            }
        }
        // This is overscan_info_present_flag.
        if (bitstream.getUnsigned(1) != 0) {
            /* overscan_appropriate_flag */
            bitstream.getUnsigned(1);
        }
        if (bitstream.getUnsigned(1) != 0) {
            /* video_signal_type_present_flag */
            /* video_format */
            bitstream.getUnsigned(3);
            // The range flag is the single bit right after the 3-bit video_format.
            full_range_flag = (bitstream.getUnsigned(1) != 0);
            if (bitstream.getUnsigned(1) != 0) {
                /* colour_description_present_flag */
                /* colour_primaries */
                bitstream.getUnsigned(8);
                /* transfer_characteristics */
                bitstream.getUnsigned(8);
                /* matrix_coefficients */
                bitstream.getUnsigned(8);
            }
        }
        if (bitstream.getUnsigned(1) != 0) {
            /* chroma_loc_info_present_flag */
            /* chroma_sample_loc_type_top_field */
            bitstream.getGolomb();
            /* chroma_sample_loc_type_bottom_field */
            bitstream.getGolomb();
        }
        if (bitstream.getUnsigned(1) != 0) {
            /* timing_info_present_flag */
            /* num_units_in_tick */
            bitstream.getUnsigned(32);
            /* time_scale */
            bitstream.getUnsigned(32);
            /* fixed_frame_rate_flag */
            bitstream.getUnsigned(1);
        }
        // Each HRD block is skipped only when its own flag is set; low_delay_hrd_flag follows if
        // either is set.
        boolean nal_hrd_parameters_present_flag = bitstream.getUnsigned(1) != 0;
        if (nal_hrd_parameters_present_flag) {
            skipHRD(bitstream);
        }
        boolean vcl_hrd_parameters_present_flag = bitstream.getUnsigned(1) != 0;
        if (vcl_hrd_parameters_present_flag) {
            skipHRD(bitstream);
        }
        if (nal_hrd_parameters_present_flag || vcl_hrd_parameters_present_flag) {
            /* low_delay_hrd_flag */
            bitstream.getUnsigned(1);
        }
        /* pic_struct_present_flag */
        bitstream.getUnsigned(1);
        if (bitstream.getUnsigned(1) != 0) {
            /* bitstream_restriction_flag */
            /* motion_vectors_over_pic_boundaries_flag */
            bitstream.getUnsigned(1);
            /* max_bytes_per_pic_denom */
            bitstream.getGolomb();
            /* max_bits_per_mb_denom */
            bitstream.getGolomb();
            /* log2_max_mv_length_horizontal */
            bitstream.getGolomb();
            /* log2_max_mv_length_vertical */
            bitstream.getGolomb();
            /* max_num_reorder_frames */
            bitstream.getGolomb();
            /* max_dec_frame_buffering */
            bitstream.getGolomb();
        }

        // Every VUI field is used up, so the caller's stop bit and trailing check line up.
        return full_range_flag;
    }

    /**
     * Skips a Hypothetical Reference Decoder (HRD) parameters structure.
     *
     * @param bitstream                    the bit stream to skip HRD parameters from
     */
    private static void skipHRD(BitBuffer bitstream) {
        long cpb_cnt_minus1 = bitstream.getGolomb();

        /* bit_rate_scale */
        bitstream.getUnsigned(4);
        /* cpb_size_scale */
        bitstream.getUnsigned(4);
        // The loop runs cpb_cnt_minus1 + 1 times, so a value of 0 still reads one entry of two
        // codes and a flag.
        for (int i = 0; i <= cpb_cnt_minus1; i++) {
            /* bit_rate_value_minus1[i] */
            bitstream.getGolomb();
            /* cpb_size_value_minus1[i] */
            bitstream.getGolomb();
            /* cbr_flag[i] */
            bitstream.getUnsigned(1);
        }

        /* initial_cpb_removal_delay_length_minus1 */
        bitstream.getUnsigned(5);
        /* cpb_removal_delay_length_minus1 */
        bitstream.getUnsigned(5);
        /* dpb_output_delay_length_minus1 */
        bitstream.getUnsigned(5);
        /* time_offset_length */
        bitstream.getUnsigned(5);
    }
}
