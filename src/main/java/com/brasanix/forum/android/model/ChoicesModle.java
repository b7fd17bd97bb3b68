/*
 * Pairs a display name with a value, both strings, for one selectable choice; it implements
 * Serializable itself instead of extending a base model.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

public class ChoicesModle implements Serializable {

    private static final long serialVersionUID = 7168954632245706336L;

    private String choicesName;

    private String choicesValue;

    public String getChoicesName() {
        return choicesName;
    }

    public void setChoicesName(String choicesName) {
        this.choicesName = choicesName;
    }

    public String getChoicesValue() {
        return choicesValue;
    }

    public void setChoicesValue(String choicesValue) {
        this.choicesValue = choicesValue;
    }

    /**
     * Debug text listing both fields; a null field prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "ChoicesModle [choicesName=" + choicesName + ", choicesValue=" + choicesValue + "]";
    }

}
