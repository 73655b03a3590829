/*
 * Reads and rewrites ISO base media (MP4/MOV) box structure: each box starts with a 4-byte
 * big-endian size and a 4-byte type, and a size of 1 means an 8-byte largesize follows. The parser
 * overloads walk a file into a flat list of BoxSpec entries, descending only into chosen container
 * boxes. The getters then look up boxes by type and read their payloads or the Exif data taken
 * from the RMKN box. The five-argument constructor takes an output file in the app's files
 * directory that must already exist and patches it in one of two ways. One way inserts the
 * source's moov uuid box. The other rebuilds and inserts tapt, edts, udta (with a new thumbnail)
 * and icat boxes, then corrects moov and trak sizes and shifts the stco/co64 chunk offsets when
 * mdat moves. Parsing and parserRmkn must run before any box lookup or Exif getter.
 */
package com.galvitro.exiflibrary

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.galvitro.exiflibrary.correction.QuaternionSensorData
import com.galvitro.exiflibrary.correction.SensorDataHeader
import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbedded
import com.galvitro.exiflibrary.dualfish.affine.AffineTable
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.exiflibrary.dualfish.values.Version
import com.galvitro.exiflibrary.objects.BoxSpec
import com.galvitro.exiflibrary.values.BoxType
import com.galvitro.exiflibrary.values.IfdType
import com.galvitro.exiflibrary.values.Tag
import com.galvitro.exiflibrary.values.UriScheme
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.TopBottomCorrection
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import timber.log.Timber

class Box {
	companion object {
		/**
		 * Sizes of the header fields; BOX_HEADER is therefore 8 bytes, and a box using largesize
		 * has a 16-byte header.
		 */
		private const val BOX_SIZE = 4
		private const val BOX_TYPE = 4
		private const val LARGE_SIZE = 1      // box size int 1 is largesize
		private const val BOX_LARGE_SIZE = 8
		private const val BOX_HEADER = BOX_SIZE + BOX_TYPE
		private const val HEADER_SIZE = BOX_SIZE + BOX_TYPE + BOX_LARGE_SIZE    //16
	}

	/**
	 * Set only by the five-argument constructor; trim, convert, insertBox and rewriteMdat all open
	 * this name under context.filesDir or through openFileInput.
	 */
	private lateinit var outFileName: String
	/**
	 * Index of the source file's boxes in file order, with children of descended containers listed
	 * right after their parent; getBoxSpec searches only this list.
	 */
	private val inBoxSpecList = mutableListOf<BoxSpec>()
	/**
	 * Index of the output file's boxes; filled by trim or convert, then cleared and refilled with
	 * a deeper walk by rewriteMdat.
	 */
	private val outBoxSpecList = mutableListOf<BoxSpec>()
	private lateinit var fileUri: Uri
	private lateinit var context: Context
	/**
	 * Assigned only by parserRmkn when an RMKN box exists. Only model checks noExifFlag; the other
	 * Exif-backed getters read this lateinit field directly and throw
	 * UninitializedPropertyAccessException on a file without RMKN.
	 */
	private lateinit var exif: Exif
	/**
	 * True when the source has no RMKN box, so exif was never assigned.
	 */
	private var noExifFlag = false

	/**
	 * Leaves context, fileUri and exif unassigned, so any getter that reads a box or Exif value
	 * throws until those are set.
	 */
	constructor()

	// initialize from file from external
	constructor(context: Context, fileUri: Uri) {
		// Opens the Uri read-only and indexes its boxes, descending into moov, trak and udta.
		// parserRmkn must come after parser because it finds RMKN through inBoxSpecList.
		this.context = context
		this.fileUri = fileUri
		// The !! throws NullPointerException if the resolver returns no descriptor; use closes the
		// descriptor and the channel once parsing ends.
		context.contentResolver.openFileDescriptor(fileUri, "r")!!.use {
			FileInputStream(it.fileDescriptor).channel.use { fc ->
				parser(fc, inBoxSpecList)
				parserRmkn()
			}
		}
	}

	// initialize and write the output file
	constructor(
		context: Context,
		fileUri: Uri,
		outFileName: String,
		thumbnail: ByteArray,
		isConvert: Boolean
	) {
		this.context = context
		this.fileUri = fileUri
		this.outFileName = outFileName
		// A RandomAccessFile needs a filesystem path. A file Uri gives it directly, and a content
		// Uri is looked up in the MediaStore DATA column of the first row; any other scheme, or an
		// empty cursor, gives null and the !! below throws.
		val realPath: String? = when (fileUri.scheme) {
			UriScheme.File.value -> fileUri.path
			UriScheme.CONTENT.value -> {
				context.contentResolver.query(
					fileUri,
					arrayOf(MediaStore.Images.ImageColumns.DATA),
					null,
					null,
					null
				)?.use { cursor ->
					if (cursor.moveToFirst()) {
						cursor.getString(0)
					} else {
						null
					}
				}
			}
			else -> null
		}
		// The source is read through RandomAccessFile, so the RandomAccessFile overload of parser
		// indexes it from position 0.
		val raf = RandomAccessFile(File(realPath!!), "r")
		// Each buffer holds a whole box, header included, because BoxSpec offsets point at the
		// size field and sizes count the header.
		var moovTapt: ByteBuffer? = null
		var moovEdts: ByteBuffer? = null
		var moovSoundEdts: ByteBuffer? = null
		var udta: ByteBuffer? = null
		var icat: ByteBuffer? = null

		raf.use {
			parser(it, inBoxSpecList)
			parserRmkn()
			// The source must contain a moov uuid box, or the !! throws; its full bytes are needed
			// in both the convert and trim paths.
			val oldUUIDBox = getBoxSpec(BoxType.MOOVUUID)!!
			val oldUUIDByte = ByteArray(oldUUIDBox.size)
			it.seek(oldUUIDBox.offset)
			it.read(oldUUIDByte)
			val oldUUID: ByteBuffer = ByteBuffer.wrap(oldUUIDByte)
			// Without isConvert, only the uuid box is carried over; the other boxes are read only
			// on the convert path.
			if (isConvert) {
				val tapt = getBoxSpec(BoxType.MOOVTAPT)
				tapt?.let { spec ->
					it.seek(spec.offset)
					val data = ByteArray(spec.size)
					it.read(data)
					moovTapt = ByteBuffer.wrap(data)
				}
				// true returns the first edts in file order, treated as the video track's; false
				// on the next call returns the second, treated as the audio track's.
				val edtsSpecVideo = getBoxSpec(BoxType.MOOVEDTS, true)
				edtsSpecVideo?.let { spec ->
					it.seek(spec.offset)
					val data = ByteArray(spec.size)
					it.read(data)
					moovEdts = ByteBuffer.wrap(data)
				}
				val edtsSpecAudio = getBoxSpec(BoxType.MOOVEDTS, false)
				edtsSpecAudio?.let { spec ->
					it.seek(spec.offset)
					val data = ByteArray(spec.size)
					it.read(data)
					moovSoundEdts = ByteBuffer.wrap(data)
				}
				// udta must exist in the source. Only its 8-byte header is read here; readUdta
				// seeks to each child box itself.
				val udtaBox = getBoxSpec(BoxType.UDTA)
				val udtaHeader = ByteArray(BOX_HEADER)
				it.seek(udtaBox!!.offset)
				it.read(udtaHeader)
				// readUdta builds a new udta carrying the given thumbnail, and parserUdta then
				// patches the RMKN zenith entry inside that buffer in place. The position is reset
				// afterwards because parserUdta leaves it mid-buffer.
				val buffer = readUdta(it, udtaHeader, thumbnail)
				parserUdta(buffer)
				buffer.position(0)
				udta = buffer
				val icatSpec = getBoxSpec(BoxType.ICAT)
				icatSpec?.let { spec ->
					it.seek(spec.offset)
					val data = ByteArray(spec.size)
					it.read(data)
					icat = ByteBuffer.wrap(data)
				}
			}
			// udta is non-null here only because it was assigned in the isConvert block above, so
			// the !! holds on this path.
			if (isConvert) {
				convert(moovTapt, moovEdts, oldUUID, moovSoundEdts, udta!!, icat)
			} else {
				trim(oldUUID)
			}
		}
	}

