package cn.galvitro.lib.http.entity;

/**
 * Parameters subclass that carries only the target file URI.
 */
public class FileUriParameters extends Parameters {

    private String fileUri;

    public FileUriParameters(String fileUri) {
        setFileUri(fileUri);
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

}
