package uk.ac.garrobex;

/**
 * Reply of the repository's AddItem operation: when the repository answered, the id it gave the
 * item (null or -1 when it stored nothing) and its message.
 */
public class AddItemResponse implements java.io.Serializable {

    private java.util.Calendar timestamp;
    private java.lang.Integer dspaceId;
    private java.lang.String message;

    public AddItemResponse() {
    }

    public java.util.Calendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Calendar timestamp) {
        this.timestamp = timestamp;
    }

    public java.lang.Integer getDspaceId() {
        return dspaceId;
    }

    public void setDspaceId(java.lang.Integer dspaceId) {
        this.dspaceId = dspaceId;
    }

    public java.lang.String getMessage() {
        return message;
    }

    public void setMessage(java.lang.String message) {
        this.message = message;
    }
}