	/**
	 * Get media contents date time
	 *
	 * @return date time
	 */
	val dateTime: String?
		get() {
			// getBoxData strips the 8-byte header, and the payload bytes are decoded with the
			// platform default charset.
			val buf = getBoxData(BoxType.ADAY)
			return if (buf != null) {
				String(buf)
			} else {
				null
			}
		}

	/**
	 * Get Bitrate value
	 *
	 * @return Bitrate object
	 */
	val bitrate: Bitrate
		get() = exif.bitrate

	/**
	 * Get model name
	 *
	 * @return model name
	 */
	val model: String
		get() = if (noExifFlag) {
			""
		} else {
			// Returns an empty string rather than touching the unassigned exif field when RMKN is
			// absent.
			exif.boxModel
		}

	/**
	 * Get image description
	 *
	 * @return image description
	 */
	val imageDescription: String
		get() = exif.boxImageDescription.trim()

	/**
	 * Get serial number
	 *
	 * @return serial number
	 */
	val serial: String?
		get() = exif.serial


	/**
	 * Built only when RDT1, RDT2 and RDT5 payloads are all present. The version comes from the
	 * first four bytes of the RDT1 payload, and both affine tables come from RDT1 and RDT2
	 * payloads.
	 */
	val dualFishParameters: DualFishParameters?
		get() {
			val parameters1 = getBoxData(BoxType.RDT1)
			val parameters2 = getBoxData(BoxType.RDT2)
			val accelSensor = getBoxData(BoxType.RDT5)

			return if(parameters1 != null && parameters2 != null && accelSensor != null) {
				val dfAccelSensor = AccelSensorStreamEmbedded().apply { load(accelSensor) }
				DualFishParameters(
					getVersion(parameters1),
					AffineTable.fromRowData(parameters1),
					AffineTable.fromRowData(parameters2),
					dfAccelSensor
				)
			} else {
				null
			}
		}

	/**
	 * Whether Top Bottom Correction has been applied
	 *
	 * @return true if Top Bottom Correction has been applied, false otherwise
	 */
	val isTopBottomCorrectionApply: Boolean
		get() = exif.tpBottomCorrection == TopBottomCorrection.APPLY

	/**
	 * Get Top Bottom Correction List
	 *
	 * @return List of TopBottomCorrection
	 */
	val topBottomCorrectionList: List<com.galvitro.exiflibrary.correction.TopBottomCorrection>
		get() = try {
			// Any exception while decoding, such as a count larger than the data, gives an empty
			// list instead of propagating.
			val byteArray = getBoxData(BoxType.RDTD)
			if (byteArray != null) {
				parserTopBottomCorrection(byteArray)
			} else {
				ArrayList()
			}
		} catch (e: Exception) {
			ArrayList()
		}

	/**
	 * Get Quaternion List
	 *
	 * @return List of Quaternion
	 */
	val quaternionList: QuaternionSensorData?
		get() = try {
			// A missing RDTH box gives null, and so does any exception thrown while constructing
			// QuaternionSensorData.
			val byteArray = getBoxData(BoxType.RDTH)
			byteArray?.let { QuaternionSensorData(it) }
		} catch (e: Exception) {
			null
		}

	/**
	 * Get uuid
	 *
	 * @return uuid in JSON format
	 */
	val uuid: String?
		get() {
			var result: String? = null
			try {
				val byteArray = getBoxData(BoxType.UUID)
				if (byteArray != null) {
					val payload = String(byteArray)
					// Drops everything before the first '{' and then removes newlines; for a
					// payload "ab{\"k\":1}\n" the result is "{\"k\":1}". With no '{', indexOf
					// returns -1, substring throws, the catch swallows it, and null is returned.
					result = payload.substring(payload.indexOf('{', 0), payload.length)
					result = result.replace("\n".toRegex(), "")
				}
			} catch (e: Exception) {
			}
			return result
		}

	/**
	 * Get byte array from box type
	 *
	 * @return ByteArray of box contents
	 */
	fun getBoxData(boxType: BoxType): ByteArray? {
		// Each call opens a fresh descriptor on fileUri and finds the first box of that type in
		// inBoxSpecList. It reads size minus 8 bytes starting just after the 8-byte header; a box
		// at offset 1000 with size 48 yields the 40 bytes from 1008. The return inside use closes
		// both the channel and the descriptor.
		context.contentResolver.openFileDescriptor(fileUri, "r")?.use {
			val boxSpec: BoxSpec = getBoxSpec(boxType) ?: return null

			FileInputStream(it.fileDescriptor).channel.use { fc ->
				fc.position(boxSpec.offset + BOX_HEADER)
				// size is the 32-bit size field from BoxSpec, so the allocation assumes the box
				// does not use largesize.
				val buffer = ByteBuffer.allocate(boxSpec.size - BOX_HEADER)
				fc.read(buffer)
				return buffer.array()
			}
		}
		return null
	}

	/**
	 * Get Top Bottom Correction value
	 *
	 * @return TopBottomCorrection
	 */
	val topBottomCorrection: TopBottomCorrection
		get() = exif.tpBottomCorrection

