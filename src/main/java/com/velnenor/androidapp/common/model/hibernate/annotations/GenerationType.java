package com.velnenor.androidapp.common.model.hibernate.annotations;

/**
 * Generation type of primary key.
 */
public enum GenerationType {
    /** Generated automatically. */
    AUTO,
    /** Set manually. */
    NONE
}
