package cn.galvitro.lib.rexif;

/**
 * ExifReadException is the exception of
 * {@link ExifReader} and {@link RawExifOperator}.
 *
 */
public class ExifReadException extends Exception {

	/**
	 * Status code of this exception.
	 */
	private int status;

	/**
	 * @return status code to get.
	 */
	public int getStatus() {
		// Zero when the exception was built without a status code.
		return status;
	}

	/**
	 * create instance with message.
	 * @param message
	 * 		of this exception instance.
	 */
	public ExifReadException(String message) {
		super(message);
	}

	/**
	 * create instance with message and status code.
	 * @param message
	 * 		of this exception instance.
	 * @param status
	 * 		code.
	 */
	public ExifReadException(String message,int status) {
		super(message);
		this.status = status;
	}

	/**
	 * create instance with Exception.
	 * @param exception
	 * 		of this exception instance.
	 */
	public ExifReadException(Exception exception){
		// Wraps the cause, so the status stays zero.
		super(exception);
	}


	private static final long serialVersionUID = 1L;

	/**
	 * status:SOI not exist.
	 */
	public static final int STATUS_UNMATCH_JPEG_SOI = 1;
	/**
	 * status:APP1 not exist.
	 */
	public static final int STATUS_UNMATCH_JPEG_APP1 = 2;
	/**
	 * status:Exif entry field not exist.
	 */
	public static final int STATUS_EXIF_ENTRY_FIELD_NOT_EXIST = 4;
	/**
	 * status:MakerNote entry field not exist.
	 */
	public static final int STATUS_MAKERNOTE_ENTRY_FIELD_NOT_EXIST = 8;
	/**
	 * status:Sphere info entry field not exist.
	 */
	public static final int STATUS_SPHERE_INFO_ENTRY_FIELD_NOT_EXIST = 16;
	/**
	 * status:Sphere Thumb SOI entry field not exist.
	 */
	public static final int STATUS_THUMB_SOI_ENTRY_FIELD_NOT_EXIST = 32;
	/**
	 * status:Thumb size entry field not exist.
	 */
	public static final int STATUS_THUMB_SIZE_ENTRY_FIELD_NOT_EXIST = 64;
	/**
	 * status:Jpeg file corrupted.
	 */
	public static final int STATUS_CORRUPTED_FILE = 128;


}