	/**
	 * Compares the first four payload bytes against two fixed signatures, and anything else is
	 * UNKNOWN; the array must hold at least four bytes or indexing throws.
	 */
	private fun getVersion(byteArray: ByteArray): Version {
		return if (byteArray[0] == 0xA8.toByte()
			&& byteArray[1] == 0x54.toByte()
			&& byteArray[2] == 0x20.toByte()
			&& byteArray[3] == 0x20.toByte()
		) {
			Version.S
		} else if (
			byteArray[0] == 0x70.toByte()
			&& byteArray[1] == 0x38.toByte()
			&& byteArray[2] == 0x20.toByte()
			&& byteArray[3] == 0x20.toByte()
		) {
			Version.M15
		} else {
			Version.UNKNOWN
		}
	}

	private fun parserTopBottomCorrection(byteArray: ByteArray?): List<com.galvitro.exiflibrary.correction.TopBottomCorrection> {
		// SensorDataHeader supplies the byte order and record count, and the order is applied
		// before any field is read.
		val sensorDataHeader = SensorDataHeader(byteArray!!)
		val buffer = ByteBuffer.wrap(byteArray)
		buffer.order(sensorDataHeader.byteOrder)
		// Records begin after a 16-byte header. Each record is four shorts plus one long, 16
		// bytes, so a count of 3 reads bytes 16 through 63.
		buffer.position(16)
		val topBottomCorrectionList: MutableList<com.galvitro.exiflibrary.correction.TopBottomCorrection> =
			ArrayList()
		for (i in 0 until sensorDataHeader.count) {
			val offsetX1 = buffer.short
			val offsetX2 = buffer.short
			val offsetY1 = buffer.short
			val offsetY2 = buffer.short
			val timeStamp = buffer.long
			val topBottomCorrection =
				com.galvitro.exiflibrary.correction.TopBottomCorrection(offsetX1, offsetX2, offsetY1, offsetY2, timeStamp)
			topBottomCorrectionList.add(topBottomCorrection)
		}
		return topBottomCorrectionList
	}

	/**
	 * parser with RandomAccessFile
	 *
	 * @param raf file reader
	 * @param boxSpecList save box information
	 * @param isDetail detail or not
	 */
	private fun parser(
		raf: RandomAccessFile,
		boxSpecList: MutableList<BoxSpec>,
		isDetail: Boolean = false
	) {
		// Walks boxes from the current file pointer, which must be 0 on entry, since the first
		// header is read without a seek. Leaf boxes advance the offset by their whole size. Listed
		// containers advance by only the 8-byte header, so the next read lands on their first
		// child; moov at 32 of size 5000 puts the next read at 40.
		val length = raf.length()
		var offset = 0L
		// search box,size info in media file
		while (offset < length) {
			// 4 byte
			var sizeByte = ByteArray(BOX_SIZE)
			raf.read(sizeByte)
			// int
			val s = ByteBuffer.wrap(sizeByte)
			// ByteBuffer defaults to big-endian, matching the box size field.
			val size = s.int
			// 4 byte
			val typeByte = ByteArray(BOX_TYPE)
			raf.read(typeByte)

			// Type bytes are decoded with the platform default charset and compared as strings
			// against BoxType values.
			val type = String(typeByte)

			// 8 byte(when size = 1)
			val largeSize = when (size) {
				// A size field of 1 means the real size is in the next 8 bytes; BoxSpec keeps both
				// the raw field and the resolved largeSize.
				LARGE_SIZE -> {
					sizeByte = ByteArray(BOX_LARGE_SIZE)
					raf.read(sizeByte)
					val lS = ByteBuffer.wrap(sizeByte)
					lS.long
				}
				else -> {
					size.toLong()
				}
			}
			// Parsing stops at the first size smaller than a header or reaching past the end of
			// the file. At offset 100 in a 150-byte file, a size of 80 exceeds the remaining 50,
			// so that box and everything after it stay unindexed.
			if (largeSize < BOX_HEADER || largeSize > length - offset) {
				Timber.d("invalid box size: type: $type, size $largeSize, offset $offset")
				break
			}

			if (type.isNotEmpty()) {
				Timber.d("type: $type, size $largeSize, offset $offset")
				boxSpecList.add(
					BoxSpec(
						offset,
						type,
						size,
						largeSize
					)
				)
				// The detail walk also descends into mdia, minf and stbl, which is what exposes
				// the stco and co64 tables to rewriteMdat; the shallow walk stops at trak
				// children.
				if (isDetail){
					// increase offset (container boxes: step into the children)
					offset +=
						if (type == BoxType.MOOV.value || type == BoxType.UDTA.value || type == BoxType.MOOVMINF.value
							|| type == BoxType.MOOVSTBL.value || type == BoxType.MOOVTRAK.value || type == BoxType.MOOVMDIA.value
						) {
							BOX_HEADER.toLong()
						} else {
							largeSize
						}
				} else {
					// increase offset (container boxes: step into the children)
					offset +=
						if (type == BoxType.MOOV.value || type == BoxType.MOOVTRAK.value || type == BoxType.UDTA.value
						) {
							BOX_HEADER.toLong()
						} else {
							largeSize
						}
				}
				// Positions the file explicitly because the header reads only moved 8 or 16 bytes
				// into the box.
				raf.seek(offset)
			}
		}
	}

	/**
	 * parser with FileChannel
	 *
	 * @param fc file reader
	 * @param boxSpecList save box information
	 * @param isDetail detail or not
	 */
	private fun parser(
		fc: FileChannel,
		boxSpecList: MutableList<BoxSpec>,
		isDetail: Boolean = false
	) {
		// Same walk as the RandomAccessFile overload, but over a FileChannel whose position must
		// be 0 on entry.
		val fileSize = fc.size()
		var offset = 0L
		// search box,size info in media file
		while (offset < fileSize) {
			// 4 byte
			var byteBufferSize = ByteBuffer.allocate(BOX_SIZE)
			fc.read(byteBufferSize)
			// Rewinds after fc.read so that getInt decodes from the start of the 4 bytes just
			// filled.
			byteBufferSize.position(0)
			val size = byteBufferSize.int

			// 4 byte
			var byteBufferType = ByteBuffer.allocate(BOX_TYPE)
			fc.read(byteBufferType)
			byteBufferType.position(0)
			val typeByte = byteBufferType.array()
			val type = String(typeByte)

			// 8 byte(when size = 1)
			val largeSize = when (size) {
				LARGE_SIZE -> {
					byteBufferSize = ByteBuffer.allocate(BOX_LARGE_SIZE)
					fc.read(byteBufferSize)
					byteBufferSize.position(0)
					byteBufferSize.long
				}
				else -> {
					size.toLong()
				}
			}
			// Same bounds check as the RandomAccessFile overload: it rejects sizes below 8 or past
			// the end of the file and ends the walk.
			if (largeSize < BOX_HEADER || largeSize > fileSize - offset) {
				Timber.d("invalid box size: type: $type, size $largeSize, offset $offset")
				break
			}

			if (type.isNotEmpty()) {
				Timber.d("type: $type, size $largeSize, offset $offset")
				boxSpecList.add(
					BoxSpec(
						offset,
						type,
						size,
						largeSize
					)
				)
				// increase offset (container boxes: step into the children)
				if (isDetail){
					offset +=
						if (type == BoxType.MOOV.value ||
							type == BoxType.UDTA.value ||
							type == BoxType.MOOVMINF.value ||
							type == BoxType.MOOVSTBL.value ||
							type == BoxType.MOOVTRAK.value ||
							type == BoxType.MOOVMDIA.value
						) {
							BOX_HEADER.toLong()
						} else {
							largeSize
						}
				} else {
					offset +=
						if (type == BoxType.MOOV.value || type == BoxType.MOOVTRAK.value || type == BoxType.UDTA.value
						) {
							BOX_HEADER.toLong()
						} else {
							largeSize
						}
				}
				// Channel reads advance the position, so it is set to the computed offset of the
				// next box or first child.
				fc.position(offset)
			}
		}
	}

