/*
 * Reads the EXIF metadata of a JPEG or MP4 given by a content Uri and exposes it as typed
 * properties. The constructor opens the file twice. An ExifInterface backs the standard tags such
 * as model, exposure, size, date, GPS and thumbnail. A hand-written TIFF/IFD parser walks a
 * FileChannel from the TIFF header through the primary, thumbnail, EXIF, maker note, receptor,
 * interop and GPS directories into a Segment, which backs the maker-note and receptor properties.
 * The companion object offers a rotation Matrix built from the orientation tag and a second parser
 * that does the same walk over an in-memory ByteBuffer.
 */
package com.galvitro.exiflibrary

import android.content.Context
import android.graphics.Matrix
import android.location.Location
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL
import androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_VERTICAL
import androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL
import androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180
import androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270
import androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90
import androidx.exifinterface.media.ExifInterface.ORIENTATION_TRANSPOSE
import androidx.exifinterface.media.ExifInterface.ORIENTATION_TRANSVERSE
import androidx.exifinterface.media.ExifInterface.ORIENTATION_UNDEFINED
import androidx.exifinterface.media.ExifInterface.TAG_DATETIME
import androidx.exifinterface.media.ExifInterface.TAG_EXPOSURE_BIAS_VALUE
import androidx.exifinterface.media.ExifInterface.TAG_EXPOSURE_PROGRAM
import androidx.exifinterface.media.ExifInterface.TAG_EXPOSURE_TIME
import androidx.exifinterface.media.ExifInterface.TAG_F_NUMBER
import androidx.exifinterface.media.ExifInterface.TAG_IMAGE_LENGTH
import androidx.exifinterface.media.ExifInterface.TAG_IMAGE_WIDTH
import androidx.exifinterface.media.ExifInterface.TAG_MODEL
import androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION
import androidx.exifinterface.media.ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY
import com.galvitro.exiflibrary.exif.Ifd
import com.galvitro.exiflibrary.exif.Segment
import com.galvitro.exiflibrary.objects.IfdEntry
import com.galvitro.exiflibrary.objects.OmniInfo
import com.galvitro.exiflibrary.objects.SegmentEntry
import com.galvitro.exiflibrary.objects.TiffHeader
import com.galvitro.exiflibrary.values.DataType
import com.galvitro.exiflibrary.values.DataType.Companion.getFromValue
import com.galvitro.exiflibrary.values.IfdType
import com.galvitro.exiflibrary.values.Tag
import com.galvitro.thetalibrary.utils.ByteUtil
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.WhiteBalance
import timber.log.Timber
import java.io.FileInputStream
import java.io.IOException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets

/**
 * Exifライブラリクラス.
 */
class Exif(context: Context, fileUri: Uri, private val isImage: Boolean, offset: Long = 0) {


    // region properties
    private var exifPosition = 0L
    /**
     * Assigned only when openInputStream returns a stream; otherwise every property that reads it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var exifInterface: ExifInterface

    /**
     * Built by parser during construction; every IFD found is added to it keyed by IfdType.
     */
    private lateinit var exifSegment: Segment

    /**
     * The !! makes this getter throw NullPointerException when the primary IFD has no such tag;
     * the next two getters behave the same way.
     */
    val make: String get() = exifSegment.getString(IfdType.PRIMARY, Tag.MAKE)!!

    val boxModel: String get() = exifSegment.getString(IfdType.PRIMARY, Tag.MODEL)!!

    val boxImageDescription: String get() = exifSegment.getString(IfdType.PRIMARY, Tag.IMAGEDESCRIPTION)!!

    /**
     * Returns null rather than throwing when the maker note or its serial tag is absent.
     */
    val serial: String? get() = exifSegment.getString(IfdType.MAKER_NOTE, Tag.CAMSERIAL)

    /**
     * Reads a short from the tag value buffer, so it is null when the maker note has no
     * white-balance tag.
     */
    val whiteBalanceFromExifSegment: WhiteBalance? get() = exifSegment.getTagValue(IfdType.MAKER_NOTE, Tag.WBMODE)?.short?.let {
        WhiteBalance.getExif(it)
    }

