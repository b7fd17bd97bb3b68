/*
 * Serializable holder for one plaza tile. PlazaServiceImpl fills it from the server reply, or the
 * app builds it for its own tiles, and PlazaFragment shows it.
 */
package com.brasanix.plaza.android.service.model;

import java.io.Serializable;

/**
 * One tile of the plaza. modelAction says what a click does: 0 lets the app's delegate handle it,
 * 1 and 2 open the built-in browser, 3 the ad web view, 4 an outside browser.
 */
public class PlazaAppModel implements Serializable {

    /**
     * Kept constant so that serialized instances, such as those PlazaFragment puts in its
     * arguments, still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = -1187466924350236851L;

    /** plaza link id. */
    private long modelId;

    /** shown name. */
    private String modelName;

    /** name of the drawable shown for a tile the app adds itself. */
    private String modelDrawable;

    /** click action. */
    private int modelAction;

    /** whether the list fetched from the network is newer than the local one. */
    private boolean isUpdate;

    public long getModelId() {
        return modelId;
    }

    /**
     * PlazaServiceImpl sets this from the reply, and PlazaFragment's grid reports it as the item
     * id.
     */
    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelDrawable() {
        return modelDrawable;
    }

    /**
     * A resource name that is resolved through MCResource.getDrawableId. Null leaves the tile's
     * image empty.
     */
    public void setModelDrawable(String modelDrawable) {
        this.modelDrawable = modelDrawable;
    }

    public int getModelAction() {
        return modelAction;
    }

    public void setModelAction(int modelAction) {
        this.modelAction = modelAction;
    }

    /**
     * All tiles of one fetched list share this value. It is false on tiles read from the local
     * store or built by the app, because nothing sets it there.
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
