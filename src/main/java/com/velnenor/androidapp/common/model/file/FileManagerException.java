/*
 * Checked exception that FileManager throws when a base folder or storage cannot be resolved; the
 * constructors take a message, a cause, or both.
 */
package com.velnenor.androidapp.common.model.file;

public class FileManagerException extends Exception {

    private static final long serialVersionUID = -3075731427062382411l;

    public FileManagerException(String detailMessage) {
        super(detailMessage);
    }

    public FileManagerException(Throwable throwable) {
        super(throwable);
    }

    public FileManagerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
