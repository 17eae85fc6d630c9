/*
 * Holds an upload's part name, form-data JSON and file path on top of ResponseRecord. setSequence
 * and getTaskId write and read the inherited code, which UploadTask uses as the result's task id.
 */
package IxdaLor;

public class UploadRequest extends ResponseRecord {
    private String name;
    private String formData;
    private String filePath;

    public void setName(String name) {
        this.name = name;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public String getName() {
        return name;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public String getFormData() {
        return formData;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSequence(int sequence) {
        setCode(sequence);
    }

    public int getTaskId() {
        return getCode();
    }
}
