/*
 * Holds either a single file URI or an array of file URLs, depending on which constructor is used;
 * the other field stays null.
 */
package cn.galvitro.lib.http.entity;

import com.galvitro.thetalibrary.http.entity.Parameters;

public class FileUriParameters extends Parameters {

    private String fileUri;
    private String[] fileUrls;

    public FileUriParameters(String fileUri) {
        setFileUri(fileUri);
    }

    /**
     * The files of an OSC2 camera.delete, by URL.
     */
    public FileUriParameters(String[] fileUrls) {
        // Keeps the caller's array reference as passed.
        this.fileUrls = fileUrls;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

}
