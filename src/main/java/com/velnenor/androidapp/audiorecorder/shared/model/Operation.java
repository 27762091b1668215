package com.velnenor.androidapp.audiorecorder.shared.model;

import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.common.model.hibernate.Entity;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for the Operation entity. Used for bookkeeping of the internal file operations, holding the type,
 * status and parameters of each operation.
 */
@UniqueConstraint(columnNames = { Operation.FIELD_URI, Operation.FIELD_OPERATION })
public class Operation extends Entity {

    // Primary key column, filled in by the generated value on insert and left null until then.
    public static final String FIELD_ID = "_id";

    public static final String FIELD_URI = "uri";

    public static final String FIELD_OPERATION = "operation";

    public static final String FIELD_STATUS = "status";

    public static final String FIELD_MESSAGE = "message";

    public static final String FIELD_RETURNED_URI = "returned_uri";

    public static final String FIELD_TIMESTAMP = "timestamp";

    public static final String FIELD_REQUEST_ID = "request_id";

    public static final String FIELD_PROVIDER_TYPE = "provider_type";

    public static final String PARAM_END = "end";

    public static final String PARAM_START = "start";

    public static final String PARAM_ENTRY = "entry";

    public static final String PARAM_ENTRY_NAME = "entry_name";

    // Marker for an operation with no associated request; fromEntry always starts with this value.
    public static final int NO_REQUEST_ID = -1;

    /**
     * Column holding the serialized parameters.
     */
    public static final String FIELD_PARAMS = "params";

    /**
     * Constant defining parcelable type for Operation model;
     */
    public static final ParcelableCreator<Operation> CREATOR = new ParcelableCreator<>(Operation.class);

    /**
     * The operation id.
     */
    @Id
    @GeneratedValue
    @Column(name = FIELD_ID)
    private Long mId;

    /**
     * The uri the operation is related to.
     */
    @Column(name = FIELD_URI, nullable = false)
    private String mUri;

    /**
     * The operation type.
     */
    @Column(name = Operation.FIELD_OPERATION, nullable = false)
    private OperationType mOperationType;

    /**
     * The operation status.
     */
    @Column(name = FIELD_STATUS, nullable = false)
    private OperationStatus mOperationStatus;

    /**
     * Message to be shown to user. This message is typically related to an error code.
     */
    @Column(name = FIELD_MESSAGE)
    private OperationMessage mMessage;

    /**
     * Any additional uri that can be returned.
     */
    @Column(name = FIELD_RETURNED_URI)
    private String mReturnedUri;

    /**
     * The timestamp for when the last operation update was performed.
     */
    @Column(name = FIELD_TIMESTAMP)
    private long mTimestamp;

    /**
     * The request id that is associated with this operation.
     */
    @Column(name = Operation.FIELD_REQUEST_ID)
    private int mRequestId;

    /**
     * The provider type that fulfill an operation.
     * null when no provider has been specified.
     */
    @Column(name = Operation.FIELD_PROVIDER_TYPE)
    private String mProviderType;

    /**
     * Serialised parameters, stored as JSON.
     */
    @Column(name = FIELD_PARAMS)
    private String mSerializedParams;

    /**
     * Map used to hold operation parameters such as relevant time points in recording.
     */
    private HashMap<String, Object> mParams;

    /**
     * Constructor used by Hibernate
     */
    public Operation() {
    }

    /**
     * The getter for the id.
     * @return The id.
     */
    public Long getId() {
        return mId;
    }

    /**
     * Set the id for the operation.
     * @param id
     *         - The operation id.
     */
    public void setId(Long id) {
        mId = id;
    }

    /**
     * Get the entry uri the operation is related to.
     * @return The uri.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * Set the entry uri the operation is related to.
     * @param uri
     *         - The uri.
     */
    public void setUri(String uri) {
        mUri = uri;
    }

    /**
     * The getter for the type of the operation.
     * @return The operation type.
     */
    public OperationType getOperationType() {
        return mOperationType;
    }

    /**
     * The setter for the operation type.
     */
    public void setOperationType(OperationType operationType) {
        mOperationType = operationType;
    }

    /**
     * The getter for the status of the operation.
     * @return The operation status.
     */
    public OperationStatus getOperationStatus() {
        return mOperationStatus;
    }

    /**
     * The setter for the status of the operation.
     * @param operationStatus
     *         - The operation status.
     */
    public void setOperationStatus(OperationStatus operationStatus) {
        mOperationStatus = operationStatus;
    }

    /**
     * The message for the operation.
     * @return The message.
     */
    public OperationMessage getMessage() {
        return mMessage;
    }

    /**
     * The setter for the operation message. This message is typically related to an error code.
     * @param message
     *         - The message for the operation.
     */
    public void setMessage(OperationMessage message) {
        mMessage = message;
    }

    /**
     * Get the uri some operations return if they get a new uri or affect the entry
     * belonging to the operation's current uri and returns that entries new uri.
     * @return - The returned uri.
     */
    public String getReturnedUri() {
        return mReturnedUri;
    }

    /**
     * Set the uri some operations return if they get a new uri or affect the entry
     * belonging to the operation's current uri and returns that entries new uri.
     * @param uri
     *         - The uri.
     */
    public void setReturnedUri(String uri) {
        mReturnedUri = uri;
    }