	/**
	 * insert the old uuid box in front of the sound trak
	 *
	 */
	private fun trim(oldUUID: ByteBuffer) {
		// Opens the existing output file read-write and indexes it with the shallow walk. It grows
		// the moov and first trak size fields by the uuid length, then inserts the uuid bytes
		// where the audio trak starts, so they become the last child of the video trak.
		val copyFile = File(context.filesDir, outFileName)
		val raf = RandomAccessFile(copyFile, "rw")
		raf.use {
			val fcIn: FileChannel = raf.channel
			parser(fcIn, outBoxSpecList)
			// MOOV->MDIA search
			val moovTrakVide = getConvertedSpec(BoxType.MOOVMDIA, true)!!
			// MDAT search
			val mdat = getConvertedSpec(BoxType.MDAT)
			// MDIA offset < MDAT
			val isBefore = if (mdat != null) {
				// When the video mdia lies before mdat, moov precedes mdat, and inserting bytes
				// moves all media data, which means the chunk offsets must change.
				moovTrakVide.offset < mdat.offset
			} else {
				false
			}
			// Length of the whole uuid box; a 120-byte uuid turns a moov size of 3000 into 3120.
			val oudUUIDSize = getSize(oldUUID)
			val moovBox = getConvertedSpec(BoxType.MOOV)!!
			// MOOV size write
			raf.seek(moovBox.offset)
			var size = moovBox.size + oudUUIDSize
			raf.write(ByteBuffer.allocate(BOX_SIZE).putInt(size).array())
			// MOOVTRACK size write(Video)
			val videoTrakBox = getConvertedSpec(BoxType.MOOVTRAK)!!
			raf.seek(videoTrakBox.offset)
			size = videoTrakBox.size + oudUUIDSize
			raf.write(ByteBuffer.allocate(BOX_SIZE).putInt(size).array())
			// MOOVTRACK (Audio)
			val soundTrakBox: BoxSpec = getConvertedSpec(BoxType.MOOVTRAK, false)!!
			// The second trak in the output is treated as the audio track.
			raf.seek(soundTrakBox.offset)
			val seek = raf.filePointer
			// Everything from the audio trak to the end of the file, including mdat when it
			// follows, is held in memory so it can be written back shifted by the uuid length.
			val bArray = ByteArray(raf.length().minus(seek).toInt())
			raf.read(bArray)
			raf.seek(seek)
			// array() writes the whole backing array regardless of the buffer's position, which
			// here is the complete uuid box.
			raf.write(oldUUID.array())
			raf.write(bArray)
			// Chunk offsets are shifted by exactly the number of bytes inserted ahead of mdat.
			if (isBefore) {
				rewriteMdat(oudUUIDSize)
			}
		}
	}

	/**
	 * read the boxes of the output file and insert the given ones
	 *
	 * @param movieTapt tapt box in byte buffer
	 * @param movieEdts video edts box in byte buffer
	 * @param oldUUID mUUID box in byte buffer
	 * @param soundEdts audio edts box in byte buffer
	 * @param udta udta box in byte buffer
	 * @param icat icat box in byte buffer
	 */
	private fun convert(
		movieTapt: ByteBuffer?,
		movieEdts: ByteBuffer?,
		oldUUID: ByteBuffer?,
		soundEdts: ByteBuffer?,
		udta: ByteBuffer,
		icat: ByteBuffer?
	) {
		// openFileInput requires the output file to already exist in the app's files directory.
		// Every box that lies after the end of the video tkhd is copied into memory here, because
		// insertBox rewrites the file from that point forward.
		context.openFileInput(outFileName).use { input ->
			input.channel.apply {
				// The channel from openFileInput starts at position 0, as parser requires.
				parser(this, outBoxSpecList)

				//movie trak
				val movieTrakBox = getConvertedSpec(BoxType.MOOVMDIA, true)!!
				// The first mdia in the output is the video track's; it is copied whole so it can
				// be written back after the inserted tapt and edts.
				var movieTrackByteBuffer = ByteBuffer.allocate(movieTrakBox.size)
				this.position(movieTrakBox.offset)
				this.read(movieTrackByteBuffer)

				//sound trak
				val soundTrakBox = getConvertedSpec(BoxType.MOOVTRAK, false)!!
				// Only the audio trak's 8-byte header is kept; insertBox writes a new size into it
				// and then re-emits its tkhd, edts and mdia children separately.
				val soundBoxSizeTypeBuffer = ByteBuffer.allocate(BOX_HEADER)
				this.position(soundTrakBox.offset)
				this.read(soundBoxSizeTypeBuffer)

				val soundTkhdBox = getConvertedSpec(BoxType.MOOVTKHD, false)!!
				val soundBoxTkhdBufferSize = soundTkhdBox.size
				val soundTkhdBoxByteBuffer = ByteBuffer.allocate(soundBoxTkhdBufferSize)
				this.position(soundTkhdBox.offset)
				this.read(soundTkhdBoxByteBuffer)

				val soundMdiaBox = getConvertedSpec(BoxType.MOOVMDIA, false)!!
				val soundMdiaBoxByteBuffer = ByteBuffer.allocate(soundMdiaBox.size)
				this.position(soundMdiaBox.offset)
				this.read(soundMdiaBoxByteBuffer)

				// free
				val freeBox = getConvertedSpec(BoxType.FREE)
				var freeByteBuffer: ByteBuffer? = null
				if (freeBox != null) {
					// free and mdat are copied only when they lie after the video mdia, since only
					// that region is overwritten; boxes before it stay in place.
					val isFreeBefore = movieTrakBox.offset < freeBox.offset
					if (isFreeBefore) {
						freeByteBuffer = ByteBuffer.allocate(freeBox.size)
						this.position(freeBox.offset)
						this.read(freeByteBuffer)
					}
				}
				// mdat
				val mdatBox = getConvertedSpec(BoxType.MDAT)
				var mdatBoxByteBuffer: ByteBuffer? = null
				if (mdatBox != null) {
					val isMdatBefore = movieTrakBox.offset < mdatBox.offset
					if (isMdatBefore) {
						mdatBoxByteBuffer = when {
							// A size field of 1 means largesize, so the buffer is allocated from
							// largeSize truncated to Int.
							mdatBox.size != LARGE_SIZE -> ByteBuffer.allocate(mdatBox.size)
							else -> ByteBuffer.allocate(mdatBox.largeSize.toInt())
						}
						this.position(mdatBox.offset)
						this.read(mdatBoxByteBuffer)
					}
				}

				//sound edts
				val soundEdtsBox = getConvertedSpec(BoxType.MOOVEDTS, true)
				// If the output already has an edts (first match), its bytes are used. Otherwise
				// the audio edts copied from the source is used, and insertBox then also counts
				// its length in the moov and audio trak sizes.
				val soundEdtsByteBuffer: ByteBuffer? = if (soundEdtsBox == null) {
					soundEdts
				} else {
					val soundEdtsByteBuffer = when {
						soundEdtsBox.size != LARGE_SIZE -> ByteBuffer.allocate(soundEdtsBox.size)
						else -> ByteBuffer.allocate(soundEdtsBox.largeSize.toInt())
					}
					this.position(soundEdtsBox.offset)
					this.read(soundEdtsByteBuffer)
					soundEdtsByteBuffer
				}
				// The buffers are passed in the order insertBox writes them back after the video
				// tkhd.
				insertBox(
					movieTrackByteBuffer,
					soundBoxSizeTypeBuffer,
					soundTkhdBoxByteBuffer,
					soundMdiaBoxByteBuffer,
					freeByteBuffer,
					mdatBoxByteBuffer,
					udta,
					movieTapt,
					movieEdts,
					oldUUID,
					soundEdtsByteBuffer,
					icat
				)
			}
		}
	}

