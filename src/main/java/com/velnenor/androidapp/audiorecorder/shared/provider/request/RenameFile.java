package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderFileNotFoundException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderNetworkException;

import java.util.Locale;

/**
 * Renames a specific file inside the provider.
 * Can fail if the new file name is empty,
 * contains invalid characters, the new file name already exists or if the file can not be found
 */
public class RenameFile extends ProviderRequest {

    private final Entry mEntry;
    private final String mNewFileName;
    private final Operation mOperation;

    public static String NAME_PARAM = "name";

    /**
     * Creates a rename file operation of an existing file adding the file extension to the newFileName.
     * @param provider Provider where the file is
     * @param entry The entry to rename
     * @param newFileName The new file name without extension
     */
    public RenameFile(Provider provider, Entry entry, String newFileName) {
        super(provider);
        mEntry = entry;
        // Only the trimmed name is validated and used, but the untrimmed argument is stored as the
        // name parameter.
        mNewFileName = newFileName.trim();
        mOperation = Operation.fromEntry(OperationType.RENAME_FILE, mEntry);
        mOperation.setRequestId(getId());
        mOperation.setProviderType(provider.getProviderType());
        mOperation.addParameter(NAME_PARAM, newFileName);
    }

    @Override
    protected boolean execute() {

        Thread.currentThread().setName(getClass().getSimpleName());
        boolean success = false;

        try {
            getRequestOperations().checkNetworkRequirements(getProviderType());
            // The location is fetched before name validation, so a missing file is reported even
            // when the new name is empty.
            FileLocation fileLocation = getProviderInterface().retrieveFileLocation(mEntry);

            // Empty is checked before invalid characters, so a blank name reports EMPTY_NAME and
            // never INVALID_CHARACTERS.
            if (!TextUtils.isEmpty(mNewFileName) && !hasInvalidCharacters()) {
                success = onValidFileName(fileLocation.getUrl());
            } else if (TextUtils.isEmpty(mNewFileName)) {
                setOperationResult(mEntry.getUri(), OperationMessage.EMPTY_NAME);
            } else {
                setOperationResult(mEntry.getUri(), OperationMessage.INVALID_CHARACTERS);
            }
        } catch (ProviderFileNotFoundException e) {
            setOperationResult(mEntry.getUri(), OperationMessage.FILE_NOT_FOUND);
        } catch (ProviderNetworkException e) {
            setOperationResult(mEntry.getUri(), OperationMessage.NETWORK_UNAVAILABLE);
        } catch (ProviderAuthenticationException e) {
            setOperationResult(mEntry.getUri(), OperationMessage.PROVIDER_UNAVAILABLE);
            // Other provider failures fall through to INVALID_CHARACTERS, which also covers
            // renameFile returning null.
            getRequestOperations().onUnauth(getProviderType());
        }  catch (ProviderException e) {
            setOperationResult(mEntry.getUri(), OperationMessage.INVALID_CHARACTERS);
        }
        mOperation.setTimestamp(System.currentTimeMillis());
        return success;
    }

    /**
     * Checks if the file name contains invalid characters.
     * Valid characters are all except slash (backward and forward),
     * colon, asterisk, question mark, quotes, less and greater than, pipe. 
     * @return true if the name contains invalid characters, false otherwise
     */
    private boolean hasInvalidCharacters(){
        String newName = mNewFileName;
        // The name contains a forbidden character exactly when removing every forbidden character
        // makes it shorter; for example "a:b" becomes "ab".
        String validatedName = newName.replace("/", "")
                                      .replace("\\", "")
                                      .replace(":", "")
                                      .replace("*", "")
                                      .replace("?", "")
                                      .replace("\"", "")
                                      .replace("<", "")
                                      .replace(">", "")
                                      .replace("|", "");
        return validatedName.length() != newName.length();
    }

    /**
     * Validates another file with the new name does not exists.
     * Renames the file.
     * @param retrievedUrl the found url of the file.
     * @throws ProviderException if an error in the provider occurred
     */
    private boolean onValidFileName(String retrievedUrl) throws ProviderException {
        boolean success = false;
        // An empty retrieved URL is treated as a conflict in the same way as an existing target
        // name.
        if (getRequestOperations().fileExists(mNewFileName) || TextUtils.isEmpty(retrievedUrl)) {
            setOperationResult(mEntry.getUri(), OperationMessage.FILE_CONFLICT);
        } else {
            renameFile();
            success = true;
        }
        return success;
    }

    /**
     * Sets the operation result to a message
     * @param uri the Uri of the operation response if it failed or it succeed
     * @param message the message to display for the user
     */
    private void setOperationResult(String uri, OperationMessage message) {
        mOperation.setMessage(message);
        mOperation.addParameter("entry_name", mNewFileName);
        mOperation.setReturnedUri(uri);
    }

    /**
     * Renames the file, creating the entry with the new name
     * and deleting the old one.
     * @throws ProviderException if an error in the provider occurs or the new file can not be obtained.
     */
    private void renameFile() throws ProviderException {
        // The rename uses the name with its extension, while the conflict check above used the
        // bare name.
        Entry destEntry = getProviderInterface().renameFile(mEntry, getNewFileName());
        if (destEntry == null) {
            throw new ProviderException("Invalid characters");
        }
        destEntry.setFormat(mEntry.getFormat());
        destEntry.setDuration(mEntry.getDuration());
        destEntry.setChannels(mEntry.getChannels());
        // Listeners are updated before the old entry is deleted, so a delete failure comes after
        // the listeners already saw the new entry.
        getRequestOperations().onEntryUpdated(mEntry, destEntry);
        getProviderInterface().deleteFile(mEntry);

        setOperationResult(destEntry.getUri(), OperationMessage.FILE_RENAMED);
        getProviderInterface().scanFile(destEntry);
    }

    /**
     * Gets the new file name with its appropriate extension
     */
    private String getNewFileName() {
        // The extension is the lowercased container of the entry's format; a container of "MP4"
        // and name "talk" give "talk.mp4".
        return mNewFileName + "." + mEntry.getFormat().container().toLowerCase(Locale.getDefault());
    }

    @Override
    public Operation getOperation() {
        return mOperation;
    }
}
