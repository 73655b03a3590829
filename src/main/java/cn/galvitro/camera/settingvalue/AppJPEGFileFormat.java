/*
 * Describes still-image formats by type, width, height, label resources, a per-model default flag
 * and the model-name strings that support each one. getEnabledList filters by model name in
 * declaration order, and getByFileFormat, indexOf and getEnabledSizeStringList follow that same
 * order, so a size label's position equals the format's index. getByFileFormat resolves the
 * camera's reported format to an entry and falls back to the model's default. getFileFormat and
 * getDefault build the library's FileFormat back from an entry.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppJPEGFileFormat {
    /**
     * Each model string is marked isDefault on exactly one entry it appears in: the 6720 JPEG for
     * the model on the first two lines, and the 5376 JPEG for the three models listed on that
     * line.
     */
    RAW_6720_3360(AppJPEGFileFormat.TYPE_RAW,6720,3360,R.string.image_size_6720_3360,R.string.file_format_raw,false,Arrays.asList("RICOH THETA Z1")),
    JPEG_6720_3360(AppJPEGFileFormat.TYPE_JPEG,6720,3360,R.string.image_size_6720_3360,R.string.file_format_jpeg,true,Arrays.asList("RICOH THETA Z1")),
    JPEG_5376_2688(AppJPEGFileFormat.TYPE_JPEG,5376,2688,R.string.image_size_5376_2688,R.string.file_format_jpeg,true,Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V")),
    JPEG_2048_1024(AppJPEGFileFormat.TYPE_JPEG,2048,1024,R.string.image_size_2048_1024,R.string.file_format_jpeg,false,Arrays.asList("RICOH THETA S", "RICOH THETA SC")),
    ;

    public final static int MYSETTING_NOT_REFLECTION_JPEG_HEIGHT = 0;
    public static final String TYPE_JPEG = "jpeg";
    public static final String TYPE_RAW = "raw+";
    private String type;
    private int width;
    private int height;
    private int imageSizeId;
    private int fileFormatId;
    private boolean isDefault;
    private List<String> enabledDevices;


    AppJPEGFileFormat(String type,int width,int height,int imageSizeId,int fileFormatId, boolean isDefault,List<String> enabledDevices){
        this.type = type;
        this.width = width;
        this.height = height;
        this.imageSizeId = imageSizeId;
        this.fileFormatId = fileFormatId;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * First looks for an entry with equal width, height and type among the device's enabled
     * formats, and failing that returns the device's default entry. Example: a 2048x1024 jpeg
     * reported for a model listed only on the 6720 lines finds no size match and falls back to
     * JPEG_6720_3360. Returns null only when the device name matches no entry.
     */
    public static AppJPEGFileFormat getByFileFormat(FileFormat fileFormat, String deviceName){
        List<AppJPEGFileFormat> appJPEGFileFormatList = getEnabledList(deviceName);
        for (AppJPEGFileFormat appJPEGFileFormat : appJPEGFileFormatList ) {
            // Width and height are unboxed, so the FileFormat must carry both; type is compared as
            // an exact string such as jpeg or raw+.
            if (fileFormat.getWidth().intValue() == appJPEGFileFormat.width
                    && fileFormat.getHeight().intValue() == appJPEGFileFormat.height
                    && fileFormat.getType().equals(appJPEGFileFormat.type)) {
                return appJPEGFileFormat;
            }
        }
        for (AppJPEGFileFormat appJPEGFileFormat : appJPEGFileFormatList ) {
            if (appJPEGFileFormat.isDefault) {
                return appJPEGFileFormat;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageSizeName(Context context){
        return context.getString(imageSizeId);
    }

    public String getFileFormatName(Context context){
        return context.getString(fileFormatId);
    }


    /**
     * Builds a new FileFormat on each call, setting only type, width and height.
     */
    public FileFormat getFileFormat(){
        FileFormat fileFormat = new FileFormat();
        fileFormat.setType(type);
        fileFormat.setWidth(width);
        fileFormat.setHeight(height);
        return fileFormat;
    }

    public static FileFormat getDefault(String deviceName) {
        for (AppJPEGFileFormat appJPEGFileFormat : AppJPEGFileFormat.values()) {
            if (appJPEGFileFormat.isEnabled(deviceName)) {
                if (appJPEGFileFormat.isDefault) {
                    return appJPEGFileFormat.getFileFormat();
                }
            }
        }
        return null;
    }

    /**
     * Gives the position within getEnabledList(deviceName); when getByFileFormat returns null,
     * List.indexOf(null) gives -1.
     */
    public static int indexOf(FileFormat currentFileFormat, String deviceName) {
        List<AppJPEGFileFormat> appJPEGFileFormatList = getEnabledList(deviceName);
        return  appJPEGFileFormatList.indexOf(getByFileFormat(currentFileFormat, deviceName));
    }

    public static List<AppJPEGFileFormat> getEnabledList(String deviceName) {
        List<AppJPEGFileFormat> appJPEGFileFormatList = new ArrayList<>();
        for (AppJPEGFileFormat jpegFileFormat : AppJPEGFileFormat.values()) {
            if (jpegFileFormat.isEnabled(deviceName)) {
                appJPEGFileFormatList.add(jpegFileFormat);
            }
        }
        return appJPEGFileFormatList;
    }

    public static String[] getEnabledSizeStringList(Context context, String deviceName) {
        List<String> sizeStringList = new ArrayList<>();
        for (AppJPEGFileFormat jpegFileFormat : AppJPEGFileFormat.values()) {
            if (jpegFileFormat.isEnabled(deviceName)){
                sizeStringList.add(context.getString(jpegFileFormat.imageSizeId));
            }
        }
        return sizeStringList.toArray(new String[sizeStringList.size()]);
    }

    /**
     * Exact, case-sensitive match against the model-name strings given to each constant.
     */
    private boolean isEnabled(String deviceName) {
        return enabledDevices.contains(deviceName);
    }

    /**
     * Both methods are identity checks on single constants: isJpegFormat is true only for
     * JPEG_6720_3360, not for the other two jpeg entries.
     */
    public boolean isJpegFormat() {
        return this == JPEG_6720_3360;
    }

    public boolean isFineSize() {
        return this == JPEG_5376_2688;
    }
}
