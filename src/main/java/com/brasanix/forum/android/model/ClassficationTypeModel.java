/*
 * Describes one classification type by numeric ID and name, with a mutable selection flag; it
 * extends BaseModel and also declares Serializable directly.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

public class ClassficationTypeModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = -1104907239771970286L;
    /** 分类ID */
    private int classficationTypeId;

    /** 分类名*/
    private String classficationTypeName;

    /**
     * Starts false, and selection belongs to each instance: setting it on one object changes no
     * other, so a caller wanting a single choice clears the rest itself.
     */
    private boolean isSelect;

    public int getClassficationTypeId() {
        return classficationTypeId;
    }

    public void setClassficationTypeId(int classficationTypeId) {
        this.classficationTypeId = classficationTypeId;
    }

    public String getClassficationTypeName() {
        return classficationTypeName;
    }

    public void setClassficationTypeName(String classficationTypeName) {
        this.classficationTypeName = classficationTypeName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
