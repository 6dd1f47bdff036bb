/*
 * A user-facing notice: a subject, a message, a publish-date string and a flag for showing
 * activation. Being Serializable lets it travel as an Intent extra, as ActivationMessage reads it
 * under "DataObj".
 */
package Models;

import java.io.Serializable;

public class SoftErrors implements Serializable {

    private String _subject;

    private String _message;

    private String _publishedAt;

    /**
     * Defaults to false; Authorization also sets it to false when it is constructed.
     */
    private boolean _showActivation;

    public boolean getShowActivation() {

        return _showActivation;
    }

    public void setShowActivation(boolean val) {

        _showActivation = val;
    }

    public String getPublishedAt() {

        return _publishedAt;
    }

    /**
     * Stored as given, with no parsing; Authorization supplies a day-month-year string.
     */
    public void setPublishedAt(String date) {

        _publishedAt = date;
    }

    public String getMessage() {

        return _message;
    }

    public void setMessage(String message) {

        _message = message;
    }

    public String getSubject() {

        return _subject;
    }

    public void setSubject(String subject) {

        _subject = subject;
    }
}