    /**
     * Get the epoch timestamp for when the operation got updated last.
     * @return The timestamp.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Set the epoch timestamp for when the operation got updated last.
     * @param timestamp
     *         - The timestamp.
     */
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Returns the id of the associated request.
     * @return The associated request id.
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Sets the provider type for an operation.
     * @param type
     *         - The provider type.
     */
    public void setProviderType(ProviderType type) {
        // Stored as the enum name, so renaming a ProviderType constant breaks reading rows that
        // were already saved. A null type throws NullPointerException here.
        mProviderType = type.name();
    }

    /**
     * Returns the ProviderType for an operation.
     * @return The provider type.
     */
    public ProviderType getProviderType() {
        // valueOf throws IllegalArgumentException if the stored name no longer matches a constant.
        return mProviderType == null ? null : ProviderType.valueOf(mProviderType);
    }

    /**
     * Set the request id for the operation.
     * @param requestId
     *         - The request id.
     */
    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    /**
     * Checks if an operation has finished based on if its status is SUCCESS or ERROR.
     * @return true if falls into SUCCESS or ERROR categories. False otherwise.
     */
    public boolean isFinished() {
        // IDLE, RUNNING and TRANSCRIPT all count as unfinished.
        return mOperationStatus == OperationStatus.SUCCESS || mOperationStatus == OperationStatus.ERROR;
    }

    /**
     * Get all the parameters of the operation.
     * @return The parameters as a HashMap.
     */
    public HashMap<String, Object> getParameters() {
        // Parsing is lazy, so callers always get the map built from mSerializedParams. Changes
        // made directly to the returned map are not written back to the JSON column; only
        // addParameter does that.
        populateParams();
        return mParams;
    }

    /**
     * Add a new parameter (such as start and ending point of a trim).
     * @param key
     *         - The key for the parameter.
     * @param param
     *         - The parameter.
     */
    public void addParameter(String key, Object param) {
        populateParams();
        // An existing value under the same key is replaced.
        mParams.put(key, param);
        // The whole map is written out again after every change, so the params column always
        // matches the map.
        serializeParams();
    }

    /**
     * Populates the params hashmap with json values from the database if any.
     */
    private void populateParams() {
        // The stored JSON is parsed only once per instance. A later change to mSerializedParams,
        // other than through serializeParams, is not seen.
        if (mParams == null) {
            mParams = new HashMap<>();
            try {
                // A null or empty column gives an empty map instead of a parse error.
                if (!TextUtils.isEmpty(mSerializedParams)) {
                    JSONObject obj = new JSONObject(mSerializedParams);
                    Iterator<String> iter = obj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Values keep their JSON types, so a long written earlier may come back as
                        // an Integer, and nested values come back as JSONObject or JSONArray.
                        mParams.put(key, obj.get(key));
                    }
                }
            } catch (JSONException ex) {
                /* Unreadable parameters are silently ignored. */
            }
        }
    }

    /**
     * Serializes the params in the hashmap to json format so it can be saved in the database.
     */
    private void serializeParams() {
        // JSONObject keeps only the values it can represent, so anything else put into the map may
        // not round-trip.
        mSerializedParams = new JSONObject(mParams).toString();
    }

    @Override
    public int hashCode() {
        // Only the uri is hashed, which matches equals. A null uri throws here, so hashing is only
        // valid once setUri has been called.
        return mUri.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // An exact class match keeps equals symmetric if Operation is ever subclassed.
        if (getClass() != other.getClass()) {
            return false;
        }
        Operation otherOperation = (Operation) other;
        // Two operations on the same uri are equal even when their type or status differ. A set of
        // them holds at most one operation per uri, which is stricter than the unique constraint
        // on uri and operation together.
        return TextUtils.equals(getUri(), otherOperation.getUri());
    }

    /**
     * Creates a new operation from entry for the operation.
     * @param type
     *         - The OperationType for the Operation.
     * @param entry
     *         - The Entry related to the Operation.
     * @return The operation.
     */
    public static Operation fromEntry(OperationType type, Entry entry) {
        Operation operation = new Operation();
        operation.setOperationType(type);
        operation.setUri(entry.getUri());
        // The returned uri starts as the entry's own uri until an operation replaces it.
        operation.setReturnedUri(entry.getUri());
        operation.setOperationStatus(OperationStatus.IDLE);
        // System.currentTimeMillis() gives epoch milliseconds.
        operation.setTimestamp(System.currentTimeMillis());
        operation.setRequestId(Operation.NO_REQUEST_ID);
        return operation;
    }

    /**
     * Creates a copy of an operation. The id is not copied.
     * @return A copy of the this Operation.
     */
    public Operation copy() {
        // The id, provider type and serialized params are not set directly; the id stays null so
        // the copy can be inserted as a new row.
        Operation copy = new Operation();
        copy.setOperationType(mOperationType);
        copy.setUri(mUri);
        copy.setReturnedUri(mReturnedUri);
        copy.setOperationStatus(mOperationStatus);
        copy.setTimestamp(mTimestamp);
        copy.setRequestId(mRequestId);
        copy.setMessage(mMessage);
        // The params are read through getParameters so that stored JSON not yet parsed is still
        // copied.
        Set<Map.Entry<String, Object>> params = getParameters().entrySet();
        for (Map.Entry<String, Object> param : params) {
            // Each addParameter call writes the whole map to JSON again, so copying n params
            // serializes n times.
            copy.addParameter(param.getKey().toString(), param.getValue());
        }
        return copy;
    }

    @Override
    public ParcelableCreator<Operation> getCreator() {
        return CREATOR;
    }
}