	/**
	 * @param movieTrackByteBuffer Video mdia
	 * @param soundBoxSizeTypeBuffer Audio trak
	 * @param soundTkhdBoxByteBuffer Audio tkhd
	 * @param soundMdiaBoxByteBuffer Audio mdia
	 * @param freeBoxByteBuffer Free
	 * @param mdatBoxByteBuffer Mdat
	 * @param udtaBufferData Udta
	 * @param movieTapt Video tapt
	 * @param oldUUID Video Uuid
	 * @param movieEdts Video Edts
	 * @param soundEdts Audio Edts
	 * @param icat Icat
	 */
	private fun insertBox(
		movieTrackByteBuffer: ByteBuffer,
		soundBoxSizeTypeBuffer: ByteBuffer,
		soundTkhdBoxByteBuffer: ByteBuffer,
		soundMdiaBoxByteBuffer: ByteBuffer,
		freeBoxByteBuffer: ByteBuffer?,
		mdatBoxByteBuffer: ByteBuffer?,
		udtaBufferData: ByteBuffer,
		movieTapt: ByteBuffer?,
		movieEdts: ByteBuffer?,
		oldUUID: ByteBuffer?,
		soundEdts: ByteBuffer?,
		icat: ByteBuffer?
	) {
		// Patches the moov, video trak and audio trak size fields, then overwrites the output
		// starting right after the video tkhd. The write order is tapt, video edts, video mdia,
		// uuid, audio trak header, audio tkhd, audio edts, audio mdia, udta, icat, free and mdat.
		val raf = RandomAccessFile(File(context.filesDir, outFileName), "rw")
		raf.use {
			// reset buffer positions
			movieTrackByteBuffer.position(0)
			soundBoxSizeTypeBuffer.position(0)
			soundTkhdBoxByteBuffer.position(0)
			soundMdiaBoxByteBuffer.position(0)

			// soundEdts is exist check
			val soundEdtsBox = getConvertedSpec(BoxType.MOOVEDTS, true)
			// moov fileSize reCalc
			val moovBoxSize: Int = if (soundEdtsBox != null) {
				// Total bytes added inside moov. For example, tapt 68, edts 36, uuid 120, audio
				// edts 36, udta 2000 and no icat give 2260, so a moov of 3000 becomes 5260.
				getSize(movieTapt) +
						getSize(movieEdts) +
						getSize(oldUUID) +
						getSize(udtaBufferData) +
						getSize(icat)
			} else {
				getSize(movieTapt) +
						getSize(movieEdts) +
						getSize(oldUUID) +
						getSize(soundEdts) +
						getSize(udtaBufferData) +
						getSize(icat)
			}
			//moov box write
			val moovBox: BoxSpec = getConvertedSpec(BoxType.MOOV)!!
			// Only the 4-byte size field is overwritten; the type bytes after it are left
			// untouched.
			raf.seek(moovBox.offset)
			var calcMoovSize = moovBox.size + moovBoxSize
			val moovSizeBuffer: ByteBuffer = ByteBuffer.allocate(BOX_SIZE).putInt(calcMoovSize)
			moovSizeBuffer.position(0)
			raf.write(moovSizeBuffer.array())
			//moov trak write
			val movieTrackBoxSpec = getConvertedSpec(BoxType.MOOVTRAK)!!
			raf.seek(movieTrackBoxSpec.offset)
			// The video trak grows only by the boxes inserted inside it: tapt, edts and uuid.
			calcMoovSize =
				movieTrackBoxSpec.size + getSize(movieTapt) + getSize(movieEdts) + getSize(oldUUID)
			val moovBoxFileSizeBuffer = ByteBuffer.allocate(BOX_SIZE).putInt(calcMoovSize)
			moovBoxFileSizeBuffer.position(0)
			raf.write(moovBoxFileSizeBuffer.array())

			// sound trak write
			val soundBox = getConvertedSpec(BoxType.MOOVTRAK, false)!!
			// When an edts already exists in the output, the audio trak size is left unchanged;
			// otherwise it grows by the audio edts length.
			val newAudioSize =
				if (soundEdtsBox != null) soundBox.size else soundBox.size + getSize(soundEdts)
			// Writes the new size over the first 4 bytes of the copied header, keeping the trak
			// type.
			soundBoxSizeTypeBuffer.putInt(newAudioSize)
			// header set offset
			soundBoxSizeTypeBuffer.position(0)
			// seek to the end of the video tkhd
			val videoTkhdBox = getConvertedSpec(BoxType.MOOVTKHD)!!
			// The rewrite starts at the end of the video tkhd, so the inserted boxes follow the
			// track header directly.
			raf.seek(videoTkhdBox.offset + videoTkhdBox.size)

			// tapt write
			if (movieTapt != null) {
				raf.write(movieTapt.array())
			}
			// video edts write
			if (movieEdts != null) {
				raf.write(movieEdts.array())
			}
			// video mdia write
			raf.write(movieTrackByteBuffer.array())
			// uuid write
			if (oldUUID != null) {
				raf.write(oldUUID.array())
			}

			// sound trak write
			raf.write(soundBoxSizeTypeBuffer.array())
			raf.write(soundTkhdBoxByteBuffer.array())
			if (soundEdts != null) {
				raf.write(soundEdts.array())
			}
			raf.write(soundMdiaBoxByteBuffer.array())

			if (udtaBufferData != null) {
				raf.write(udtaBufferData.array())
			}
			if (icat != null) {
				raf.write(icat.array())
			}
			// free write
			if (freeBoxByteBuffer != null) {
				freeBoxByteBuffer.position(0)
				raf.write(freeBoxByteBuffer.array())
			}

			if (mdatBoxByteBuffer != null) {
				mdatBoxByteBuffer.position(0)
				raf.write(mdatBoxByteBuffer.array())
				// mdat has moved forward by exactly moovBoxSize bytes, so every chunk offset is
				// increased by that amount.
				rewriteMdat(moovBoxSize)
			}
		}
	}