    val whiteBalanceFromExifInterface: String? get() = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE)

    /**
     * Unlike the nullable getters, this throws when the maker note lacks the colour-temperature
     * tag.
     */
    val colorTemperature: Int get() = exifSegment.getTagValue(IfdType.MAKER_NOTE, Tag.WBCOLORTEMP)!!.int

    /**
     * Falls back to FINE when the receptor IFD or its quality tag is missing; otherwise maps the
     * byte at the buffer's current position.
     */
    val bitrate: Bitrate get() = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.IMAGEQUALITY)?.let {
        Bitrate.getFromBle(it.get())
    } ?: Bitrate.FINE

    /**
     * Each tag's value is read as a short and compared with 1.
     */
    val filter: Filter get() {
        val noiseReduction = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHERENOISEREDUCTION)
        val hdr = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHEREHDR)
        val drcomp = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHEREDRCOMP)
        val hhhdr = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHEREHHHDR)
        // The branches are checked in order, so when several flags are 1 the first wins: noise
        // reduction and HDR both on yields NOISE_REDUCTION.
        return when {
            noiseReduction?.short?.toInt() == 1 -> Filter.NOISE_REDUCTION
            hdr?.short?.toInt() == 1 -> Filter.HDR
            drcomp?.short?.toInt() == 1 -> Filter.DR_COMP
            hhhdr?.short?.toInt() == 1 -> Filter.HH_HDR
            else -> Filter.OFF
        }
    }

    /**
     * Works like filter, but returns null when none of the four receptor mode flags is set to 1.
     */
    val preset: Preset? get() {
        val face = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHEREFACEMODE)
        val night = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHERENIGHTPORTRAITMODE)
        val dual = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHEREDUALMODE)
        val room = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHEREROOMMODE)
        return when {
            face?.short?.toInt() == 1 -> Preset.FACE
            night?.short?.toInt() == 1 -> Preset.NIGHT_VIEW
            dual?.short?.toInt() == 1 -> Preset.DUAL
            room?.short?.toInt() == 1 -> Preset.ROOM
            else -> null
        }
    }

    /**
     * Returns the raw zenith entry, so callers can read its file position and bytes rather than a
     * decoded value.
     */
    val zenithEntry: IfdEntry? get() = exifSegment.getIfdEntry(IfdType.RECEPTOR, Tag.SPHERE_ADJ_ZENITH)

    /**
     * Only a tag whose first short is exactly 0 yields DISAPPLY; a missing tag or any nonzero
     * value yields APPLY.
     */
    val tpBottomCorrection: TopBottomCorrection get() {
        val topBottomCorrectionForTest = exifSegment.getTagValue(IfdType.RECEPTOR, Tag.SPHERE_ADJ_ZENITH)
        return if (topBottomCorrectionForTest != null) {
            if (topBottomCorrectionForTest.short.toInt() == 0) {
                TopBottomCorrection.DISAPPLY
            } else {
                TopBottomCorrection.APPLY
            }
        } else {
            TopBottomCorrection.APPLY
        }
    }

    /**
     * trimEnd drops trailing whitespace that may pad the ASCII model string.
     */
    val model: String? get() = exifInterface.getAttribute(TAG_MODEL)?.trimEnd()

    val exposureProgram: String? get() = exifInterface.getAttribute(TAG_EXPOSURE_PROGRAM)

    val aperture: String? get() = exifInterface.getAttribute(TAG_F_NUMBER)

    val shutterSpeed: String? get() = exifInterface.getAttribute(TAG_EXPOSURE_TIME)

    val iso: String? get() = exifInterface.getAttribute(TAG_PHOTOGRAPHIC_SENSITIVITY)

    val exposureBiasValue: String? get() = exifInterface.getAttribute(TAG_EXPOSURE_BIAS_VALUE)

    /**
     * Throws if the width attribute is absent (!!) or not a decimal integer
     * (NumberFormatException); height below behaves the same way.
     */
    val width: Int get() = exifInterface.getAttribute(TAG_IMAGE_WIDTH)!!.toInt()

    val height: Int get() = exifInterface.getAttribute(TAG_IMAGE_LENGTH)!!.toInt()

    val dateTime: String? get() = exifInterface.getAttribute(TAG_DATETIME)

    val thumbnail: ByteArray? get() = exifInterface.thumbnail

    /**
     * Returns a fresh OmniInfo whose angles stay at their defaults when the corresponding receptor
     * tag is absent.
     */
    val omniInfo: OmniInfo get() {
        val omni = OmniInfo()

        // The pitch/roll tag must hold at least two signed rationals: the first becomes the
        // horizontal angle and the second the elevation. For example, 900/10 decodes to 90.0.
        exifSegment.getIfdEntry(IfdType.RECEPTOR, Tag.SPHEREPITCHROLL)?.let {
            val values = convertValueToSRational(it)
            omni.horizontalAngle = values[0]
            omni.elevationAngle = values[1]
        }

        // Only the first unsigned rational of the compass tag is used.
        exifSegment.getIfdEntry(IfdType.RECEPTOR, Tag.SPHERECOMPASS)?.let {
            val values = convertValueToRational(it)
            omni.orientationAngle = values[0]
        }
        return omni
    }

    /**
     * Each rational takes DataType.RATIONAL.length bytes of the backing array: the numerator at
     * RATIONAL.length*i and the denominator LONG.length bytes later. A zero denominator gives
     * Infinity or NaN from the double division instead of an exception.
     */
    private fun convertValueToRational(ifd: IfdEntry): DoubleArray {
        val values = DoubleArray(ifd.count)
        for (i in 0 until ifd.count) {
            // array() reads the backing array from index 0 whatever the buffer's position is, and
            // ByteUtil decides the byte order.
            val a = ByteUtil.byteToLong(ifd.value!!.array(), DataType.RATIONAL.length * i).toDouble()
            val b = ByteUtil.byteToLong(ifd.value!!.array(), DataType.RATIONAL.length * i + DataType.LONG.length).toDouble()
            values[i] = a / b
        }
        return values
    }

    /**
     * Same layout as convertValueToRational, but both halves are read with ByteUtil.byteToSLong.
     */
    private fun convertValueToSRational(ifd: IfdEntry): DoubleArray {
        val values = DoubleArray(ifd.count)
        for (i in 0 until ifd.count) {
            val a = ByteUtil.byteToSLong(ifd.value!!.array(), DataType.RATIONAL.length * i).toDouble()
            val b = ByteUtil.byteToSLong(ifd.value!!.array(), DataType.RATIONAL.length * i + DataType.LONG.length).toDouble()
            values[i] = a / b
        }
        return values
    }

    /**
     * Formats latitude and longitude as decimal degrees, each followed by a quote and its
     * reference letter. For 35.5, 139.75 with refs N and E the result is 35.5"N, 139.75"E. It is
     * null when ExifInterface finds no coordinates.
     */
    val gps: String? get() {
        val latLong = exifInterface.latLong
        return if (latLong != null) {
            val latRef: String? = exifInterface.getAttribute("GPSLatitudeRef")
            val lngRef: String? = exifInterface.getAttribute("GPSLongitudeRef")
            String.format(
                "%s\"%s, %s\"%s",
                Location.convert(latLong[0], Location.FORMAT_DEGREES),
                latRef,
                Location.convert(latLong[1], Location.FORMAT_DEGREES),
                lngRef
            )
        } else {
            null
        }
    }
    // endregion

    // region constructor
    /**
     * インスタンスを初期化します。THETAから取得したjpegファイルまたはmp4ファイルを指定します。
     */
    init {
        // exifInterfaceの初期化
        context.contentResolver.openInputStream(fileUri)?.use {
            // The stream is closed when use ends, so the thumbnail getter below is called while it
            // is still open; the thumbnail property calls the same getter later.
            exifInterface = ExifInterface(it)
            // サムネイルを読み込む
            exifInterface.thumbnail
        }

        // exifPositionとexifSegmentの初期化
        context.contentResolver.openFileDescriptor(fileUri, "r")!!.use { pfdImage ->
            FileInputStream(pfdImage.fileDescriptor).use {
                // The channel's position is set to where the TIFF header starts, and parser reads
                // from there.
                it.channel.use { fileChan ->
                    if (isImage) {
                        // For a JPEG the TIFF header sits 12 bytes in: SOI (2), APP1 marker (2),
                        // APP1 length (2) and the six-byte Exif identifier. The returned position
                        // is kept as the base for every IFD offset.
                        exifPosition = fileChan.position(EXIF_HEADER.toLong()).position()
                    } else {
                        // For video the caller must pass the absolute file offset of the TIFF
                        // header; the default of 0 assumes the file begins with it.
                        exifPosition = fileChan.position(offset).position()
                    }
                    parser(fileChan)
                }
            }
        }
    }
    // endregion

    // region private methods
    private fun parser(fileChannel: FileChannel) {
        Timber.i("parser fileChan")
        // The TIFF header must be read first, because parserIfd reads exifSegment.getByteOrder(); the
        // channel is then 8 bytes past the header start.
        exifSegment = Segment(parserTiffHeader(fileChannel))

        // primary ifd
        val primary = parserIfd(exifPosition, fileChannel)
        // The primary IFD was read from wherever the header read left the channel, so the code
        // relies on IFD0 following the 8-byte header directly; the header's own IFD0 offset is not
        // used to seek.
        exifSegment.addSegment(SegmentEntry(IfdType.PRIMARY, primary))

        // thumbnail ifd
        if (isImage) {
            // parserIfd already converted nextIfdPointer to an absolute file position, so no base
            // is added here.
            fileChannel.position(primary.nextIfdPointer)
            val thumbnail = parserIfd(exifPosition, fileChannel)
            exifSegment.addSegment(SegmentEntry(IfdType.THUMBNAIL, thumbnail))
        }

        // exif ifd
        primary.getTagValue(Tag.EXIF_POINTER)?.int?.let {
            if (it != 0) {
                // IFD pointers count from the start of the TIFF header, so exifPosition is added
                // to get a file position.
                fileChannel.position(exifPosition + it)
                val exif = parserIfd(exifPosition, fileChannel)
                exifSegment.addSegment(SegmentEntry(IfdType.EXIF, exif))

                // makernote ifd
                exif.getTagValue(Tag.MAKER_NOTE)?.let {
                    // parserMakerNote resolves out-of-line offsets from the channel's current
                    // position, so placing the channel at the TIFF header start makes those
                    // offsets header-relative. The entries themselves come from the tag's value
                    // buffer, not the channel.
                    fileChannel.position(exifPosition)
                    val makerNote = parserMakerNote(it, fileChannel)
                    exifSegment.addSegment(SegmentEntry(IfdType.MAKER_NOTE, makerNote))

                    // receptor ifd
                    makerNote.getTagValue(Tag.RECEPTOR_POINTER)?.int?.let {
                        // The receptor pointer stored in the maker note is also relative to the
                        // TIFF header start.
                        if (it != 0) {
                            fileChannel.position(exifPosition + it)
                            val receptor = parserIfd(exifPosition, fileChannel)
                            exifSegment.addSegment(SegmentEntry(IfdType.RECEPTOR, receptor))
                        }
                    }
                }

                // interop ifd
                exif.getTagValue(Tag.INTEROP_POINTER)?.int?.let {
                    if (it != 0) {
                        fileChannel.position(exifPosition + it)
                        val interop = parserIfd(exifPosition, fileChannel)
                        exifSegment.addSegment(SegmentEntry(IfdType.INTEROP, interop))
                    }
                }
            }
        }

        // gps ifd
        primary.getTagValue(Tag.GPS_POINTER)?.let {
            // Unlike the EXIF pointer, a zero value is not skipped here; the channel is simply
            // moved to exifPosition + 0.
            fileChannel.position(exifPosition + it.int)
            val gps = parserIfd(exifPosition, fileChannel)
            exifSegment.addSegment(SegmentEntry(IfdType.GPS, gps))
        }
    }

    /**
     * Tiff Header
     *  ex. data
     *  ----------------------------------------------------------
     *  |[Byte Order] | [Marker] | [IFD0 Offset] | [Skip Bytes]
     *  |-------------|----------|---------------|--------------
     *  |    MM               002A          00000008     None
     *  ----------------------------------------------------------
     */
    private fun parserTiffHeader(fileChannel: FileChannel): TiffHeader {
        // Reads 8 bytes from the channel's current position, which leaves the channel just past
        // the header.
        val header = ByteBuffer.allocate(TIFF_HEADER)
        fileChannel.read(header)
        header.position(0)
        // byte order
        val order = ByteArray(ENDIAN) // Byte Order always 2bytes
        header[order]
        val byteOrder: ByteOrder =
            if (String(order, Charsets.UTF_8) == MM) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN
        header.order(byteOrder)
        val marker = header.short
        val offset = header.int
        return TiffHeader(byteOrder, marker, offset)
    }

    /**
     * Offset Address =
     *   Start Address of TIFF Header + Offset Address (=IFD Start Address from Start Header)
     *
     * IFD Start Address from TIFF Header
     *  ex. data
     *  -----------------------------------------------------------------
     *  | [Number of IFD] | [IFD Region] | [Next IFD] | [Skip Bytes] |
     *  |    ([2byte])         ([12byte])                   ([4byte])       |
     *  -----------------------------------------------------------------
     *
     *
     * [IFD Region (=Entry Region(12byte))]
     *  ex. data
     *  -----------------------------------------------------------
     *  | [TagID] | [TagType] | [TagNum] | [TagValueOrOffset] |
     *  |  ([2byte])   ([2byte])        ([4byte])        ([4byte])
     *  -----------------------------------------------------------
     *
     *  If the value length is more than 4 bytes,
     *  the 4 bytes of TagValueOffset is the offset Address of the actual data written value.
     */
    private fun parserIfd(offset: Long, fileChannel: FileChannel): Ifd {
        // Every read here is relative to the channel's current position, which the caller must set
        // to the directory start. The offset parameter is the file position of the TIFF header.
        val numOfIfd = ByteBuffer.allocate(ENTRY_NUM)
        fileChannel.read(numOfIfd)
        numOfIfd.position(0)
        numOfIfd.order(exifSegment.getByteOrder())

        val ifd = Ifd()
        // The entry count is a signed short; zero or a negative value gives an empty range, so no
        // entries are read. A count of 3 consumes 36 bytes of entries before the 4-byte next
        // pointer.
        for (i in 1..numOfIfd.short) {
            val ifdEntry = ByteBuffer.allocate(ENTRY)
            // Records the absolute file position of this 12-byte entry before reading it.
            val position = fileChannel.position()
            fileChannel.read(ifdEntry)
            ifdEntry.position(0)
            ifdEntry.order(exifSegment.getByteOrder())
            // The fields come out in order: tag, type code, count. An unknown type code makes
            // getFromValue return null, and the !! then throws.
            val entry = IfdEntry(position, ifdEntry.short, getFromValue(ifdEntry.short)!!, ifdEntry.int)
            val length = entry.type.getLength(entry.count)
            // Values of 4 bytes or fewer sit in the entry's last 4 bytes and are kept as a 4-byte
            // array even when shorter.
            if (length <= ENTRY_VALUE) {
                val value = ByteArray(ENTRY_VALUE)
                ifdEntry[value] // read 4bytes
                entry.value = ByteBuffer.wrap(value)
            } else {
                // The stored offset counts from the TIFF header. With exifPosition 12 and a stored
                // 256, the value is read at file position 268.
                entry.offset = offset + ifdEntry.int
                val current = fileChannel.position()
                val nextIfd = fileChannel.position(entry.offset!!)
                // An offset or length that runs past the end of the file throws IOException;
                // nothing catches it here, so it propagates out of the constructor.
                if (length > fileChannel.size() - nextIfd.position()) {
                    throw IOException("IFD entry value exceeds file size")
                }
                val value = ByteBuffer.allocate(length)
                nextIfd.read(value)
                value.order(exifSegment.getByteOrder())
                entry.value = value
                // Restores the position after the entry so the next entry is read in sequence.
                fileChannel.position(current)
            }
            ifd.addEntry(entry)
        }

        val nextIfdPointer = ByteBuffer.allocate(NEXT_IFD_POINTER)
        fileChannel.read(nextIfdPointer) // read next ifd
        nextIfdPointer.position(0)
        nextIfdPointer.order(exifSegment.getByteOrder())
        val ifdOffset = nextIfdPointer.int

        // A nonzero pointer is made absolute, as 12 + 500 = 512, while 0 stays 0 to mean no
        // following IFD.
        ifd.nextIfdPointer = if (ifdOffset == 0) ifdOffset.toLong() else offset + ifdOffset

        return ifd
    }

    /**
     * MakerNote Header = [Compatible ID](8byte) + MakerNote Data
     *  ex. data
     *  --------------------------------------------------------
     *  | [Tag ID] | [Tag Type] | [Tag Num] | [TagValueOffset] |
     *  |  ([2byte])   ([2byte])        ([4byte])        ([4byte])
     *  --------------------------------------------------------
     *
     *  If the value length is more than 4 bytes,
     *  TagValueOffset(4bytes) is the offset of the actual data from the current position of fileChannel.
     *
     */
    private fun parserMakerNote(byteBuffer: ByteBuffer, fileChannel: FileChannel): Ifd {
        // The buffer is the MAKER_NOTE tag's value; the first 8 bytes are the compatible ID, and
        // the entry count follows them.
        byteBuffer.position(MAKER_HEADER)
        byteBuffer.order(exifSegment.getByteOrder())

        val makerNote = Ifd()
        for (i in 1..byteBuffer.short) {
            // Unlike parserIfd, the recorded position is an index into the maker-note value
            // buffer, not a file position.
            val position = byteBuffer.position()
            val bytes = ByteArray(TAG_LEN)
            byteBuffer[bytes]
            val buf = ByteBuffer.wrap(bytes).order(exifSegment.getByteOrder())
            val ifdEntry = IfdEntry(position.toLong(), buf.short, getFromValue(buf.short)!!, buf.int)
            val length = ifdEntry.type.getLength(ifdEntry.count)
            if (length <= TAG_VALUE_LEN) {
                val value = ByteArray(TAG_VALUE_LEN)
                buf[value]
                ifdEntry.value = ByteBuffer.wrap(value)
            } else {
                // The offset is added to the channel position the caller set, which in parser is
                // the TIFF header start.
                ifdEntry.offset = buf.int.toLong()
                val current = fileChannel.position()
                fileChannel.position(ifdEntry.offset!! + current)
                // A value running past the end of the file throws IOException, which propagates
                // out of the constructor.
                if (length > fileChannel.size() - fileChannel.position()) {
                    throw IOException("MakerNote entry value exceeds file size")
                }
                val value = ByteBuffer.allocate(length)
                fileChannel.read(value)
                value.order(exifSegment.getByteOrder())
                ifdEntry.value = value
                fileChannel.position(current)
            }
            // ASCII values are logged for debugging with NUL padding removed; the stored entry is
            // left unchanged.
            if (ifdEntry.type == DataType.ASCII) {
                val text = String(ifdEntry.value!!.array(), Charsets.UTF_8)
                Timber.d("Tag: ${ifdEntry.tag} value: ${text.replace("\u0000", "")}")
            }
            makerNote.addEntry(ifdEntry)
        }
        // The next pointer is stored raw, with no base added, unlike parserIfd.
        makerNote.nextIfdPointer = byteBuffer.int.toLong()

        return makerNote
    }
    // endregion

    // region companion object
    companion object {

        private const val MM = "MM"
        /**
         * Byte offset of the TIFF header inside a JPEG, past the SOI, APP1 marker, APP1 length and
         * Exif identifier.
         */
        private const val EXIF_HEADER = 12
        /**
         * Size of the TIFF header: byte order (2), marker (2), IFD0 offset (4).
         */
        private const val TIFF_HEADER = 8
        private const val ENDIAN = 2
        private const val ENTRY_NUM = 2       // 0~1
        private const val TAG_TYPE_LEN = 2    // 2~3
        private const val TAG_NUM_LEN = 4     // 4~7
        private const val TAG_VALUE_LEN = 4     // 8~11
        private const val TAG_ID_LEN = 2               // 0~1
        /**
         * Size of one IFD entry, as read by the companion parsers; ENTRY below is the same size
         * for the instance parser.
         */
        private const val TAG_LEN = 12                // 12byte
        private const val ENTRY = 12
        private const val MAKER_ID_LEN = 8
        /**
         * Length of the compatible ID that precedes the maker-note entry count.
         */
        private const val MAKER_HEADER = 8
        /**
         * Largest value kept inline in an entry; anything longer is stored at an offset.
         */
        private const val ENTRY_VALUE = 4
        private const val NEXT_IFD_POINTER = 4

        /**
         * 元画像からMatrixを取得.
         *
         * @param context コンテキスト
         * @param fileUri THETAから取得したjpegファイルUri
         * @return 回転行列
         */
        fun getRotateMatrix(context: Context, fileUri: Uri): Matrix {
            // Starts as identity and is returned unchanged on any failure or unrecognised
            // orientation value.
            val matrix = Matrix()
            try {
                context.contentResolver.openFileDescriptor(fileUri, "r")!!.use { pfdImage ->
                    val exif = ExifInterface(pfdImage.fileDescriptor)
                    val rotation = try {
                        // A missing tag (!!) or a non-numeric value (toInt) throws an exception
                        // that is not an IOException. That exception skips this catch and lands in
                        // the outer catch, which still returns the identity matrix.
                        exif.getAttribute(TAG_ORIENTATION)!!.toInt()
                    } catch (e: IOException) {
                        Timber.e(e)
                        return matrix
                    }
                    when (rotation) {
                        // Maps EXIF orientation to a transform. For example, ORIENTATION_ROTATE_90
                        // gives a 90° rotation, and the transpose, transverse and vertical-flip
                        // cases rotate first and then mirror horizontally through postScale.
                        ORIENTATION_UNDEFINED, ORIENTATION_NORMAL -> matrix.setScale(1f, 1f)
                        ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
                        ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
                        ORIENTATION_FLIP_VERTICAL -> {
                            matrix.setRotate(180f)
                            matrix.postScale(-1f, 1f)
                        }
                        ORIENTATION_TRANSPOSE -> {
                            matrix.setRotate(90f)
                            matrix.postScale(-1f, 1f)
                        }
                        ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
                        ORIENTATION_TRANSVERSE -> {
                            matrix.setRotate(-90f)
                            matrix.postScale(-1f, 1f)
                        }
                        ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
            return matrix
        }

        /**
         * ByteBufferからExifセグメントを解析します.
         *
         * @param byteBuffer 解析するデータ
         * @return Segment
         */
        fun parserRmkn(byteBuffer: ByteBuffer): Segment {
            // segment
            val segment = Segment()

            // tiff
            parserTiffHeader(byteBuffer)

            // ifd
            val ifd = parserIfd(byteBuffer)
            // The buffer must start at the TIFF header, because pointers below are used as
            // absolute positions in it. parserTiffHeader has already set the buffer's byte order,
            // and that order holds for every later read.
            segment.addSegment(SegmentEntry(IfdType.PRIMARY, ifd))

            // exif ifd

            ifd.getTagValue(Tag.EXIF_POINTER)!!.int.let { exifPointer ->
                if (exifPointer != 0) {
                    // Only the EXIF pointer is required (!!): a primary IFD without it throws.
                    // Thumbnail and GPS directories are not parsed on this path.
                    byteBuffer.position(exifPointer)
                    val exif = parserIfd(byteBuffer)
                    segment.addSegment(SegmentEntry(IfdType.EXIF, exif))

                    // makernote ifd
                    exif.getTagValue(Tag.MAKER_NOTE)?.let {
                        // Skips the 8-byte compatible ID inside the maker-note value so parsing
                        // starts at the entry count.
                        it.position(MAKER_HEADER)
                        // The outer buffer is passed as exifBuffer, which serves only to resolve
                        // out-of-line maker-note values by absolute position; its position is
                        // restored after each read.
                        byteBuffer.position(exifPointer)
                        val makerNote = parserMakerNote(it, byteBuffer)
                        segment.addSegment(SegmentEntry(IfdType.MAKER_NOTE, makerNote))

                        // receptor ifd
                        makerNote.getTagValue(Tag.RECEPTOR_POINTER)?.int?.let {
                            if (it != 0) {
                                // Here the receptor pointer is an absolute position in the buffer,
                                // since the buffer starts at the TIFF header.
                                byteBuffer.position(it)
                                val receptor = parserIfd(byteBuffer)
                                segment.addSegment(SegmentEntry(IfdType.RECEPTOR, receptor))
                            }
                        }

                    }

                    // interop ifd
                    exif.getTagValue(Tag.INTEROP_POINTER)?.int?.let {
                        if (it != 0) {
                            byteBuffer.position(it)
                            val interop = parserIfd(byteBuffer)
                            segment.addSegment(SegmentEntry(IfdType.INTEROP, interop))
                        }
                    }
                }
            }
            return segment
        }

        /**
         * Tiff Header
         *  ex. data
         *  ----------------------------------------------------------
         *  |[Byte Order] | [Marker] | [IFD0 Offset] | [Skip Bytes]
         *  |-------------|----------|---------------|--------------
         *  |    MM               002A          00000008     None
         *  ----------------------------------------------------------
         */
        private fun parserTiffHeader(byteBuffer: ByteBuffer) {
            // byte order
            val endian = ByteArray(2)
            // Consumes the 8-byte header and sets the buffer's order: "MM" means big-endian,
            // anything else little-endian. The marker and IFD0 offset are read only to skip them.
            byteBuffer.get(endian)
            val order: ByteOrder = if (String(endian, StandardCharsets.UTF_8) == MM) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN
            byteBuffer.order(order)
            byteBuffer.short
            byteBuffer.int
        }

        /**
         * Offset Address =
         *   Start Address of TIFF Header + Offset Address (=IFD Start Address from Start Header)
         *
         * IFD Start Address from TIFF Header
         *  ex. data
         *  -----------------------------------------------------------------
         *  | [Number of IFD] | [IFD Region] | [Next IFD] | [Skip Bytes] |
         *  |    ([2byte])         ([12byte])                   ([4byte])       |
         *  -----------------------------------------------------------------
         *
         * Entry Region 12byte
         *  ex. data
         *  -----------------------------------------------------------
         *  | [TagID] | [TagType] | [TagNum] | [TagValueOrOffset] |
         *  |  ([2byte])   ([2byte])        ([4byte])        ([4byte])
         *  -----------------------------------------------------------
         *
         *  If the value length is more than 4 bytes,
         *  the 4 bytes of TagValueOffset is the offset Address of the actual data written value.
         */
        private fun parserIfd(byteBuffer: ByteBuffer): Ifd {
            // Reads from the buffer's current position; out-of-line offsets are used directly as
            // absolute positions in the same buffer.
            val ifd = Ifd()
            for (i in 1..byteBuffer.short) {
                val position = byteBuffer.position()
                val bytes = ByteArray(TAG_LEN)
                byteBuffer.get(bytes)
                // The 12-byte entry copy takes the outer buffer's byte order, so tag, type and
                // count decode the same way.
                val buf = ByteBuffer.wrap(bytes).order(byteBuffer.order())
                val tag = buf.short
                val type = getFromValue(buf.short)!!
                val num = buf.int
                val length = type.getLength(num)
                // Stays 0 for inline values; only out-of-line entries record their offset.
                var offset = 0
                val value: ByteArray = if (length <= TAG_VALUE_LEN) {
                    val byteArray = ByteArray(TAG_VALUE_LEN)
                    buf[byteArray]
                    byteArray
                } else {
                    offset = buf.int
                    val current = byteBuffer.position()
                    byteBuffer.position(offset)
                    // An offset or length beyond the buffer throws BufferUnderflowException, which
                    // propagates out of parserRmkn. The check compares against the data remaining
                    // after the offset.
                    if (length > byteBuffer.remaining()) {
                        throw BufferUnderflowException()
                    }
                    val byteArray = ByteArray(length)
                    byteBuffer[byteArray]
                    // Restores the position so the next 12-byte entry follows in sequence.
                    byteBuffer.position(current)
                    byteArray
                }

                ifd.addEntry(IfdEntry(position.toLong(), tag, type, num, offset.toLong(), ByteBuffer.wrap(value)))
            }
            // The next IFD pointer is stored as read, with no base added.
            ifd.nextIfdPointer = byteBuffer.int.toLong()
            return ifd
        }

        /**
         * MakerNote Header = [Compatible ID](8byte) + MakerNote Data
         *  ex. data
         *  --------------------------------------------------------
         *  | [Tag ID] | [Tag Type] | [Tag Num] | [TagValueOffset] |
         *  |  ([2byte])   ([2byte])        ([4byte])        ([4byte])
         *  --------------------------------------------------------
         *
         *  If the value length is more than 4 bytes,
         *  TagValueOffset(4bytes) is the position of the actual data in exifBuffer.
         *
         */
        private fun parserMakerNote(byteBuffer: ByteBuffer, exifBuffer: ByteBuffer): Ifd {
            // The caller must place byteBuffer at the entry count, just past the compatible ID.
            val makerNote = Ifd()
            for (i in 1..byteBuffer.short) {
                val position = byteBuffer.position()
                val bytes = ByteArray(TAG_LEN)
                byteBuffer.get(bytes)
                val buf = ByteBuffer.wrap(bytes)
                val tag = buf.short
                val type = getFromValue(buf.short)!!
                val num = buf.int
                val length = type.getLength(num)
                var offset = 0
                val value: ByteArray = if (length <= TAG_VALUE_LEN) {
                    val byteArray = ByteArray(TAG_VALUE_LEN)
                    buf[byteArray] // read 4bytes
                    byteArray
                } else {
                    offset = buf.int
                    val current = exifBuffer.position()
                    // Out-of-line values are read at this absolute offset in exifBuffer, not in
                    // the maker-note buffer.
                    exifBuffer.position(offset)
                    // A value past the end of exifBuffer throws BufferUnderflowException, so the
                    // maker note is not partially parsed.
                    if (length > exifBuffer.remaining()) {
                        throw BufferUnderflowException()
                    }
                    val byteArray = ByteArray(length)
                    exifBuffer[byteArray]
                    exifBuffer.position(current)
                    byteArray
                }
                makerNote.addEntry(IfdEntry(position.toLong(), tag, type, num, offset.toLong(), ByteBuffer.wrap(value)))
            }
            // The trailing 4 bytes after the last entry are stored raw as the next pointer.
            makerNote.nextIfdPointer = byteBuffer.int.toLong()
            return makerNote
        }
    }
    // endregion
}
