/*
 * Keeps the app's in-memory cache in one serializable object. It holds classified-model lists
 * keyed by string, classification-type lists keyed by long, a setting model, and three flags. The
 * map and setting getters create an empty instance on first access, so callers can put entries
 * straight into the returned object and later reads see the same object. isAll starts as true, and
 * the other flags start as false.
 */
package com.brasanix.base.activity.application;

import com.brasanix.forum.android.model.ClassficationTypeModel;
import com.brasanix.forum.android.model.ClassifiedModel;
import com.brasanix.forum.android.model.SettingModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类用于应用内的缓存管理
 */
public class ForumCacheData implements Serializable {

    /**
     * A fixed id keeps serialized data readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 6955424472333382697L;
    private Map<String, List<ClassifiedModel>> classifiedModelMap;
    private boolean isAll = true;
    /**
     * Serializing this class requires every non-transient field's contents, including these model
     * lists and SettingModel, to be serializable.
     */
    private Map<Long, List<ClassficationTypeModel>> ClassficationTypeModelMap;
    private boolean isSelectClasssificetion;
    private SettingModel settingModel;
    private boolean isActivityTopic;

    public void setClassifiedModelMap(Map<String, List<ClassifiedModel>> classifiedModelMap) {
        this.classifiedModelMap = classifiedModelMap;
    }

    public Map<String, List<ClassifiedModel>> getClassifiedModelMap() {
        // After a setter passes null, the next get replaces it with a new empty HashMap and drops
        // any earlier entries.
        if (classifiedModelMap == null) {
            classifiedModelMap = new HashMap<String, List<ClassifiedModel>>();
        }
        return classifiedModelMap;
    }

    public boolean isSelectClasssificetion() {
        return isSelectClasssificetion;
    }

    public void setSelectClasssificetion(boolean isSelectClasssificetion) {
        this.isSelectClasssificetion = isSelectClasssificetion;
    }

    public Map<Long, List<ClassficationTypeModel>> getClassficationTypeModelMap() {
        if (ClassficationTypeModelMap == null) {
            ClassficationTypeModelMap = new HashMap<Long, List<ClassficationTypeModel>>();
        }
        return ClassficationTypeModelMap;
    }

    public void setClassficationTypeModelMap(Map<Long, List<ClassficationTypeModel>> classficationTypeModelMap) {
        // The assignment needs no this. because the field name starts with an uppercase letter and
        // so differs from the parameter name.
        ClassficationTypeModelMap = classficationTypeModelMap;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

	public SettingModel getSettingModel() {
		if (settingModel == null) {
			// Returns a default SettingModel rather than null when none has been set.
			settingModel = new SettingModel();
		}
		return settingModel;
	}

	public void setSettingModel(SettingModel settingModel) {
		this.settingModel = settingModel;
	}

    public boolean isActivityTopic() {
        return isActivityTopic;
    }

    public void setActivityTopic(boolean isActivityTopic) {
        this.isActivityTopic = isActivityTopic;
    }
    
    
}