	private fun rewriteMdat(calcMoovSize: Int) {
		//stco
		var stcoVideo: ByteBuffer? = null
		var stcoAudio: ByteBuffer? = null
		var video1Offset: Long = 0
		var audio1Offset: Long = 0
		var audio2Offset: Long = 0
		//co64
		var co64Video: ByteBuffer? = null
		var co64Audio: ByteBuffer? = null
		//mdat type
		var mdatSize = 0
		context.openFileInput(outFileName).use {
			it.channel.apply {
				// Output offsets changed after the insertion, so the index is rebuilt from scratch
				// rather than appended to.
				outBoxSpecList.clear()
				// The detail walk is needed to reach stco and co64, which sit inside
				// mdia/minf/stbl.
				parser(this, outBoxSpecList, true)

				val mdat = getConvertedSpec(BoxType.MDAT)!!
				mdatSize = mdat.size
				// A largesize mdat selects the 64-bit co64 tables; otherwise the 32-bit stco
				// tables are used. In either case the first match is the video table and the
				// second the audio table.
				if (mdatSize == LARGE_SIZE) {
					// video co64
					val video1Co64 = getConvertedSpec(BoxType.MOOVCO64, true)
					if (video1Co64 != null) {
						video1Offset = video1Co64.offset
						val co64Box = ByteBuffer.allocate(video1Co64.size)
						this.position(video1Offset)
						this.read(co64Box)
						// Reading 8 bytes as one long gives the entry count only when the version
						// and flag bytes are all zero; the entries follow directly after.
						co64Box.position(BOX_HEADER)// skip size + type
						val entry = co64Box.long
						// Each entry is read, the position is stepped back, and entry plus
						// calcMoovSize is written in its place; an offset of 48000 with 2260 added
						// becomes 50260.
						for (i in 0 until entry) {
							val start = co64Box.position()
							val offset = co64Box.long
							co64Box.position(start)
							co64Box.putLong(offset + calcMoovSize)
						}
						co64Video = co64Box
					}
					// audio co64
					val audio2Co64 = getConvertedSpec(BoxType.MOOVCO64, false)
					if (audio2Co64 != null) {
						audio2Offset = audio2Co64.offset
						val co64Buffer = ByteBuffer.allocate(audio2Co64.size)
						this.position(audio2Offset)
						this.read(co64Buffer)
						co64Buffer.position(BOX_HEADER) // skip size + type
						val entry = co64Buffer.long
						for (i in 0 until entry) {
							val start = co64Buffer.position()
							val offset = co64Buffer.long
							co64Buffer.position(start)
							co64Buffer.putLong(offset + calcMoovSize)
						}
						co64Audio = co64Buffer
					}
				} else {
					//video
					val video1Stco = getConvertedSpec(BoxType.MOOVSTCO, true)
					// Same in-buffer shift for 4-byte stco entries: each entry is read as an Int,
					// increased, and written back at the same position.
					if (video1Stco != null) {
						video1Offset = video1Stco.offset
						val stcoBox = ByteBuffer.allocate(video1Stco.size)
						this.position(video1Offset)
						this.read(stcoBox)
						// version + flag(4) + entry(4)
						stcoBox.position(BOX_HEADER)
						val entry = stcoBox.long
						for (i in 0 until entry) {
							val start = stcoBox.position()
							val offset = stcoBox.int + calcMoovSize
							stcoBox.position(start)
							stcoBox.putInt(offset)
						}
						// video stco
						stcoVideo = stcoBox
					}
					// The second stco in file order is treated as the audio table, and its offset
					// is kept in audio1Offset for the write-back.
					val video2Stco = getConvertedSpec(BoxType.MOOVSTCO, false)
					if (video2Stco != null) {
						audio1Offset = video2Stco.offset
						val stcoBox = ByteBuffer.allocate(video2Stco.size)
						this.position(audio1Offset)
						this.read(stcoBox)
						// version + flag(4) + entry(4)
						stcoBox.position(BOX_HEADER)
						val entry = stcoBox.long
						for (i in 0 until entry) {
							val start = stcoBox.position()
							val offset = stcoBox.int + calcMoovSize
							stcoBox.position(start)
							stcoBox.putInt(offset)
						}
						// audio stco
						stcoAudio = stcoBox
					}
				}
			}
		}
		val raf = RandomAccessFile(File(context.filesDir, outFileName), "rw")
		raf.use {
			// The patched tables are written back over their original bytes at the offsets
			// recorded above. The !! means both the video and the audio table must have been
			// found, or a NullPointerException follows.
			if (mdatSize != 1) {
				// video1
				it.seek(video1Offset)
				stcoVideo?.position(0)
				it.write(stcoVideo!!.array())
				// audio1
				it.seek(audio1Offset)
				stcoAudio?.position(0)
				it.write(stcoAudio!!.array())
			} else {
				it.seek(video1Offset)
				co64Video?.position(0)
				it.write(co64Video!!.array())
				// audio co64
				it.seek(audio2Offset)
				co64Audio?.position(0)
				it.write(co64Audio!!.array())
			}
		}
	}

	private fun parserUdta(udtaBuffer: ByteBuffer) {
		// The walk starts on the udta box itself at offset 0; its type makes the loop step into it
		// by 8 bytes, and other boxes are skipped whole.
		var offset = 0
		udtaBuffer.position(offset)
		val array = udtaBuffer.array()
		while (offset < array.size) {
			// size
			val size = udtaBuffer.int.toLong()
			// type
			val type = ByteArray(BOX_TYPE)
			udtaBuffer.get(type)
			val boxType = String(type, StandardCharsets.UTF_8)
			val bSize = if (size == 1L) {
				// largeSize
				udtaBuffer.long
			} else {
				size
			}
			// Stops on a size below 8 or one running past the buffer end.
			if (bSize < BOX_HEADER || bSize > (array.size - offset).toLong()) {
				break
			}

			if (boxType.isNotEmpty()) {
				Timber.d("parserUdta Box: $boxType, $bSize")
				// rmkn
				if (boxType == BoxType.RMKN.value) {
					// rmkn box start
					val start = udtaBuffer.position()
					val arraySize = bSize.toInt()
					val rmknByte = ByteArray(arraySize)
					udtaBuffer.get(rmknByte)
					val tempBuffer = ByteBuffer.wrap(rmknByte)
					// rmkn Exif
					val exif = Exif.parserRmkn(tempBuffer)

					// The receptor IFD must hold the SPHERE_ADJ_ZENITH tag, or the !! throws.
					val ifdEntry = exif.getIfdEntry(IfdType.RECEPTOR, Tag.SPHERE_ADJ_ZENITH)!!
					// zenith adjustment value 0 -> 1
					tempBuffer.position((ifdEntry.position + 8).toInt())
					tempBuffer.putShort(1)

					// The modified copy is written back at the same place, so udtaBuffer keeps its
					// length and the sizes computed by readUdta remain valid; the walk ends after
					// the first RMKN.
					udtaBuffer.position(start)
					udtaBuffer.put(tempBuffer.array())
					break
				} else {
					// Stepping into udta by only its header reaches its children; any other box is
					// skipped by its full size.
					offset += if (boxType == BoxType.UDTA.value) {
						BOX_HEADER
					} else {
						bSize.toInt()
					}
					udtaBuffer.position(offset)
				}
			}
		}
	}

	private fun readUdta(
		raf: RandomAccessFile,
		udtaHeader: ByteArray,
		thumbnail: ByteArray
	): ByteBuffer {
		// RTHU and RMKN must both exist in the source, or the !! throws; every other child box is
		// optional and left out when absent.
		val rthuBox: BoxSpec = getBoxSpec(BoxType.RTHU)!!
		val rmknBox: BoxSpec = getBoxSpec(BoxType.RMKN)!!
		val rdt1Box: BoxSpec? = getBoxSpec(BoxType.RDT1)
		val rdt2Box: BoxSpec? = getBoxSpec(BoxType.RDT2)
		val rdt3Box: BoxSpec? = getBoxSpec(BoxType.RDT3)
		val rdt4Box: BoxSpec? = getBoxSpec(BoxType.RDT4)
		val rdt6Box: BoxSpec? = getBoxSpec(BoxType.RDT6)
		val rdt7Box: BoxSpec? = getBoxSpec(BoxType.RDT7)
		val rdt8Box: BoxSpec? = getBoxSpec(BoxType.RDT8)
		val rdt9Box: BoxSpec? = getBoxSpec(BoxType.RDT9)
		val rdtaBox: BoxSpec? = getBoxSpec(BoxType.RDTA)
		val rdtbBox: BoxSpec? = getBoxSpec(BoxType.RDTB)
		val rdtcBox: BoxSpec? = getBoxSpec(BoxType.RDTC)
		val rdtdBox: BoxSpec? = getBoxSpec(BoxType.RDTD)
		val rdtgBox: BoxSpec? = getBoxSpec(BoxType.RDTG)
		val rdthBox: BoxSpec? = getBoxSpec(BoxType.RDTH)
		val amodBox: BoxSpec? = getBoxSpec(BoxType.AMOD)
		val aswrBox: BoxSpec? = getBoxSpec(BoxType.ASWR)
		val adayBox: BoxSpec? = getBoxSpec(BoxType.ADAY)
		val axyzBox: BoxSpec? = getBoxSpec(BoxType.AXYZ)
		val amakBox: BoxSpec? = getBoxSpec(BoxType.AMAK)
		val manuBox: BoxSpec? = getBoxSpec(BoxType.MANU)
		val modlBox: BoxSpec? = getBoxSpec(BoxType.MODL)
		val uuidBox: BoxSpec? = getBoxSpec(BoxType.UUID)

		// RTHU
		val rthuHeader = ByteArray(BOX_HEADER)
		// Only the RTHU header is kept from the source; its payload is replaced with the thumbnail
		// passed in.
		raf.seek(rthuBox.offset)
		raf.read(rthuHeader)
		val rthuBoxSizeByte = ByteBuffer.wrap(rthuHeader)
		// The new RTHU size covers the header plus the thumbnail; a 10000-byte thumbnail gives
		// 10008.
		val rthu1Size = thumbnail.size + BOX_HEADER
		rthuBoxSizeByte.putInt(rthu1Size)
		// RMKN
		raf.seek(rmknBox.offset)
		// Every optional box is copied whole, header included, so its length adds directly to the
		// udta size.
		val rmknByteArray = ByteArray(rmknBox.size)
		raf.read(rmknByteArray)
		// RDT1
		val rdt1ByteArray: ByteArray? = rdt1Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT2
		val rdt2ByteArray: ByteArray? = rdt2Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT3
		val rdt3ByteArray: ByteArray? = rdt3Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT4
		val rdt4ByteArray: ByteArray? = rdt4Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT6
		val rdt6ByteArray: ByteArray? = rdt6Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT7
		val rdt7ByteArray: ByteArray? = rdt7Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT8
		val rdt8ByteArray: ByteArray? = rdt8Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDT9
		val rdt9ByteArray: ByteArray? = rdt9Box?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDTA
		val rdtaByteArray: ByteArray? = rdtaBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDTB
		val rdtbByteArray: ByteArray? = rdtbBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDTC
		val rdtcByteArray: ByteArray? = rdtcBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDTD
		val rdtdByteArray: ByteArray? = rdtdBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDTG
		val rdtgByteArray: ByteArray? = rdtgBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// RDTH
		val rdthByteArray: ByteArray? = rdthBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// AMOD
		val amodByteArray: ByteArray? = amodBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// ASWR
		val aswrByteArray: ByteArray? = aswrBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// ADAY
		val adayByteArray: ByteArray? = adayBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// AXYZ
		val axyzByteArray: ByteArray? = axyzBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// MAK
		val amakByteArray: ByteArray? = amakBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// MANU
		val manuByteArray: ByteArray? = manuBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// MDL
		val modlByteArray: ByteArray? = modlBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// UUID
		val uuidDataByteArray: ByteArray? = uuidBox?.run {
			raf.seek(this.offset)
			val byte = ByteArray(this.size)
			raf.read(byte)
			byte
		}
		// udta Size calc
		val udtaSize = BOX_HEADER +
				(BOX_HEADER + thumbnail.size) +
				rmknByteArray.size +
				(rdt1ByteArray?.size ?: 0) +
				(rdt2ByteArray?.size ?: 0) +
				(rdt3ByteArray?.size ?: 0) +
				(rdt4ByteArray?.size ?: 0) +
				(rdt6ByteArray?.size ?: 0) +
				(rdt7ByteArray?.size ?: 0) +
				(rdt8ByteArray?.size ?: 0) +
				(rdt9ByteArray?.size ?: 0) +
				(rdtaByteArray?.size ?: 0) +
				(rdtbByteArray?.size ?: 0) +
				(rdtcByteArray?.size ?: 0) +
				(rdtdByteArray?.size ?: 0) +
				(rdtgByteArray?.size ?: 0) +
				(rdthByteArray?.size ?: 0) +
				(amodByteArray?.size ?: 0) +
				(aswrByteArray?.size ?: 0) +
				(adayByteArray?.size ?: 0) +
				(axyzByteArray?.size ?: 0) +
				(amakByteArray?.size ?: 0) +
				(manuByteArray?.size ?: 0) +
				(modlByteArray?.size ?: 0) +
				(uuidDataByteArray?.size ?: 0)
		//put buffer
		val udtaSizeBuffer = ByteBuffer.wrap(udtaHeader)
		// wrap shares the array, so this overwrites the size field in the caller's udtaHeader as
		// well. With a 10000-byte thumbnail, a 3000-byte RMKN and a 500-byte RDT1 only, the size
		// is 8 + 10008 + 3000 + 500 = 13516.
		udtaSizeBuffer.putInt(udtaSize)
		// The puts below must add up exactly to udtaSize, or put throws BufferOverflowException.
		// Child boxes outside this list, such as RDT5, are not carried into the rebuilt udta.
		val udtaBuffer = ByteBuffer.allocate(udtaSize)
		udtaBuffer.put(udtaHeader)
		udtaBuffer.put(rthuHeader)
		udtaBuffer.put(thumbnail)
		// Children are written in a fixed order: RTHU, then RMKN, then the optional boxes in the
		// order they were read.
		udtaBuffer.put(rmknByteArray)
		if (rdt1ByteArray != null) {
			udtaBuffer.put(rdt1ByteArray)
		}
		if (rdt2ByteArray != null) {
			udtaBuffer.put(rdt2ByteArray)
		}
		if (rdt3ByteArray != null) {
			udtaBuffer.put(rdt3ByteArray)
		}
		if (rdt4ByteArray != null) {
			udtaBuffer.put(rdt4ByteArray)
		}
		if (rdt6ByteArray != null) {
			udtaBuffer.put(rdt6ByteArray)
		}
		if (rdt7ByteArray != null) {
			udtaBuffer.put(rdt7ByteArray)
		}
		if (rdt8ByteArray != null) {
			udtaBuffer.put(rdt8ByteArray)
		}
		if (rdt9ByteArray != null) {
			udtaBuffer.put(rdt9ByteArray)
		}
		if (rdtaByteArray != null) {
			udtaBuffer.put(rdtaByteArray)
		}
		if (rdtbByteArray != null) {
			udtaBuffer.put(rdtbByteArray)
		}
		if (rdtcByteArray != null) {
			udtaBuffer.put(rdtcByteArray)
		}
		if (rdtdByteArray != null) {
			udtaBuffer.put(rdtdByteArray)
		}
		if (rdtgByteArray != null) {
			udtaBuffer.put(rdtgByteArray)
		}
		if (rdthByteArray != null) {
			udtaBuffer.put(rdthByteArray)
		}
		if (amodByteArray != null) {
			udtaBuffer.put(amodByteArray)
		}
		if (aswrByteArray != null) {
			udtaBuffer.put(aswrByteArray)
		}
		if (adayByteArray != null) {
			udtaBuffer.put(adayByteArray)
		}
		if (axyzByteArray != null) {
			udtaBuffer.put(axyzByteArray)
		}
		if (amakByteArray != null) {
			udtaBuffer.put(amakByteArray)
		}
		if (manuByteArray != null) {
			udtaBuffer.put(manuByteArray)
		}
		if (modlByteArray != null) {
			udtaBuffer.put(modlByteArray)
		}
		if (uuidDataByteArray != null) {
			udtaBuffer.put(uuidDataByteArray)
		}
		// Position is left at the end; the caller resets it before parsing.
		return udtaBuffer
	}

	private fun parserRmkn() {
		// Uses the first RMKN in inBoxSpecList, so it must run after parser has filled that list.
		val rmknBox = getBoxSpec(BoxType.RMKN)
		if (rmknBox != null) {
			// The offset passed to Exif points at the RMKN payload, just past its 8-byte header.
			val offset = rmknBox.offset + BOX_HEADER
			exif = Exif(context, fileUri, false, offset)
		} else {
			noExifFlag = true
		}
	}

	private fun getBoxSpec(boxType: BoxType, isMovie: Boolean = true): BoxSpec? {
		// Linear search in file order: isMovie true returns the first match, false returns the
		// second match, and a third or later match is never returned. With edts boxes at 500 and
		// 9000, true gives 500 and false gives 9000.
		var cnt = 0
		for (boxSpec in inBoxSpecList) {
			if (boxSpec.type == boxType.value) {
				if (isMovie) {
					return boxSpec
				} else {
					if (cnt != 0) {
						// skip the 1st match, return the 2nd
						return boxSpec
					}
					cnt++
				}
			}
		}
		return null
	}

	private fun getConvertedSpec(boxType: BoxType): BoxSpec? {
		// Returns the first match in the output index, the same as the two-argument overload with
		// isMovie true.
		for (boxSpec in outBoxSpecList) {
			if (boxSpec.type == boxType.value) {
				return boxSpec
			}
		}
		return null
	}

	private fun getConvertedSpec(boxType: BoxType, isMovie: Boolean): BoxSpec? {
		var cnt = 0
		// Same first-or-second selection as getBoxSpec, applied to the output file's index.
		for (boxSpec in outBoxSpecList) {
			if (boxSpec.type == boxType.value) {
				if (isMovie) {
					return boxSpec
				} else {
					if (cnt != 0) {
						// skip the 1st match, return the 2nd
						return boxSpec
					}
					cnt++
				}
			}
		}
		return null
	}

	/**
	 * Get byte buffer size
	 */
	private fun getSize(buffer: ByteBuffer?): Int {
		// Uses the backing array length, ignoring position and limit, so for a wrapped box copy it
		// equals the full box size; null counts as 0.
		return buffer?.array()?.size ?: 0
	}
}
